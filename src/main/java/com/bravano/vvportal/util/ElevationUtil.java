/*
 * Sets a view's elevation in dp through ViewCompat, converting it to pixels with the current
 * display metrics, with fixed presets of 3 dp (low) and 5 dp (high).
 */
package com.bravano.vvportal.util;

import android.util.TypedValue;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.bravano.vvportal.display.ScreenMetrics;

public class ElevationUtil {

    public static void setLowElevation(View view) {
        setElevation(view, 3);
    }

    public static void setElevation(View view, int dp) {
        // applyDimension multiplies dp by display density; for example, 3 dp at density 2.0
        // becomes 6 px.
        ViewCompat.setElevation(view, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ScreenMetrics.getDisplayMetrics()));
    }

    public static void setHighElevation(View view) {
        setElevation(view, 5);
    }
}
