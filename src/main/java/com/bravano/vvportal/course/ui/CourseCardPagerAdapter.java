package com.bravano.vvportal.course.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bravano.vvportal.course.db.CourseCardItem;

import java.util.List;

/**
 * 每张卡片一页
 */
public class CourseCardPagerAdapter extends FragmentStatePagerAdapter {

    private final List<CourseCardItem> items;
    private final int courseType;
    private final boolean useLocalCourse;

    public CourseCardPagerAdapter(FragmentManager fm, List<CourseCardItem> items, int courseType,
                                  boolean useLocalCourse) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.items = items;
        this.courseType = courseType;
        this.useLocalCourse = useLocalCourse;
    }

    @Override
    public Fragment getItem(int position) {
        return CourseCardFragment.newInstance(position, items.get(position), courseType, useLocalCourse);
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
