package ru.torteza.pos.terminal;

import ru.torteza.pos.SocketDeviceApi;

/**
 * Binds TerminalApi to the socket device base class, which takes the host and port to talk to.
 */
public abstract class AbstractSocketTerminalApi extends SocketDeviceApi implements TerminalApi {

    public AbstractSocketTerminalApi(String host, int port) {
        super(host, port);
    }
}
