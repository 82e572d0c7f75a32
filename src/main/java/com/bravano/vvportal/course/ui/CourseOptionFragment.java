/*
 * Dialog panel with three buttons, each of which only posts a new event to the default EventBus.
 * Nothing here dismisses the dialog, so the handler of each event decides what happens next.
 */
package com.bravano.vvportal.course.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.bravano.vvportal.course.model.CourseFavClickEvent;
import com.bravano.vvportal.course.model.CourseMenuClickEvent;
import com.bravano.vvportal.course.model.CourseOptCancelEvent;
import com.ecnup.awnSBp2.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 课程选项面板：目录、收藏、取消，各自发出事件，由 CourseSelectFragment 处理。
 */
public class CourseOptionFragment extends DialogFragment {

    /**
     * The factory takes no arguments because the panel holds no state of its own.
     */
    public static CourseOptionFragment newInstance() {
        return new CourseOptionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_course_option, container, false);
        // Each click posts a fresh event object, so handlers see repeated clicks as separate
        // events. Registration on the default bus must be active when the button is pressed.
        v.findViewById(R.id.btn_course_opt_menu).setOnClickListener(view -> EventBus.getDefault().post(new CourseMenuClickEvent()));
        v.findViewById(R.id.btn_course_opt_fav).setOnClickListener(view -> EventBus.getDefault().post(new CourseFavClickEvent()));
        v.findViewById(R.id.btn_course_opt_cancel).setOnClickListener(view -> EventBus.getDefault().post(new CourseOptCancelEvent()));
        return v;
    }
}
