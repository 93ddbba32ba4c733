/*
 * Checked exception that authenticate throws, as the tests show, when the login and password match
 * no user.
 */
package de.jensd.picmodo.exceptions;

public class UserNotFoundException extends Exception {

    public UserNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public UserNotFoundException(String message) {
        super(message);
    }
}
