package com.bravano.vvportal.course.model;

/**
 * Immutable holder: the position cannot change after construction.
 */
public class PageSelectedEvent {
    public final int position;

    public PageSelectedEvent(int position) {
        this.position = position;
    }

}
