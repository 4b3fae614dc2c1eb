/*
 * Turns the asynchronous result callbacks into a blocking wait. A thread calls waitForResult,
 * which waits on the shared lock until onSuccess or onError records the outcome, sets the finished
 * flag and wakes it.
 */
package ru.torteza.pos;

/**
 * Sync result listener implementation
 */
public class SyncResultListener implements PosResultListener {
    private final Object sync = new Object();
    private CardPaymentResult result;
    /**
     * Set once by either callback. A second callback of either kind throws IllegalStateException
     * from setFinished before any field changes.
     */
    private boolean finished;
    private PosResultListener.ErrorCause cause;

    /**
     * @param result
     * @see PosResultListener#onSuccess(CardPaymentResult)
     */
    @Override
    public void onSuccess(CardPaymentResult result) {
        synchronized (sync) {
            setFinished();
            this.result = result;
            sync.notifyAll();
        }
    }

    /**
     * @param cause
     * @see PosResultListener#onError(ErrorCause)
     */
    @Override
    public void onError(PosResultListener.ErrorCause cause) {
        synchronized (sync) {
            setFinished();
            this.cause = cause;
            sync.notifyAll();
        }
    }

    public CardPaymentResult getResult() {
        return result;
    }

    public PosResultListener.ErrorCause getCause() {
        return cause;
    }

    private void setFinished() {
        if (finished) {
            throw new IllegalStateException("Operation already finished");
        }
        finished = true;
    }

    /**
     * @throws InterruptedException
     *         -- if any thread has interrupted the current thread
     */
    public void waitForResult() throws InterruptedException {
        synchronized (sync) {
            // The loop guards against spurious wakeups, and it returns at once if the result
            // arrived before the wait began.
            while (!finished) {
                sync.wait();
            }
        }
    }

}
