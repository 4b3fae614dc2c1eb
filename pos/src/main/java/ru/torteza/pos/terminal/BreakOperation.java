/*
 * Queued request that aborts the current payment through the terminal's break API once the driver
 * thread reaches it.
 */
package ru.torteza.pos.terminal;

class BreakOperation implements PosOperation {
    private final TerminalApi api;

    public BreakOperation(TerminalApi api) {
        this.api = api;
    }

    @Override
    public void process() throws TerminalApiException {
        api.getBreakApi().breakPayment();
    }
}
