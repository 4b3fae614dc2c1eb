/*
 * Stand-in for the hardware framework that the drivers are written against: a small working
 * replacement with only the members the project calls. It is not the framework itself.
 */
package ru.torteza.io;

/**
 * What SerialPort.read looks for: a start byte and the length to read, the start byte included.
 */
public class StartStorage {
    private final byte start;
    private final int length;

    public StartStorage(byte start, int length) {
        this.start = start;
        this.length = length;
    }

    public byte getStart() {
        return start;
    }

    public int getLength() {
        return length;
    }
}
