/*
 * Null-tolerant text setter, so callers need no null checks on either the view or the text.
 */
package com.bravano.vvportal.common;

import android.widget.TextView;

/**
 * 视图小工具
 */
public class ViewUtil {

    /**
     * 设置文字，视图或文字为空时不做处理
     */
    public static void setText(TextView view, CharSequence text) {
        if (view != null && text != null) {
            view.setText(text);
        }
    }
}
