package ru.torteza.pos;

import ru.torteza.hdw.base.Device;

/**
 * General interface for payment
 */
public interface TortezaPos extends Device {

    String getModelCode();

    boolean isContactless();

    boolean isContact();

    int getCloseDayTime();

    /**
     * Tells whether the device reports events; the event listener in CashlessOperation is
     * optional.
     */
    boolean isEventsSupported();
    /**
     * Start cashless payment
     *
     * @param operation
     * @throws IllegalArgumentException if {@code operation} is null
     * @throws TortezaPosException    if operation is incorrect or Pos can't process: out of transaction buffer
     * @throws IllegalStateException    if other operation is started
     */
    void addPaymentJob(CashlessOperation operation) throws TortezaPosException;

    /**
     * Module used to break the current operation.
     */
    public BreakOperationModule getBreakOperationModule();

    public BusinessDayModule getBusinessDayModule();
}
