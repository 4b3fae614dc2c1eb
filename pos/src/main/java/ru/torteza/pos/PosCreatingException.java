/*
 * Checked exception raised when a POS driver cannot be built; it carries a message, a cause, or
 * both.
 */
package ru.torteza.pos;

public class PosCreatingException extends Exception {
    public PosCreatingException(String message) {
        super(message);
    }
    public PosCreatingException(Throwable cause) {
        super(cause);
    }

    public PosCreatingException(String message, Throwable cause) {
        super(message, cause);
    }

}
