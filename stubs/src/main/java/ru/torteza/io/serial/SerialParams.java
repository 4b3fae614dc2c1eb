/*
 * Stand-in for the hardware framework that the drivers are written against: a small working
 * replacement with only the members the project calls. It is not the framework itself.
 */
package ru.torteza.io.serial;

public class SerialParams {
    private final int speed;
    private final DataBits dataBits;
    private final StopBits stopBits;
    private final Parity parity;

    /**
     * The given speed with 8 data bits, 1 stop bit and no parity.
     */
    public SerialParams(int speed) {
        this(speed, DataBits.Eight, StopBits.One, Parity.None);
    }

    public SerialParams(int speed, DataBits dataBits, StopBits stopBits, Parity parity) {
        this.speed = speed;
        this.dataBits = dataBits;
        this.stopBits = stopBits;
        this.parity = parity;
    }

    void apply(com.fazecast.jSerialComm.SerialPort port) {
        port.setComPortParameters(speed, dataBits.bits, stopBits.code, parity.ordinal());
    }

    @Override
    public String toString() {
        return speed + " " + dataBits.bits + parity.name().charAt(0) + stopBits.name();
    }
}
