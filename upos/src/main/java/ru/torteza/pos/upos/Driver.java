/*
 * Plugs UposApi, built on the same storage directory, into the shared API-driven driver base under
 * the name upos, with terminal events turned off.
 */
package ru.torteza.pos.upos;

import java.io.File;

import ru.torteza.pos.PosProperties;
import ru.torteza.pos.terminal.AbstractApiDrivenPosDriver;

public class Driver extends AbstractApiDrivenPosDriver {
    public Driver(File storageDir, PosProperties props) {
        super(storageDir, "upos", props, new UposApi(storageDir));
    }

    /**
     * Для upos не используются terminalEvents
     */
    @Override
    public boolean isEventsSupported() {
        return false;
    }
}
