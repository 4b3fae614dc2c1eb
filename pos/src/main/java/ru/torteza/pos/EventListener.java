/*
 * Receives payment-progress notifications as integer codes, such as the declared constants.
 */
package ru.torteza.pos;

/**
 * Payment event callback
 */
public interface EventListener {
    int EVENT_WAIT_CARD = 1;
    int EVENT_ENTER_PIN = 2;
    int EVENT_PROCESS_ONLINE = 3;

    void onEvent(int event);
}
