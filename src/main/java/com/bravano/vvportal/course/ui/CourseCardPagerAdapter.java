/*
 * Supplies one CourseCardFragment per card in the list, passing the position, the card, the course
 * id and the favourites flag. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT means only the visible page is
 * resumed.
 */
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

    /**
     * The list is held by reference. After changing it, the caller must call notifyDataSetChanged
     * before the pager reads getCount again.
     */
    private final List<CourseCardItem> items;
    private final int courseId;
    private final boolean favMode;

    public CourseCardPagerAdapter(FragmentManager fm, List<CourseCardItem> items, int courseId,
                                  boolean favMode) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.items = items;
        this.courseId = courseId;
        this.favMode = favMode;
    }

    @Override
    public Fragment getItem(int position) {
        // position indexes the list directly, which relies on the pager asking only for positions
        // below getCount.
        return CourseCardFragment.newInstance(position, items.get(position), courseId, favMode);
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
