/*
 * Stand-in for the hardware framework that the drivers are written against: a small working
 * replacement with only the members the project calls. It is not the framework itself.
 */
package ru.torteza.io.serial;

/**
 * In the order of jSerialComm's parity codes, 0 to 4.
 */
public enum Parity {
    None, Odd, Even, Mark, Space
}
