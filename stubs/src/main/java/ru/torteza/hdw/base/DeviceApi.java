/*
 * Stand-in for the hardware framework that the drivers are written against: a small working
 * replacement with only the members the project calls. It is not the framework itself.
 */
package ru.torteza.hdw.base;

public interface DeviceApi {
    void open() throws DeviceNotOpenException;

    void close();

    void configureForSearch();
}
