/*
 * Stand-in for the hardware framework that the drivers are written against: a small working
 * replacement with only the members the project calls. It is not the framework itself.
 */
package ru.torteza.hardware.currency;

/**
 * An amount in minor units (kopecks, cents) of a currency given by its letter code.
 */
public class Sum {
    private final long value;
    private final String currency;

    public Sum(long value, String currency) {
        this.value = value;
        this.currency = currency;
    }

    public long getValue() {
        return value;
    }

    public String getCurrency() {
        return currency;
    }

    @Override
    public String toString() {
        return value + " " + currency;
    }
}
