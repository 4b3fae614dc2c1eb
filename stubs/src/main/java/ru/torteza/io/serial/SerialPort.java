/*
 * Stand-in for the hardware framework that the drivers are written against: a small working
 * replacement with only the members the project calls. It is not the framework itself.
 */
package ru.torteza.io.serial;

import java.io.IOException;

import ru.torteza.io.ByteUtil;
import ru.torteza.io.StartStorage;

/**
 * A serial port (a device path such as /dev/ttyUSB0 or a pty), handed on to jSerialComm. A read
 * that does not complete within READ_TIMEOUT ms throws IOException.
 */
public class SerialPort {
    private static final int READ_TIMEOUT = 3000;
    private final String name;
    private final SerialParams params;
    private com.fazecast.jSerialComm.SerialPort port;

    public SerialPort(String name) {
        this(name, null);
    }

    /**
     * @param params null keeps the port's own settings
     */
    public SerialPort(String name, SerialParams params) {
        this.name = name;
        this.params = params;
    }

    /**
     * The serial ports of this machine.
     */
    public static String[] getPortNames() {
        com.fazecast.jSerialComm.SerialPort[] ports = com.fazecast.jSerialComm.SerialPort.getCommPorts();
        String[] names = new String[ports.length];
        for (int i = 0; i < ports.length; i++) {
            names[i] = ports[i].getSystemPortPath();
        }
        return names;
    }

    public String getName() {
        return name;
    }

    public synchronized void open() throws IOException {
        if (port != null) {
            return;
        }
        com.fazecast.jSerialComm.SerialPort p;
        try {
            p = com.fazecast.jSerialComm.SerialPort.getCommPort(name);
        } catch (RuntimeException ex) {
            throw new IOException("Port " + name + " is not found", ex);
        }
        if (params != null) {
            params.apply(p);
        }
        p.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_BLOCKING
                | com.fazecast.jSerialComm.SerialPort.TIMEOUT_WRITE_BLOCKING, READ_TIMEOUT, READ_TIMEOUT);
        if (!p.openPort()) {
            throw new IOException("Port " + name + " can't be opened");
        }
        port = p;
    }

    public synchronized void close() {
        if (port != null) {
            port.closePort();
            port = null;
        }
    }

    public void write(byte[] data) throws IOException {
        if (opened().writeBytes(data, data.length) != data.length) {
            throw new IOException("Writing to " + name + " failed");
        }
    }

    public int avaliable() throws IOException {
        int res = opened().bytesAvailable();
        if (res < 0) {
            throw new IOException("Port " + name + " is not readable");
        }
        return res;
    }

    /**
     * Skips to the start byte, then reads up to the length, the start byte counted.
     */
    public byte[] read(StartStorage start) throws IOException {
        byte[] first = read(1);
        while (first[0] != start.getStart()) {
            first = read(1);
        }
        return ByteUtil.union(first, read(start.getLength() - 1));
    }

    public byte[] read(int length) throws IOException {
        byte[] res = new byte[length];
        if (length > 0 && opened().readBytes(res, length) != length) {
            throw new IOException("Read timeout on " + name);
        }
        return res;
    }

    private synchronized com.fazecast.jSerialComm.SerialPort opened() throws IOException {
        if (port == null) {
            throw new IOException("Port " + name + " is not open");
        }
        return port;
    }
}
