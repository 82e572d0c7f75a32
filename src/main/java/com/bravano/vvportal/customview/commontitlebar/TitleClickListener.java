/*
 * Callback that SuperTitleBar calls when its arrow-and-title text is tapped.
 */
package com.bravano.vvportal.customview.commontitlebar;

/**
 * 标题栏返回（标题）点击。
 */
public interface TitleClickListener {
    void onTitleClick();
}
