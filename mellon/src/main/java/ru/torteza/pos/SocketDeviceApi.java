/*
 * Wraps a TCP connection to a device behind the DeviceApi contract. The constructor fixes host and
 * port, open() connects on demand and reuses a live socket, and configureSocket() applies options
 * after each connect. close() drops the socket so the next open() reconnects. Subclasses share the
 * protected socket, host and port fields.
 */
package ru.torteza.pos;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.hdw.base.DeviceApi;
import ru.torteza.hdw.base.DeviceNotOpenException;

public abstract class SocketDeviceApi implements DeviceApi {

    protected Socket socket;
    protected String host;
    protected int port;

    private static final Logger log = LoggerFactory.getLogger(SocketDeviceApi.class);

    /**
     * Only a null host or a non-positive port is rejected here; ports above 65535 pass and fail
     * later in InetSocketAddress.
     */
    public SocketDeviceApi(String host, int port) {
        if (host == null || port <= 0) {
            throw new IllegalArgumentException("Invalid socket address");
        }
        this.host = host;
        this.port = port;
    }

    @Override
    public void open() throws DeviceNotOpenException {
        if (socket != null && socket.isConnected() && !socket.isClosed()) {
            log.debug("Socket already open: {}", socket);
            return;
        }
        try {
            socket = new Socket();
            // Waits at most 5000 ms for the connection. An unresolved host or a refused port
            // surfaces as IOException and is wrapped below.
            socket.connect(new InetSocketAddress(host, port), 5000);
            log.debug("New socket connected: {}", socket);
            configureSocket(socket);
        } catch (IOException e) {
            throw new DeviceNotOpenException("Opening socket failed", e, 100L);
        }
    }

    public boolean isOpen() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    @Override
    public void close() {
        if (socket != null) {
            try {
                socket.close();
                log.debug("Socket closed successfully.");
            } catch (IOException e) {
                log.debug("Exception closing socket: {}", e);
            }
            // Cleared even when socket.close() failed, so isOpen() reports false and the next
            // open() builds a new socket.
            socket = null;
        }
    }

    /**
     * Runs after every successful connect. The default read timeout is 5000 ms, and overriding
     * methods can replace it.
     */
    protected void configureSocket(Socket socket) throws IOException {
        socket.setSoTimeout(5000);
    }
}
