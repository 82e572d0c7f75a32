/*
 * Feeds a ViewPager with CourseSelectPageFragment pages built from one MediaTrack's lessons.
 */
package com.bravano.vvportal.course.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.multimedia.model.MediaTrack;

/**
 * 一个单元的课文组页面：单元每个课文组一页；不是单元的项只有一页（它的第一个课文组）。
 */
public class UnitPagerAdapter extends FragmentStatePagerAdapter {

    private final MediaTrack unit;
    private final CourseInfo course;

    public UnitPagerAdapter(FragmentManager fm, MediaTrack unit, CourseInfo course) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.unit = unit;
        this.course = course;
    }

    @Override
    public Fragment getItem(int position) {
        // position is also the index into unit.lessons, and getCount keeps it in range.
        return CourseSelectPageFragment.newInstance(position, unit.lessons.get(position), course);
    }

    @Override
    public int getCount() {
        // An entry that is not a unit shows at most one page, and none if its lessons are empty.
        // For example, such an entry with 3 lessons gives 1 page, while a unit with 3 lessons
        // gives 3.
        return unit.isUnit() ? unit.lessons.size() : Math.min(1, unit.lessons.size());
    }
}
