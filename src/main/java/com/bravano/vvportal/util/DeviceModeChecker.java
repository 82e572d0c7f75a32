/*
 * Accepts display modes 1 through 4 inclusive, so 0 and 5 both fail.
 */
package com.bravano.vvportal.util;

/**
 * 设备显示模式：1~4 为本设备支持的模式。
 */
public final class DeviceModeChecker {

    private DeviceModeChecker() {
    }

    public static boolean isSupportedMode(int mode) {
        return mode >= 1 && mode <= 4;
    }
}
