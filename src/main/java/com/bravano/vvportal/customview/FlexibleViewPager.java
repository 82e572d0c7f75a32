/*
 * Extends ViewPager with an overscroll pull at either end. handlePull runs for both intercepted
 * and delivered touch events. Once startPull claims a gesture, the pager itself is translated, the
 * matching load view is shown and the listener hears about progress. When the gesture ends, reset
 * clears the translation and hides both load views. On ACTION_UP past the threshold, the listener
 * then gets onRelease plus that side's refresh callback, and onReset always follows. Gestures that
 * do not begin at an end page fall through to normal paging.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager 在第一页向右、最后一页向左继续拉动时，内容跟手移动并露出该侧的加载视图；
 * 拉过阈值后松手触发刷新回调，然后复位。
 */
public class FlexibleViewPager extends ViewPager {

    /**
     * 选课界面与卡片界面各实现其中用到的方法。
     */
    public interface RefreshListener {
        // 开始拉动
        default void onPullStart() {
        }

        // 拉动中：是否超过阈值、是否在最后一页一侧
        default void onPulling(boolean aboveThreshold, boolean exceedEnd) {
        }

        // 超过阈值后松手
        default void onRelease() {
        }

        // 复位之后
        default void onReset() {
        }

        // 开始在第一页向右拉：是否在第一页、是否还有第二页
        default void onLeftReady(boolean atFirstPage, boolean hasSecondPage) {
        }

        // 开始在最后一页向左拉
        default void onRightReady() {
        }

        // 第一页一侧超过阈值后松手
        default void onLeftRefresh() {
        }

        // 最后一页一侧超过阈值后松手
        default void onRightRefresh() {
        }
    }

    /**
     * Records which end is being pulled. NONE means the gesture belongs to normal ViewPager
     * paging.
     */
    private static final int NONE = 0;
    private static final int LEFT = 1;
    private static final int RIGHT = 2;

    private final int touchSlop;
    /**
     * 60dp in pixels. The halved pull offset must reach this value for a release to trigger a
     * refresh.
     */
    private final float threshold;

    private View loadLeft;
    private View loadRight;
    private RefreshListener refreshListener;

    /**
     * X of the latest ACTION_DOWN. Every later dx is measured from it.
     */
    private float downX;
    private int pullSide = NONE;

    public FlexibleViewPager(Context context) {
        this(context, null);
    }

    public FlexibleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = 60 * context.getResources().getDisplayMetrics().density;
    }

    public void setLoadViews(View left, View right) {
        loadLeft = left;
        loadRight = right;
    }

    /**
     * Text views are treated exactly like plain load views.
     */
    public void setLoadTextViews(TextView left, TextView right) {
        setLoadViews(left, right);
    }

    public void setOnRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // handlePull runs first, so once a pull is claimed, ViewPager's own handling is skipped
        // for that event.
        return handlePull(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return handlePull(ev) || super.onTouchEvent(ev);
    }

    private boolean handlePull(MotionEvent ev) {
        // dx is computed before the switch, so on ACTION_DOWN it uses the previous downX and is
        // never used.
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                pullSide = NONE;
                return false;
            case MotionEvent.ACTION_MOVE:
                // A move with no side chosen yet may claim one. If it does not, the event goes on
                // to ViewPager.
                if (pullSide == NONE && !startPull(dx, ev)) return false;
                // Subtracting the slop avoids a jump when the pull starts, and halving makes the
                // content move half as far as the finger. For example, with a slop of 20, a left
                // pull of dx 200 gives an offset of 90 and a right pull of dx -200 gives -90.
                // Clamping stops the content from crossing past its resting position.
                float offset = pullSide == LEFT ? Math.max(0, dx - touchSlop) / 2 : Math.min(0, dx + touchSlop) / 2;
                setTranslationX(offset);
                if (refreshListener != null) {
                    // The threshold is compared against the halved offset, so the finger must
                    // travel about 120dp plus the slop before aboveThreshold becomes true.
                    refreshListener.onPulling(Math.abs(offset) >= threshold, pullSide == RIGHT);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullSide == NONE) return false;
                // A cancel never triggers a refresh. The translation is read here because reset
                // sets it back to 0.
                boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(getTranslationX()) >= threshold;
                // The side is saved because reset clears pullSide before the callbacks need it.
                int side = pullSide;
                reset();
                if (released && refreshListener != null) {
                    refreshListener.onRelease();
                    if (side == LEFT) refreshListener.onLeftRefresh();
                    else refreshListener.onRightRefresh();
                }
                if (refreshListener != null) refreshListener.onReset();
                return true;
            default:
                // Other actions, such as extra pointers, are consumed only while a pull is active.
                return pullSide != NONE;
        }
    }

    private boolean startPull(float dx, MotionEvent ev) {
        // With no adapter or no pages, a pull never starts.
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        if (count == 0) return false;
        // Only a drag past the slop picks a side: rightward on the first page or leftward on the
        // last. With a single page both conditions can hold, and the sign of dx decides.
        if (dx > touchSlop && getCurrentItem() == 0) {
            pullSide = LEFT;
        } else if (dx < -touchSlop && getCurrentItem() == count - 1) {
            pullSide = RIGHT;
        } else {
            return false;
        }
        // 结束 ViewPager 自己可能已开始的拖动
        MotionEvent cancel = MotionEvent.obtain(ev);
        // The copy keeps the coordinates and time of the current event, changes only its action,
        // and is recycled right after use.
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        // Stops parent views, such as scroll containers, from taking over the rest of the gesture.
        getParent().requestDisallowInterceptTouchEvent(true);
        View load = pullSide == LEFT ? loadLeft : loadRight;
        if (load != null) load.setVisibility(View.VISIBLE);
        if (refreshListener != null) {
            refreshListener.onPullStart();
            // atFirstPage is always true because LEFT is only chosen on page 0. hasSecondPage is
            // true when there is more than one page.
            if (pullSide == LEFT) refreshListener.onLeftReady(true, count > 1);
            else refreshListener.onRightReady();
        }
        return true;
    }

    private void reset() {
        pullSide = NONE;
        setTranslationX(0);
        if (loadLeft != null) loadLeft.setVisibility(View.GONE);
        if (loadRight != null) loadRight.setVisibility(View.GONE);
    }
}
