/*
 * Stand-in for the hardware framework that the drivers are written against: a small working
 * replacement with only the members the project calls. It is not the framework itself.
 */
package ru.torteza.hdw.base;

import ru.torteza.hdw.DeviceId;
import ru.torteza.hdw.handling.DeviceInfo;
import ru.torteza.hdw.handling.DeviceState;

/**
 * What a host reads of a device: its id, its current state and its info (null until published).
 */
public interface Device {
    DeviceId getDeviceId();

    DeviceState getState();

    DeviceInfo getDeviceInfo();
}
