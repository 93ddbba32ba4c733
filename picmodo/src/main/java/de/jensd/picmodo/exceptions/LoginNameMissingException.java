package de.jensd.picmodo.exceptions;

/**
 * Mit Hilfe dieser Exception kann ausgedrückt werden, dass der LoginName fehlt.
 */
public class LoginNameMissingException extends Exception {

    public LoginNameMissingException(String message, Throwable cause) {
        super(message, cause);
    }

    public LoginNameMissingException(String message) {
        super(message);
    }
}
