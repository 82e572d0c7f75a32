/*
 * Builds a vertical list of unit headers and lesson-group rows from the course data. Each group
 * row posts a UnitMenuSelectEvent that was built in advance when it is clicked. Only the row
 * holding the same MediaTrack instance as selectedGroup is marked selected. The slide-in animation
 * runs only when firstOpen is true.
 */
package com.bravano.vvportal.course.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.course.model.CourseMenuReturnEvent;
import com.bravano.vvportal.course.model.UnitMenuSelectEvent;
import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.multimedia.model.CourseCardInfo;
import com.bravano.vvportal.multimedia.model.MediaTrack;
import com.bravano.vvportal.multimedia.util.UnitListUtil;
import com.ecnup.awnSBp2.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 单元目录：列出课本的单元和课文组，选中一项发出 UnitMenuSelectEvent（unitIndex 为单元，lessonIndex 为课文组页），
 * 返回发出 CourseMenuReturnEvent。返回键由 CourseSelectFragment.handleBack 弹出。
 */
public class CourseDetailMenuFragment extends BaseFragment {

    private CourseInfo course;
    private CourseCardInfo data;
    private MediaTrack selectedGroup;
    private boolean firstOpen;

    public static CourseDetailMenuFragment newInstance(CourseInfo course, CourseCardInfo data, MediaTrack selectedGroup, boolean firstOpen) {
        CourseDetailMenuFragment fragment = new CourseDetailMenuFragment();
        fragment.course = course;
        fragment.data = data;
        fragment.selectedGroup = selectedGroup;
        fragment.firstOpen = firstOpen;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_course_detail_menu, container, false);
        // Consuming every touch stops taps from passing through the menu to views underneath.
        v.setOnTouchListener((view, event) -> true);
        v.findViewById(R.id.btn_course_menu_return).setOnClickListener(view -> EventBus.getDefault().post(new CourseMenuReturnEvent()));
        LinearLayout list = v.findViewById(R.id.ll_course_menu);
        if (data != null && data.units != null) {
            // 与选课界面的单元列表同样整理，单元序号才对得上
            UnitListUtil.initUnits(data.units, true);
            // index is not reset per unit, so every group gets a distinct number across the whole
            // menu.
            int index = 0;
            for (int u = 0; u < data.units.size(); u++) {
                MediaTrack unit = data.units.get(u);
                // An entry that is not a unit shows the course title as its header instead of its
                // own name.
                addRow(inflater, list, unit.isUnit() ? unit.name : course.title, null);
                // An entry that is not a unit lists only its first group, which matches
                // UnitPagerAdapter's single page. It needs lessons to hold at least one element.
                int count = unit.isUnit() ? unit.lessons.size() : 1;
                for (int l = 0; l < count; l++) {
                    MediaTrack group = unit.lessons.get(l);
                    UnitMenuSelectEvent ref = new UnitMenuSelectEvent(course, data, group, index++, u, l);
                    // Selection compares by reference, so only the identical MediaTrack instance
                    // is highlighted. The four leading spaces indent group rows under their
                    // header.
                    addRow(inflater, list, "    " + group.title, ref).setSelected(group == selectedGroup);
                }
            }
        }
        if (firstOpen) {
            v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), android.R.anim.slide_in_left));
        }
        return v;
    }

    private TextView addRow(LayoutInflater inflater, LinearLayout list, String text, UnitMenuSelectEvent ref) {
        TextView row = (TextView) inflater.inflate(R.layout.item_course_menu, list, false);
        row.setText(text);
        // Header rows pass null here, so they get no click listener.
        if (ref != null) {
            row.setOnClickListener(view -> EventBus.getDefault().post(ref));
        }
        list.addView(row);
        // The row is returned so the caller can set its selected state.
        return row;
    }
}
