/*
 * Checked error for terminal calls; the driver loops catch it and re-initialise the terminal.
 */
package ru.torteza.pos.terminal;

public class TerminalApiException extends Exception {

    public TerminalApiException(String message) {
        super(message);
    }

    public TerminalApiException(Throwable cause) {
        super(cause);
    }
}
