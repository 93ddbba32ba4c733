/*
 * A stored user with a full name, login, password and one int for the role, versioned through
 * VersionedEntity. The admin and read-only setters move between roles, and clearing a flag only
 * demotes the user when that flag was the current role. toString shows the full name.
 */
package de.jensd.picmodo.entities;

import javax.persistence.Entity;

/**
 * A user of the library. One value holds the role: 0 administrator, 1 user, 2 read-only.
 */
@Entity
public class AppUser extends VersionedEntity {

    public static final int ROLE_ADMIN = 0;
    public static final int ROLE_USER = 1;
    public static final int ROLE_READONLY = 2;
    private String fullname;
    private String login;
    private String password;
    /**
     * A user made with the no-argument constructor starts as ROLE_USER.
     */
    private int rights = ROLE_USER;

    /**
     * A new user has the id 0 until it is stored.
     */
    public AppUser() {
        // Because the id is not null, BaseEntity.equals compares ids, so two users that are not
        // yet stored both hold 0 and compare equal.
        setId(0L);
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * There is no range check: any int is kept, and a value outside 0 to 2 makes isAdmin,
     * isGenericUser and isReadonly all false.
     */
    public void setRights(int rights) {
        this.rights = rights;
    }

    public int getRoleIndex() {
        return rights;
    }

    public boolean isAdmin() {
        return rights == ROLE_ADMIN;
    }

    /**
     * Clearing only demotes an admin: with rights 2, setAdmin(false) leaves 2, and with rights 0
     * it gives 1.
     */
    public void setAdmin(boolean admin) {
        if (admin) {
            rights = ROLE_ADMIN;
        } else if (isAdmin()) {
            rights = ROLE_USER;
        }
    }

    public boolean isGenericUser() {
        return rights == ROLE_USER;
    }

    public boolean isReadonly() {
        return rights == ROLE_READONLY;
    }

    /**
     * The same rule as setAdmin applies: setReadonly(false) on an admin keeps 0, and on a
     * read-only user it gives 1.
     */
    public void setReadonly(boolean readonly) {
        if (readonly) {
            rights = ROLE_READONLY;
        } else if (isReadonly()) {
            rights = ROLE_USER;
        }
    }

    @Override
    public String toString() {
        return fullname;
    }
}
