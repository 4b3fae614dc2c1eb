/*
 * Stand-in for the hardware framework that the drivers are written against: a small working
 * replacement with only the members the project calls. It is not the framework itself.
 */
package ru.torteza.hdw.handling;

/**
 * A device's state: 0 is working, negative values are problems (-1 missing, -2 no connection,
 * -4 local problem, -7 device error).
 */
public class DeviceState {
    private final short deviceClass;
    private final int state;
    private final int flags;

    public DeviceState(short deviceClass, int state) {
        this(deviceClass, state, 0);
    }

    public DeviceState(short deviceClass, int state, int flags) {
        this.deviceClass = deviceClass;
        this.state = state;
        this.flags = flags;
    }

    public int getState() {
        return state;
    }

    @Override
    public String toString() {
        return "DeviceState{class=" + deviceClass + ", state=" + state + ", flags=" + flags + '}';
    }
}
