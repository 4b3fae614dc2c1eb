/*
 * Stand-in for the hardware framework that the drivers are written against: a small working
 * replacement with only the members the project calls. It is not the framework itself.
 */
package ru.torteza.hdw.base;

import java.io.IOException;

import ru.torteza.io.serial.SerialPort;

public abstract class SerialDeviceApi implements DeviceApi {
    protected final SerialPort port;

    public SerialDeviceApi(SerialPort port) {
        this.port = port;
    }

    @Override
    public void open() throws DeviceNotOpenException {
        try {
            port.open();
        } catch (IOException ex) {
            throw new DeviceNotOpenException("Opening port " + port.getName() + " failed", ex, 1000L);
        }
    }

    @Override
    public void close() {
        port.close();
    }
}
