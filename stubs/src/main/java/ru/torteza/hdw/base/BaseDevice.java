/*
 * Stand-in for the hardware framework that the drivers are written against: a small working
 * replacement with only the members the project calls. It is not the framework itself.
 */
package ru.torteza.hdw.base;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.slf4j.Logger;

import ru.torteza.hdw.DeviceId;
import ru.torteza.hdw.handling.DeviceInfo;
import ru.torteza.hdw.handling.DeviceState;

/**
 * Keeps the state and info that a driver publishes, for the host to read.
 */
public class BaseDevice implements Device {
    private final DeviceId deviceId;
    private final Logger logger;
    private final Set<String> problems = new HashSet<>();
    private final Random random = new Random();
    private volatile DeviceInfo deviceInfo;
    private volatile DeviceState state;
    private volatile boolean connected;

    public BaseDevice(DeviceId deviceId, String driverVersion, Logger logger) {
        this.deviceId = deviceId;
        this.logger = logger;
        logger.info("Device {}, driver {}", deviceId, driverVersion);
    }

    @Override
    public DeviceId getDeviceId() {
        return deviceId;
    }

    @Override
    public DeviceState getState() {
        return state;
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    protected void updateDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        logger.info("Device info: {}", deviceInfo);
    }

    protected void updateState(int state) {
        updateState(new DeviceState(deviceId.getDeviceClass(), state));
    }

    protected void updateState(DeviceState state) {
        this.state = state;
        logger.info("Device state: {}", state);
    }

    protected void onConnSuccess() {
        if (!connected) {
            connected = true;
            logger.info("Connection to device is up");
        }
    }

    protected void onConnError(Exception ex) {
        connected = false;
        logger.warn("Connection to device failed: {}", ex.toString());
    }

    protected void notifyProblemOnce(String problem) {
        synchronized (problems) {
            if (problems.add(problem)) {
                logger.error("Device problem: {}", problem);
            }
        }
    }

    protected void randomSleep(int base, int spread) throws InterruptedException {
        Thread.sleep(base + (spread > 0 ? random.nextInt(spread) : 0));
    }
}
