/*
 * Placeholder driver that does no terminal work. When run, it publishes fixed device info, sets
 * the state it was given and then returns. Every payment request is refused, and business-day
 * closing is reported as unsupported.
 */
package ru.torteza.pos.stub;

import ru.torteza.hdw.handling.DeviceInfo;
import ru.torteza.pos.BusinessDayModule;
import ru.torteza.pos.CashlessOperation;
import ru.torteza.pos.PosProperties;
import ru.torteza.pos.TortezaPosException;
import ru.torteza.pos.impl.AbstractTortezaPosDriver;

public class StubDriver extends AbstractTortezaPosDriver {
    private static final String VERSION = "1.0.0";
    private final int state;

    public StubDriver(String type, PosProperties posProperties, int state) {
        super(type, VERSION, posProperties);
        // Any state other than -1 fails construction with IllegalArgumentException.
        if (state != -1) {
            throw new IllegalArgumentException("State must be STATE_CREATING_ERROR | STATE_MISSING");
        }
        this.state = state;
    }

    /**
     * Runs once and ends instead of looping; device info is published before the state, so both
     * are set by the time the thread finishes.
     */
    @Override
    public void run() {
        log.info("Run driver with state {}", state);
        DeviceInfo di = new DeviceInfo(getDeviceId().getDeviceClass(), getDeviceId().getType());
        di.setVendor("Soft-logic LLC");
        di.setPort("n/a");
        di.setDriver(VERSION);
        updateDeviceInfo(di);
        updateState(state);
    }

    @Override
    public void addPaymentJob(CashlessOperation operation) throws TortezaPosException {
        throw new TortezaPosException("Can' process request from stub driver");
    }

    @Override
    public BusinessDayModule getBusinessDayModule() {
        // Null reports that business-day closing is unsupported.
        return null;
    }
}
