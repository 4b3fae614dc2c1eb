/*
 * Stand-in for the hardware framework that the drivers are written against: a small working
 * replacement with only the members the project calls. It is not the framework itself.
 */
package ru.torteza.hdw.timer;

/**
 * Monotonic time in milliseconds.
 */
public final class Timer {
    private Timer() {
    }

    public static long getCurrent() {
        return System.nanoTime() / 1000000L;
    }

    public static Timestamp getTimestamp() {
        return new Timestamp(getCurrent());
    }
}
