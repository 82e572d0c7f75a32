/*
 * Immutable event object carrying a single URL string.
 */
package com.bravano.vvportal.event;

public class FileUrlEvent {

    public final String url;

    public FileUrlEvent(String url) {
        this.url = url;
    }
}
