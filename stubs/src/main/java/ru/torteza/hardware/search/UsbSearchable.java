/*
 * Stand-in for the hardware framework that the drivers are written against: a small working
 * replacement with only the members the project calls. It is not the framework itself.
 */
package ru.torteza.hardware.search;

/**
 * A search over USB devices; no driver here has one.
 */
public interface UsbSearchable {
}
