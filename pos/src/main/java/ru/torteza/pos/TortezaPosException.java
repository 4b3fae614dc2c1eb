/*
 * Checked exception for POS operations; it carries a message, a cause, or both.
 */
package ru.torteza.pos;

public class TortezaPosException extends Exception {

    public TortezaPosException(String message) {
        super(message);
    }

    public TortezaPosException(String message, Throwable cause) {
        super(message, cause);
    }

    public TortezaPosException(Throwable cause) {
        super(cause);
    }

}
