/*
 * Queued request that sends one cashless payment to the terminal once the driver thread reaches
 * it. A TerminalApiException propagates to the driver loop, which then re-initialises the terminal
 * before the next operation.
 */
package ru.torteza.pos.terminal;

import ru.torteza.pos.CashlessOperation;

class PaymentOperation implements PosOperation {
    private final TerminalApi api;
    private final CashlessOperation operation;

    public PaymentOperation(TerminalApi api, CashlessOperation operation) {
        this.api = api;
        this.operation = operation;
    }

    @Override
    public void process() throws TerminalApiException {
        api.processPayment(operation);
    }

    @Override
    public String toString() {
        return "PaymentOperation{" +
                "operation=" + operation +
                '}';
    }
}
