/*
 * Queued request that closes the business day through the terminal's business-day API and hands
 * the Result to its listener on the driver thread. It throws no TerminalApiException, so success
 * or failure reaches the listener only through the Result.
 */
package ru.torteza.pos.terminal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.pos.BusinessDayModule;

class CloseDayOperation implements PosOperation {
    private final Logger log = LoggerFactory.getLogger(CloseDayOperation.class);
    private TerminalApi api;
    private BusinessDayModule.ResultListener listener;

    public CloseDayOperation(TerminalApi api, BusinessDayModule.ResultListener listener) {
        this.api = api;
        this.listener = listener;
    }

    @Override
    public void process() {
        listener.onResult(api.getBusinessDayApi().closeBusinessDay());
    }
}
