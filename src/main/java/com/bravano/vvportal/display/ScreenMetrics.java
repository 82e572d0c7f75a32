/*
 * Static helpers that read screen values from the system resources rather than from any window or
 * activity configuration.
 */
package com.bravano.vvportal.display;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸信息。
 */
public final class ScreenMetrics {

    private ScreenMetrics() {
    }

    public static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    // 窗口顶部被状态栏占去的高度（像素）
    public static int getTopOffset() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the platform's status_bar_height dimension by name; if it is not found, the id
        // is 0 and the offset is 0.
        return id == 0 ? 0 : res.getDimensionPixelSize(id);
    }
}
