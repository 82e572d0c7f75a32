package com.bravano.vvportal.course.model;

import com.bravano.vvportal.course.CardDisplayMode;

/**
 * Mutable pair: mode and position can both be reassigned after construction.
 */
public class DisplayModeChangeEvent {
    public CardDisplayMode mode;
    public int position;

    public DisplayModeChangeEvent(CardDisplayMode mode, int position) {
        this.mode = mode;
        this.position = position;
    }

}
