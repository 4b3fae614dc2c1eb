/*
 * Driver loop for terminals reached through a TerminalApi. It initialises the terminal, then takes
 * operations from the queue shared with AbstractBasePosDriver and runs them one at a time. When
 * the queue stays empty it refreshes the terminal state instead. Any TerminalApiException logs the
 * error, pauses, and forces a full init on the next pass.
 */
package ru.torteza.pos.terminal;

import java.io.File;
import java.util.concurrent.TimeUnit;

import ru.torteza.hdw.handling.DeviceInfo;
import ru.torteza.pos.PosProperties;

public abstract class AbstractApiDrivenPosDriver extends AbstractBasePosDriver {
    private static final String VERSION = "1.0.0";
    private TerminalApi api;

    public AbstractApiDrivenPosDriver(File storageDir, String type, PosProperties posProperties, TerminalApi api) {
        super(storageDir, type, VERSION, posProperties, api);
        this.api = api;
    }

    @Override
    void runImpl() throws InterruptedException {
        // Reset to false after every failure, so the next pass repeats init, device info and state
        // before serving operations.
        boolean inited = false;
        while (!Thread.currentThread().isInterrupted()) {
            try {
                doIteration(!inited);
                inited = true;
                // Reported after every successful pass, idle passes included.
                onConnSuccess();
            } catch (TerminalApiException ex) {
                log.error("Error on process operation", ex);
                inited = false;
                onConnError(ex);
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
        // Waits up to 30 seconds; on timeout the state is polled instead, so an idle terminal is
        // still checked about every 30 seconds.
        PosOperation op = operations.poll(30, TimeUnit.SECONDS);
        if (op != null) {
            log.info("Process operation: {}", op);
            // If process throws, that operation is lost: it was already taken from the queue and
            // is not put back.
            op.process();
            log.info("Done!");
        } else {
            updateState(api.getState());
        }
    }
}
