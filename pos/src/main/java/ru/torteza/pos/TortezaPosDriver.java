/*
 * Gives access to the created POS device and the driver's threads.
 */
package ru.torteza.pos;

import java.util.List;

public interface TortezaPosDriver {

    TortezaPos getTortezaPos();

    List<Thread> getThreads();

}
