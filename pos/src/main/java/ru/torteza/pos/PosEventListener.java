package ru.torteza.pos;

public interface PosEventListener {

    /**
     * Codes sent to onEvent; values match those in EventListener.
     */
    int EVENT_WAIT_CARD = 1;
    int EVENT_ENTER_PIN = 2;
    int EVENT_PROCESS_ONLINE = 3;

    /**
     * Pos event shot
     * @param event
     */
    void onEvent(int event);

}
