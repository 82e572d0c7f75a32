/*
 * Reports short taps near the left or right edge of a ConstraintLayout to a SideTapListener, while
 * every touch still goes through normal dispatch to the children. dispatchTouchEvent records the
 * down point, marks the gesture as moved once it drifts more than 5 pixels, and on release checks
 * which edge strip the tap fell in.
 */
package com.bravano.vvportal.course.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bravano.vvportal.display.ScreenMetrics;

public class GestureViewCourseCard extends ConstraintLayout {

    private float downX;
    private float downY;
    private boolean moved;
    private float edgeWidth;
    private int viewWidth;
    private int viewHeight;
    private SideTapListener listener;

    public interface SideTapListener {
        void onLeftTap();

        void onRightTap();
    }

    public GestureViewCourseCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEdgeWidth();
    }

    private void initEdgeWidth() {
        // The edge strips are 30dp wide, converted to pixels; at a density of 2 that is 60 pixels.
        edgeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, ScreenMetrics.getDisplayMetrics());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float y = ev.getY();
        float x = ev.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once set, moved stays true until the next down, so a finger that wanders off and
                // comes back is not a tap.
                if (moved || Math.abs(y - downY) > 5 || Math.abs(x - downX) > 5) {
                    moved = true;
                } else {
                    moved = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved && (Math.abs(y - downY) <= 5 && Math.abs(x - downX) <= 5)) {
                    if (x <= edgeWidth) {
                        if (listener != null) {
                            listener.onLeftTap();
                        }
                    } else if (x > viewWidth - edgeWidth) {
                        if (listener != null) {
                            listener.onRightTap();
                        }
                    }
                }
                break;
        }
        // The super call is made for every event, so children still receive the taps reported
        // here.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    public void setCallback(SideTapListener listener) {
        this.listener = listener;
    }
}
