/*
 * Reads and writes keys in one private SharedPreferences file, fetched per call from
 * VVPApplication.instance, which must already exist. Writes use apply, so readers see a new value
 * at once while the disk write happens in the background.
 */
package com.bravano.vvportal.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravano.vvportal.VVPApplication;

/**
 * 应用设置（SharedPreferences）。
 */
public final class SettingsStore {

    private static final String NAME = "vvportal_settings";

    private SettingsStore() {
    }

    private static SharedPreferences prefs() {
        return VVPApplication.instance.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    // 上次同步应用信息的时间（秒）
    public static long getLastSyncTime() {
        // 0 when no sync has been stored.
        return prefs().getLong("last_sync_time", 0L);
    }

    public static void setLastSyncTime(long seconds) {
        prefs().edit().putLong("last_sync_time", seconds).apply();
    }

    public static void setTokenSaved(boolean saved) {
        prefs().edit().putBoolean("token_saved", saved).apply();
    }

    // 启动时默认打开的课程
    public static int getDefaultCourseId() {
        // Course 1 when none is stored.
        return prefs().getInt("default_course_id", 1);
    }

    // 年龄限制（家长设置）：开启后课程点击不响应
    public static boolean isAgeRestricted() {
        return prefs().getBoolean("age_restricted", false);
    }
}
