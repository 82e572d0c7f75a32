/*
 * Shows a title as one TextView, vertically centred at 18sp with a left-angle arrow in front, and
 * passes any click on the whole view to a TitleClickListener.
 */
package com.bravano.vvportal.customview.commontitlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 标题栏：左侧返回箭头加标题，点击即 onTitleClick。
 */
public class SuperTitleBar extends TextView {

    private String title = "";

    public SuperTitleBar(Context context) {
        this(context, null);
    }

    public SuperTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setTextSize(18);
        setTitle("");
    }

    public void setTitle(String title) {
        // Null is stored as empty, so the text is just the arrow rather than the arrow followed by
        // the word null.
        this.title = title == null ? "" : title;
        setText("〈 " + this.title);
    }

    public void setTitleTextColor(int color) {
        setTextColor(color);
    }

    public void setTitleClickListener(TitleClickListener listener) {
        // The listener is called on each click; setting a new one replaces the earlier click
        // listener.
        setOnClickListener(v -> listener.onTitleClick());
    }
}
