/*
 * Scales each page linearly from upScale at the centre to downScale one page away. Before scaling,
 * position is shifted so that padded pagers measure from the start of the content area. The
 * horizontal pivot is always the page centre.
 */
package com.bravano.vvportal.course.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 当前页为 upScale，两侧的页缩到 downScale。pivotYType：1 顶部，2 居中，3 底部
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {

    private final ViewPager pager;
    private final float downScale;
    private final float upScale;
    private final int pivotYType;

    public ScalePageTransformer(ViewPager pager, float downScale, float upScale, int pivotYType) {
        this.pager = pager;
        this.downScale = downScale;
        this.upScale = upScale;
        this.pivotYType = pivotYType;
    }

    @Override
    public void transformPage(View page, float position) {
        // 有左右内边距时，position 以内容区起点为 0
        int clientWidth = pager.getMeasuredWidth() - pager.getPaddingLeft() - pager.getPaddingRight();
        if (clientWidth > 0) {
            // For example, a width of 1000 with padding of 100 on each side gives a clientWidth of
            // 800, so position drops by 0.125.
            position -= (float) pager.getPaddingLeft() / clientWidth;
        }
        float offset = Math.min(1f, Math.abs(position));
        // For example, upScale 1, downScale 0.8 and offset 0.5 give a scale of 0.9.
        float scale = upScale - (upScale - downScale) * offset;
        page.setPivotX(page.getWidth() / 2f);
        // Any pivotYType other than 1 or 2 pins the vertical pivot to the bottom edge.
        page.setPivotY(pivotYType == 1 ? 0 : pivotYType == 2 ? page.getHeight() / 2f : page.getHeight());
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
