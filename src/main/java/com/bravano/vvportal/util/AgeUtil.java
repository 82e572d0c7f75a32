/*
 * Exposes the age-restriction setting and a click debouncer whose last timestamp is static state
 * shared by every caller.
 */
package com.bravano.vvportal.util;

import android.os.SystemClock;

import com.bravano.vvportal.settings.SettingsStore;

public final class AgeUtil {

    private static final long FAST_CLICK_INTERVAL = 500L;
    /**
     * Starting at -500 makes the first call never fast, because elapsedRealtime is not negative.
     * Every call moves the timestamp forward, fast or not, so taps 300 ms apart keep counting as
     * fast.
     */
    private static long lastClickTime = -FAST_CLICK_INTERVAL;

    private AgeUtil() {
    }

    // 年龄限制开启时，课程与分享操作不响应
    public static boolean isRestricted() {
        return SettingsStore.isAgeRestricted();
    }

    // 两次点击间隔小于 500ms 视为重复点击
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < FAST_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
