package ru.torteza.pos;

import java.util.concurrent.TimeUnit;

/**
 * Java 8 calls kept in one place.
 */
public final class Java8 {

    private Java8() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * @return true if the process has exited within the timeout
     */
    public static boolean waitFor(Process process, long timeout, TimeUnit unit) throws InterruptedException {
        return process.waitFor(timeout, unit);
    }

}
