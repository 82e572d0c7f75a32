package com.bravano.vvportal.course.model;

import com.bravano.vvportal.course.db.CourseItem;

import java.util.List;

public class ItemGroupList {

    public final List<CourseItem> items;
    /**
     * Kept apart from items, so total need not equal items.size().
     */
    public final int total;// 所有项目总数

    public ItemGroupList(List<CourseItem> items, int total) {
        this.items = items;
        this.total = total;
    }
}
