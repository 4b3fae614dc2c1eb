/*
 * Stand-in for the hardware framework that the drivers are written against: a small working
 * replacement with only the members the project calls. It is not the framework itself.
 */
package ru.torteza.hdw.handling;

public class DeviceInfo {
    private final short deviceClass;
    private final String type;
    private String vendor;
    private String port;
    private String driver;
    private String info;
    private String firmware;
    private String model;
    private String proto;
    private String serial;

    public DeviceInfo(short deviceClass, String type) {
        this.deviceClass = deviceClass;
        this.type = type;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setProto(String proto) {
        this.proto = proto;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    @Override
    public String toString() {
        return "DeviceInfo{class=" + deviceClass + ", type=" + type + ", vendor=" + vendor + ", port=" + port
                + ", driver=" + driver + ", info=" + info + ", firmware=" + firmware + ", model=" + model
                + ", proto=" + proto + ", serial=" + serial + '}';
    }
}
