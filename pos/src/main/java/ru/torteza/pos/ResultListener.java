package ru.torteza.pos;

/**
 * Result listener for payment
 */
public interface ResultListener {
    /**
     * Listen on operation successful
     * @param result
     */
    void onSuccess(CardPaymentResult result);
    /**
     * Listen on operation error
     * @param cause
     */
    void onError(ErrorCause cause);

    /**
     * Same ids as PosResultListener.ErrorCause but a separate type; values do not convert between
     * the two.
     */
    enum ErrorCause {

        COMMON_ERROR(1), WRONG_PIN(2), WRONG_CARD_EXPIRY_DATE(3),
        CARD_BLOCKED(4), INSUFFICIENT_FUNDS(5), CANCELED_BY_USER(6),
        TIMEOUT(7), SERVER_CONNECTION_ERROR(8), REJECT_BY_CARD(9),
        DEVICE_ERROR(10);

        private final int id;

        ErrorCause(int id) {
            this.id = id;
        }

        /**
         * Package-private, unlike PosResultListener.ErrorCause.getId.
         */
        int getId() {
            return id;
        }

    }

}
