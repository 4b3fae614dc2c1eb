/*
 * Shared core of queue-based terminal drivers. Payments, breaks and close-day requests arriving
 * from outside are each wrapped as a PosOperation and added to one blocking queue. The subclass's
 * runImpl drains that queue on the driver thread. The constructor also registers a close-day task
 * that shares this queue, the terminal API and the auto close listeners. Break and business-day
 * support are offered only when the API provides them.
 */
package ru.torteza.pos.terminal;

import java.io.File;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;

import ru.torteza.pos.BreakOperationModule;
import ru.torteza.pos.BusinessDayModule;
import ru.torteza.pos.CashlessOperation;
import ru.torteza.pos.PosProperties;
import ru.torteza.pos.impl.AbstractTortezaPosDriver;

public abstract class AbstractBasePosDriver extends AbstractTortezaPosDriver implements BreakOperationModule, BusinessDayModule {
    private TerminalApi api;
    /**
     * A copy-on-write list lets addAutoCloseDayListener run while the close-day thread iterates
     * the list in CloseDayListener.onResult.
     */
    final List<ResultListener> autoCloseDayListeners;
    /**
     * Unbounded, so add never blocks or fails on capacity. Producers are the public request
     * methods and the close-day thread; the consumer is runImpl.
     */
    final BlockingQueue<PosOperation> operations = new LinkedBlockingDeque<>();

    public AbstractBasePosDriver(File storageDir, String type, String baseDrvVersion, PosProperties posProperties, TerminalApi api) {
        super(type, baseDrvVersion, posProperties);
        this.api = api;

        // Created before the builder call below, because the handler keeps this same list
        // reference.
        autoCloseDayListeners = new CopyOnWriteArrayList<>();

        // getBusinessDayModule is evaluated here, during construction; if it is null, the handler
        // thread stops after its start delay.
        addTask(new CloseBusinessDayHandler.Builder()
                .storage(storageDir)
                .businessDayModule(getBusinessDayModule())
                .api(api)
                .operations(operations)
                .closeDayTime(getCloseDayTime())
                .autoCloseDayListeners(autoCloseDayListeners)
                .build(), "closeDay");
    }

    @Override
    public void run() {
        log.info("Start driver");

        // InterruptedException counts as normal shutdown and the interrupt flag is restored. Any
        // other throwable is reported once and the state is set to -7.
        try {
            runImpl();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            log.info("Interrupted");
        } catch (Throwable ex) {
            log.error("Unknown error", ex);
            notifyProblemOnce("Unexpected driver stop: " + ex.getMessage());
            updateState(-7);
        }

        log.info("Stop driver");
    }

    /**
     * Subclasses implement this as the loop that drains operations until the thread is
     * interrupted.
     */
    abstract void runImpl() throws InterruptedException;

    @Override
    public final void addPaymentJob(CashlessOperation operation) {
        if (operation == null) {
            throw new IllegalArgumentException("Operation is null");
        }
        // Only queued here; the payment runs later on the driver thread, so terminal errors
        // surface there and not to this caller.
        operations.add(new PaymentOperation(api, operation));
    }

    @Override
    public BreakOperationModule getBreakOperationModule() {
        // Returns this object only when the API has a break API, which BreakOperation calls.
        return api.getBreakApi() != null ? this : null;
    }

    @Override
    public BusinessDayModule getBusinessDayModule() {
        return api.getBusinessDayApi() != null ? this : null;
    }

    @Override
    public void addAutoCloseDayListener(ResultListener listener) {
        autoCloseDayListeners.add(listener);
    }

    @Override
    public void breakOperation() {
        // Goes to the tail of the queue, so the break runs only after operations already waiting.
        operations.add(new BreakOperation(api));
    }

    @Override
    public void closeBusinessDay(ResultListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Result listener is null");
        }
        operations.add(new CloseDayOperation(api, listener));
    }
}
