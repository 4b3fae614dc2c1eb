/*
 * Immutable value carrying the device id, address and port of a terminal CONNECT request to
 * StateListener.onConnect, which BaseStateListener refuses. equals and hashCode use all three
 * fields.
 */
package ru.torteza.pos.arcus2;

import java.net.InetAddress;
import java.util.Objects;

class ConnectResp {
    private final int deviceId;
    private final InetAddress address;
    private final int port;

    public ConnectResp(int deviceId, InetAddress address, int port) {
        this.deviceId = deviceId;
        this.address = address;
        this.port = port;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public InetAddress getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConnectResp that = (ConnectResp) o;
        // Objects.equals allows a null address on either side and otherwise uses
        // InetAddress.equals.
        return deviceId == that.deviceId && port == that.port && Objects.equals(address, that.address);
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceId, address, port);
    }

    @Override
    public String toString() {
        return "ConnectResp{" +
                "deviceId=" + deviceId +
                ", address=" + address +
                ", port=" + port +
                '}';
    }
}
