package ru.torteza.pos;

import java.util.Map;

/**
 * Module returned by TortezaPos.getBusinessDayModule to close the business day, on request or
 * by the driver itself at the planned time.
 */
public interface BusinessDayModule {
    /**
     * Queues a close; the listener hears its result.
     */
    void closeBusinessDay(ResultListener listener);

    /**
     * The listener hears the result of every close that the driver makes by itself.
     */
    void addAutoCloseDayListener(ResultListener listener);

    interface ResultListener {
        void onResult(Result result);
    }

    /**
     * Close result: code 0 is ok; the receipt is the terminal's printed report.
     */
    class Result {
        private final int code;
        private final String message;
        private final String terminalId;
        private final String receipt;
        private final Map<String, String> attributes;

        public Result(int code, String message, String terminalId, String receipt, Map<String, String> attributes) {
            this.code = code;
            this.message = message;
            this.terminalId = terminalId;
            this.receipt = receipt;
            this.attributes = attributes;
        }

        public boolean isOk() {
            return code == 0;
        }

        public String getTerminalId() {
            return terminalId;
        }

        public String getReceipt() {
            return receipt;
        }
    }
}
