package de.jensd.picmodo.exceptions;

/**
 * Mit Hilfe der Exception kann ausgedrückt werden, dass das Password fehlt.
 */
public class PasswordMissingException extends Exception {

    /**
     * ruft den Super-Konstruktor auf.
     * 
     * @param message Meldung
     * @param cause Ursache
     */
    public PasswordMissingException(String message, Throwable cause) {
        super(message, cause);
    }
    
    /**
     * ruft den Super-Konstruktor auf.
     * 
     * @param message Meldung
     */
    public PasswordMissingException(String message) {
        super(message);
    }
}
