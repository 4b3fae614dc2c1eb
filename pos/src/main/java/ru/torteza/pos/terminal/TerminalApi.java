/*
 * Contract a terminal implementation gives the drivers: init, state and device-info queries,
 * payment processing, and two optional capabilities. A null BreakApi or BusinessDayApi makes
 * AbstractBasePosDriver report that capability as unsupported.
 */
package ru.torteza.pos.terminal;

import ru.torteza.hdw.handling.DeviceInfo;
import ru.torteza.hdw.handling.DeviceState;
import ru.torteza.pos.BusinessDayModule;
import ru.torteza.pos.CashlessOperation;

public interface TerminalApi {

    public static interface BreakApi {
        void breakPayment() throws TerminalApiException;
    }

    public interface BusinessDayApi {
        BusinessDayModule.Result closeBusinessDay();
    }

    void init() throws TerminalApiException;

    DeviceState getState() throws TerminalApiException;

    DeviceInfo getDeviceInfo() throws TerminalApiException;

    void processPayment(CashlessOperation operation) throws TerminalApiException;

    BreakApi getBreakApi();

    BusinessDayApi getBusinessDayApi();
}
