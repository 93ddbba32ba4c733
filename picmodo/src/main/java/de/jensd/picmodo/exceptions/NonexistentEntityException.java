/*
 * Checked exception carrying a message and, optionally, its cause, so callers must catch or
 * declare it.
 */
package de.jensd.picmodo.exceptions;

public class NonexistentEntityException extends Exception {

    public NonexistentEntityException(String message, Throwable cause) {
        super(message, cause);
    }

    public NonexistentEntityException(String message) {
        super(message);
    }
}
