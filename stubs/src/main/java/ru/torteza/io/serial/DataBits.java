/*
 * Stand-in for the hardware framework that the drivers are written against: a small working
 * replacement with only the members the project calls. It is not the framework itself.
 */
package ru.torteza.io.serial;

public enum DataBits {
    Five(5), Six(6), Seven(7), Eight(8);

    final int bits;

    DataBits(int bits) {
        this.bits = bits;
    }

    /**
     * Parses "5" to "8"; anything else throws NumberFormatException.
     */
    public static DataBits value(String text) {
        for (DataBits d : values()) {
            if (String.valueOf(d.bits).equals(text)) {
                return d;
            }
        }
        throw new NumberFormatException("Wrong data bits: " + text);
    }
}
