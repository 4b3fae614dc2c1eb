/*
 * Driver loop for terminals on a serial line, with the same cycle as the API-driven driver. It
 * initialises the terminal, serves queued operations from AbstractBasePosDriver, and refreshes the
 * state when idle. After each TerminalApiException it also calls close on the serial API before
 * pausing, and it waits up to 60 seconds for work.
 */
package ru.torteza.pos.terminal;

import java.io.File;
import java.util.concurrent.TimeUnit;

import ru.torteza.hdw.handling.DeviceInfo;
import ru.torteza.pos.PosProperties;

public class AbstractSerialPosDriver extends AbstractBasePosDriver {
    private static final String VERSION = "1.0.0";
    /**
     * Kept as the serial type because close is needed in runImpl and TerminalApi declares no
     * close.
     */
    private AbstractSerialTerminalApi api;

    public AbstractSerialPosDriver(File storageDir, String type, PosProperties posProperties, AbstractSerialTerminalApi api) {
        super(storageDir, type, VERSION, posProperties, api);
        this.api = api;
    }

    @Override
    void runImpl() throws InterruptedException {
        // Reset to false after each failure, so the next pass runs init, device info and state
        // again.
        boolean inited = false;
        while (!Thread.currentThread().isInterrupted()) {
            try {
                doIteration(!inited);
                inited = true;
                onConnSuccess();
            } catch (TerminalApiException ex) {
                log.error("Error on process operation", ex);
                inited = false;
                onConnError(ex);
                // Close runs before the pause; the following pass re-initialises because inited is
                // false.
                api.close();
                randomSleep(2000, 1000);
            }
        }
    }

    private void doIteration(boolean makeInit) throws InterruptedException, TerminalApiException {
        if (makeInit) {
            log.info("Try to init");
            api.init();
            log.info("Done, get device info");
            DeviceInfo di = api.getDeviceInfo();
            di.setInfo("contact: " + isContact() + ", contactless: " + isContactless() + ", model: " + getModelCode());
            updateDeviceInfo(di);
            log.info("Done, get state");
            updateState(api.getState());
        }
        // Waits up to 60 seconds; an empty poll refreshes the state instead.
        PosOperation op = operations.poll(60, TimeUnit.SECONDS);
        if (op != null) {
            log.info("Process operation: {}", op);
            // An exception here drops the operation, since it has already been removed from the
            // queue.
            op.process();
            log.info("Done!");
        } else {
            updateState(api.getState());
        }
    }
}
