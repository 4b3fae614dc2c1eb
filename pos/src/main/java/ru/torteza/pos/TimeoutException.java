package ru.torteza.pos;

/**
 * Checked exception raised when the terminal does not answer in time.
 */
public class TimeoutException extends Exception {

    public TimeoutException(String message) {
        super(message);
    }

}
