/*
 * POS device state; both constructors pass the same fixed first argument to DeviceState.
 */
package ru.torteza.pos;

import ru.torteza.hdw.handling.DeviceState;

public class PosState extends DeviceState {

    public PosState(int state) {
        super((short) 50, state);
    }

    public PosState(int state, int flags) {
        super((short) 50, state, flags);
    }

}
