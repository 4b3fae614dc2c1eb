/*
 * Stand-in for the hardware framework that the drivers are written against: a small working
 * replacement with only the members the project calls. It is not the framework itself.
 */
package ru.torteza.hdw;

public class DeviceId {
    private final short deviceClass;
    private final String type;

    public DeviceId(short deviceClass, String type) {
        this.deviceClass = deviceClass;
        this.type = type;
    }

    public short getDeviceClass() {
        return deviceClass;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return deviceClass + "/" + type;
    }
}
