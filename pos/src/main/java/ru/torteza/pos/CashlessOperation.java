package ru.torteza.pos;

import java.util.Map;

import ru.torteza.hardware.currency.Sum;

/**
 * Paylogic payment job
 */
public class CashlessOperation {

    /**
     * Never null, with a positive value and a non-empty currency code; the constructor checks
     * this.
     */
    private final Sum sum;
    /**
     * May be null; the two-argument constructor always passes null.
     */
    private final Map<String, String> terminalId;
    private final PosResultListener resultListener;
    private final PosEventListener eventListener;

    /**
     * Create job with {@code sum,  callback}
     *
     * @param sum
     * @param resultListener  callback {@link PosResultListener}
     * @throws IllegalArgumentException if {@code sum || callback} is null, sum non positive
     */
    public CashlessOperation(Sum sum, PosResultListener resultListener) {
        // Delegates with no terminalId and no event listener, so the same checks apply.
        this(sum, null, resultListener, null);
    }

    /**
     * Create job with {@code sum, terminalId, callback, eventCallback}
     *
     * @param sum
     * @param terminalId
     * @param resultListener  callback {@link PosResultListener}
     * @param eventListener   optional event callback {@link PosEventListener}
     * @throws IllegalArgumentException if {@code sum || callback} is null
     */
    public CashlessOperation(Sum sum, Map<String, String> terminalId, PosResultListener resultListener, PosEventListener eventListener) {
        // Checks run in this order: null sum, null listener, value, currency. The first failure is
        // thrown.
        if (sum == null) {
            throw new IllegalArgumentException("Sum is null");
        }
        if (resultListener == null) {
            throw new IllegalArgumentException("Result listener is null");
        }
        // Rejects zero as well as negative values.
        if (sum.getValue() <= 0) {
            throw new IllegalArgumentException("Sum must be positive");
        }
        if (sum.getCurrency() == null || sum.getCurrency().isEmpty()) {
            throw new IllegalArgumentException("Wrong currency code: " + sum.getCurrency());
        }
        this.sum = sum;
        this.terminalId = terminalId;
        this.resultListener = resultListener;
        this.eventListener = eventListener;
    }

    public Sum getSum() {
        return sum;
    }

    public Map<String, String> getTerminalId() {
        return terminalId;
    }

    public PosResultListener getResultListener() {
        return resultListener;
    }

    public PosEventListener getEventListener() {
        return eventListener;
    }

    @Override
    public String toString() {
        return "CashlessOperation{" +
                "sum=" + sum +
                ", terminalId=" + terminalId +
                ", resultListener=" + resultListener +
                ", eventListener=" + eventListener +
                '}';
    }

}
