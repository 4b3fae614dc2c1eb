/*
 * Stand-in for the hardware framework that the drivers are written against: a small working
 * replacement with only the members the project calls. It is not the framework itself.
 */
package ru.torteza.hardware.search;

public class NotFoundException extends Exception {
    public NotFoundException(String message) {
        super(message);
    }

    public NotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
