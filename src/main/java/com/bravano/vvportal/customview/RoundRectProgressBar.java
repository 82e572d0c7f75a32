/*
 * Draws a horizontal progress bar: a translucent white pill across the whole view, then an opaque
 * white pill from the left edge whose width follows the 0–100 value given to setProgress. The two
 * Paints are set up once in the constructor, and the one RectF is reused on every draw.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆角条形进度（0~100）：浅色底条上画深色进度条。
 */
public class RoundRectProgressBar extends View {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float progress;

    public RoundRectProgressBar(Context context) {
        this(context, null);
    }

    public RoundRectProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(0x66FFFFFF);
        barPaint.setColor(Color.WHITE);
    }

    public void setProgress(float percent) {
        // Clamps the value to 0..100, so 150 becomes 100 and -5 becomes 0; invalidate then
        // schedules onDraw with the new width.
        progress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height makes both ends fully round.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, bgPaint);
        // Reuses the full-size rect and moves only its right edge: a width of 300 at progress 40
        // gives right = 120.
        rect.right = getWidth() * progress / 100;
        canvas.drawRoundRect(rect, radius, radius, barPaint);
    }
}
