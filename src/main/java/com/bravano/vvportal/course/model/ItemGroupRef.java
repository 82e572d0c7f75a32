package com.bravano.vvportal.course.model;

import com.bravano.vvportal.course.db.CourseItem;

/**
 * 目录项目
 */
public class ItemGroupRef {
    /**
     * Immutable pairing: neither the group nor its index can change after construction.
     */
    public final CourseItem group;
    public final int index;// 项目在所有目录中的顺序

    public ItemGroupRef(CourseItem group, int index) {
        this.group = group;
        this.index = index;
    }

}
