package com.bravano.vvportal.course.model;

/**
 * Mutable int holder. The position can be changed after construction.
 */
public class TurnClickEvent {
    public int position;

    public TurnClickEvent(int position) {
        this.position = position;
    }

}
