/*
 * Custom view that draws an oval background and, while progress is visible, a clockwise arc
 * starting at the top whose sweep is the clamped percentage of a full turn. Every setter stores
 * its value and calls invalidate, so onDraw repaints with the latest state.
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
 * 圆形进度：底色圆盘，外圈按百分比（0~100）画弧。
 */
public class CircleProgressBar extends View {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float progress;
    private boolean progressVisible = true;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The background stays transparent until setViewBgColor is called.
        bgPaint.setColor(Color.TRANSPARENT);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        // The ring is 4dp wide, converted to pixels by multiplying by the display density.
        ringPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setProgress(float percent) {
        // Out-of-range input is clamped: 120 draws a full ring and -5 draws no arc.
        progress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public void showProgress() {
        progressVisible = true;
        invalidate();
    }

    public void hideProgress() {
        progressVisible = false;
        invalidate();
    }

    public void setViewBgColor(int color) {
        bgPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke width, so the outer edge of the ring stays inside
        // the view bounds.
        float half = ringPaint.getStrokeWidth() / 2;
        rect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawOval(rect, bgPaint);
        if (progressVisible) {
            // An angle of -90 starts at twelve o'clock. For example, a progress of 25 sweeps 90
            // degrees.
            canvas.drawArc(rect, -90, progress * 360 / 100, false, ringPaint);
        }
    }
}
