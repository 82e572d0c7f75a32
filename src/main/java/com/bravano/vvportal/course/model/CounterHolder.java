package com.bravano.vvportal.course.model;

/**
 * Mutable int holder. The count can be changed after construction.
 */
public class CounterHolder {
    public int count;

    public CounterHolder(int count) {
        this.count = count;
    }

}
