/*
 * Stand-in for the hardware framework that the drivers are written against: a small working
 * replacement with only the members the project calls. It is not the framework itself.
 */
package ru.torteza.hardware.lookup;

public class DeviceDescription {
    private final String deviceClass;
    private final String type;
    private final String name;

    public DeviceDescription(String deviceClass, String type, String name) {
        this.deviceClass = deviceClass;
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return name + " (" + deviceClass + "/" + type + ")";
    }
}
