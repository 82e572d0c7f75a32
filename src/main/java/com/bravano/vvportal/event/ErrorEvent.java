/*
 * Immutable event object carrying a single integer error code.
 */
package com.bravano.vvportal.event;

public class ErrorEvent {

    public final int code;

    public ErrorEvent(int code) {
        this.code = code;
    }
}
