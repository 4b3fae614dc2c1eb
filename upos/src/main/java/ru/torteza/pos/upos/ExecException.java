package ru.torteza.pos.upos;

/**
 * Signals that the upos script could not be run or waited for.
 */
public class ExecException extends Exception {
    public ExecException(Throwable cause) {
        super(cause);
    }
}
