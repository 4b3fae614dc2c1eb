/*
 * Checked exception raised when UposParser cannot read a result file the upos script wrote.
 */
package ru.torteza.pos.upos;

public class UposParserException extends Exception{
    public UposParserException(String message) {
        super(message);
    }

    public UposParserException(String message, Throwable cause) {
        super(message, cause);
    }

    public UposParserException(Throwable cause) {
        super(cause);
    }
}
