/*
 * Stand-in for the hardware framework that the drivers are written against: a small working
 * replacement with only the members the project calls. It is not the framework itself.
 */
package ru.torteza.hardware.search;

import ru.torteza.io.serial.SerialParams;

/**
 * A search over serial ports: the port settings to try at each priority, from 0 on.
 */
public interface SerialSearchable {
    SerialParams[] getSearchParams(int priority);
}
