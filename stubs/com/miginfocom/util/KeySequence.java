/*
 * Stand-in for the calendar component used by TimeLineChart: a sequence of key codes.
 */
package com.miginfocom.util;

/**
 * A sequence of key codes (such as the one that turns snapping off while dragging). Only kept.
 */
public class KeySequence {
    private final int[] keyCodes;

    /**
     * @param keyCodes the key codes, as in java.awt.event.KeyEvent
     */
    public KeySequence(final int[] keyCodes) {
        this.keyCodes = keyCodes.clone();
    }
}
