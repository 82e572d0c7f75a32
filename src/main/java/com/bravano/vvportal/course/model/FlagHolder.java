package com.bravano.vvportal.course.model;

/**
 * Boxes one boolean in a public field that callers may reassign.
 */
public class FlagHolder {
    public boolean enabled;

    public FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }

}
