/*
 * Holds one boolean, fixed at construction and read as a public final field.
 */
package com.bravano.vvportal.multimedia.event;

/**
 * 停止播放
 */
public class StopPlaybackEvent {
    public final boolean stop;

    public StopPlaybackEvent(boolean stop) {
        this.stop = stop;
    }
}
