/*
 * Stand-in for the hardware framework that the drivers are written against: a small working
 * replacement with only the members the project calls. It is not the framework itself.
 */
package ru.torteza.hdw.timer;

import java.util.concurrent.TimeUnit;

/**
 * A point of Timer time.
 */
public final class Timestamp {
    private final long current;

    Timestamp(long current) {
        this.current = current;
    }

    public long getCurrent() {
        return current;
    }

    public boolean isElapsed(long period, TimeUnit unit) {
        return Timer.getCurrent() - current >= unit.toMillis(period);
    }
}
