/*
 * Joins the TerminalApi contract to the SerialDeviceApi base, which takes the port; subclasses
 * implement the terminal calls.
 */
package ru.torteza.pos.terminal;

import ru.torteza.hdw.base.SerialDeviceApi;
import ru.torteza.io.serial.SerialPort;

public abstract class AbstractSerialTerminalApi extends SerialDeviceApi implements TerminalApi {

    public AbstractSerialTerminalApi(SerialPort port) {
        super(port);
    }
}
