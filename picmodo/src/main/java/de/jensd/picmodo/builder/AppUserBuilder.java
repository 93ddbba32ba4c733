/*
 * Fills in an AppUser through chained calls: each method passes its argument to the matching
 * AppUser setter and returns the builder. build() returns the same object the builder has changed
 * all along, so calls made after build() still change a user already handed out.
 */
package de.jensd.picmodo.builder;

import de.jensd.picmodo.entities.AppUser;

import java.util.Date;

public class AppUserBuilder {

    /**
     * The one user this builder fills, created together with the builder.
     */
    private AppUser user = new AppUser();

    /**
     * Instances come from create() or from subclasses.
     */
    protected AppUserBuilder() {
        // not for public instantiation
    }

    public static AppUserBuilder create() {
        return new AppUserBuilder();
    }

    public AppUserBuilder fullname(String name) {
        user.setFullname(name);
        return this;
    }

    public AppUserBuilder admin(boolean isAdmin) {
        user.setAdmin(isAdmin);
        return this;
    }

    public AppUserBuilder password(String password) {
        user.setPassword(password);
        return this;
    }

    public AppUserBuilder login(String login) {
        user.setLogin(login);
        return this;
    }

    public AppUserBuilder readonly(boolean readonly) {
        user.setReadonly(readonly);
        return this;
    }

    public AppUserBuilder rights(int rights) {
        user.setRights(rights);
        return this;
    }

    public AppUserBuilder modificationDate(Date savingDate) {
        user.setModificationDate(savingDate);
        return this;
    }

    public AppUserBuilder modificationUser(AppUser modificationUser) {
        user.setModificationUser(modificationUser);
        return this;
    }

    public AppUserBuilder creationDate(Date creationDate) {
        user.setCreationDate(creationDate);
        return this;
    }

    public AppUserBuilder creationUser(AppUser creationUser) {
        user.setCreationUser(creationUser);
        return this;
    }

    public AppUser build() {
        return user;
    }
}
