/*
 * Stand-in for the hardware framework that the drivers are written against: a small working
 * replacement with only the members the project calls. It is not the framework itself.
 */
package ru.torteza.hdw.base;

import java.io.IOException;

public class DeviceNotOpenException extends IOException {
    /**
     * @param retryDelay ms before the caller may try again; this stand-in does not use it
     */
    public DeviceNotOpenException(String message, Throwable cause, long retryDelay) {
        super(message, cause);
    }
}
