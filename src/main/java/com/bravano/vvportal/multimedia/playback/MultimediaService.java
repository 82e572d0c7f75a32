/*
 * Static only; stopPlayback returns at once and touches no state.
 */
package com.bravano.vvportal.multimedia.playback;

/**
 * 后台媒体播放服务。本应用中没有经它的播放（课程功能不启动它），所以 stopPlayback 无事可停。
 */
public final class MultimediaService {

    public static void stopPlayback() {
    }
}
