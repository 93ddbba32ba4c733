/*
 * Gives access to AppUser rows through the generic JpaController and checks a login. authenticate
 * first rejects a missing login, then a missing password. It then runs one JPQL query that matches
 * both values exactly, so the password must already be in the form stored in the database.
 */
package de.jensd.picmodo;

import de.jensd.picmodo.entities.AppUser;
import de.jensd.picmodo.exceptions.LoginNameMissingException;
import de.jensd.picmodo.exceptions.PasswordMissingException;
import de.jensd.picmodo.exceptions.UserNotFoundException;

import java.util.List;

import javax.persistence.EntityManagerFactory;

public class AppUserJpaController extends JpaController<AppUser> {

    public AppUserJpaController(EntityManagerFactory emf) {
        super(emf, AppUser.class);
    }

    /**
     * With all set to true, the -1 paging values are ignored.
     */
    public List<AppUser> findAppUserEntities() {
        return findEntities(true, -1, -1);
    }

    public AppUser findAppUser(Long id) {
        return find(id);
    }

    public int getAppUserCount() {
        return count();
    }

    /**
     * The user with that login and (already hashed) password.
     */
    public AppUser authenticate(String login, String password) throws UserNotFoundException, LoginNameMissingException, PasswordMissingException {
        // Null and "" both count as missing. The login is checked first, so when both are empty
        // the login error is the one thrown.
        if (login == null || login.isEmpty()) {
            throw new LoginNameMissingException("The login name is missing.");
        }
        if (password == null || password.isEmpty()) {
            throw new PasswordMissingException("The password is missing.");
        }
        List<AppUser> users = findEntities("SELECT u FROM AppUser u WHERE u.login = :login AND u.password = :password",
                "login", login, "password", password);
        if (users.isEmpty()) {
            throw new UserNotFoundException("No user with login " + login + " and this password.");
        }
        // If several rows match, the first one in the unordered result is returned.
        return users.get(0);
    }
}
