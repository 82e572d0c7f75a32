/*
 * Connects a RecordingView to its inflated children. Each required view is looked up by id, cast,
 * and stored in the matching field. The three buttons also get click listeners that call the
 * view's click handlers. The button views are kept so that unbind can remove those listeners and
 * clear every field, and a second unbind throws.
 */
package com.bravano.vvportal.course.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ecnup.awnSBp2.R;
import com.bravano.vvportal.customview.CircleProgressBar;

public class RecordingView_ViewBinding implements Unbinder {
    private RecordingView target;

    private View centerButton;
    private View rightButton;
    private View leftButton;

    public RecordingView_ViewBinding(final RecordingView target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is missing and uses this description in its message;
        // castView then checks the type.
        view = Utils.findRequiredView(source, R.id.btn_course_card_recorder_center, "field 'ivCenter' and method 'onRecordCenterClick'");
        target.ivCenter = Utils.castView(view, R.id.btn_course_card_recorder_center, "field 'ivCenter'", ImageView.class);
        centerButton = view;
        // The debouncing listener filters a burst of taps so that one tap reaches the handler; the
        // right and left handlers add their own fast-click check.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onRecordCenterClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_course_card_recorder_right, "field 'ivRight' and method 'onRecordRightClick'");
        target.ivRight = Utils.castView(view, R.id.btn_course_card_recorder_right, "field 'ivRight'", ImageView.class);
        rightButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onRecordRightClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_course_card_recorder_left, "field 'ivLeft' and method 'onRecordLeftClick'");
        target.ivLeft = Utils.castView(view, R.id.btn_course_card_recorder_left, "field 'ivLeft'", ImageView.class);
        leftButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onRecordLeftClick();
            }
        });
        // The progress rings only need a lookup, since no click handler is attached to them.
        target.cpbCenter = Utils.findRequiredViewAsType(source, R.id.cpb_course_recorder_center, "field 'cpbCenter'", CircleProgressBar.class);
        target.cpbLeft = Utils.findRequiredViewAsType(source, R.id.cpb_course_recorder_left, "field 'cpbLeft'", CircleProgressBar.class);
        target.cpbRight = Utils.findRequiredViewAsType(source, R.id.cpb_course_recorder_right, "field 'cpbRight'", CircleProgressBar.class);
    }

    @Override
    public void unbind() {
        RecordingView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a second unbind fail at the check above instead of touching
        // null fields.
        this.target = null;

        target.ivCenter = null;
        target.ivRight = null;
        target.ivLeft = null;
        target.cpbCenter = null;
        target.cpbLeft = null;
        target.cpbRight = null;

        // Removing the listeners stops clicks from reaching the view after unbind.
        centerButton.setOnClickListener(null);
        centerButton = null;
        rightButton.setOnClickListener(null);
        rightButton = null;
        leftButton.setOnClickListener(null);
        leftButton = null;
    }
}
