/*
 * WebView subclass whose only addition returns the view's vertical scroll offset under a separate
 * name. Both constructors just call the WebView constructors.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 卡片正反面使用的 WebView
 */
public class CourseCardWebView extends WebView {

    public CourseCardWebView(Context context) {
        super(context);
    }

    public CourseCardWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 网页内容的纵向滚动位置，0 表示在顶部
     */
    public int getWebScrollY() {
        return getScrollY();
    }
}
