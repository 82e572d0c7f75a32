/*
 * Shrinks pages linearly with their distance from the centre. Position 0 gives scale 1.0, position
 * 0.5 gives 0.95, and position 1 or beyond gives 0.9.
 */
package com.bravano.vvportal.course.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 选课页面切换：离开中间的页面略微缩小。
 */
public class PageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.9f;

    @Override
    public void transformPage(View page, float position) {
        float scale = 1 - (1 - MIN_SCALE) * Math.min(1, Math.abs(position));
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
