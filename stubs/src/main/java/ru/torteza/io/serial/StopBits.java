/*
 * Stand-in for the hardware framework that the drivers are written against: a small working
 * replacement with only the members the project calls. It is not the framework itself.
 */
package ru.torteza.io.serial;

public enum StopBits {
    One("1", com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT),
    OnePointFive("1.5", com.fazecast.jSerialComm.SerialPort.ONE_POINT_FIVE_STOP_BITS),
    Two("2", com.fazecast.jSerialComm.SerialPort.TWO_STOP_BITS);

    private final String text;
    final int code;

    StopBits(String text, int code) {
        this.text = text;
        this.code = code;
    }

    /**
     * Parses "1", "1.5" or "2"; anything else throws NumberFormatException.
     */
    public static StopBits value(String text) {
        for (StopBits s : values()) {
            if (s.text.equals(text)) {
                return s;
            }
        }
        throw new NumberFormatException("Wrong stop bits: " + text);
    }
}
