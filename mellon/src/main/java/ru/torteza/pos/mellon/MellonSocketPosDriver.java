/*
 * Binds a MellonApi for the given host and port to the generic API-driven driver under the name
 * "mellon", and reports no event support.
 */
package ru.torteza.pos.mellon;

import java.io.File;

import ru.torteza.pos.PosProperties;
import ru.torteza.pos.terminal.AbstractApiDrivenPosDriver;

public final class MellonSocketPosDriver extends AbstractApiDrivenPosDriver {

    public MellonSocketPosDriver(File storage, PosProperties properties, String ip, int port) {
        super(storage, "mellon", properties, new MellonApi(ip, port));
    }

    @Override
    public boolean isEventsSupported() {
        return false;
    }
}
