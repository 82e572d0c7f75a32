/*
 * Plain row object that links a card group in a library to one of its items. The constructor
 * leaves id at its default of 0.
 */
package com.bravano.vvportal.course.db;

/**
 * rel_course_item_group 行：库(libraryId)中卡片(groupId)所含的卡片项目(itemId)
 */
public class CourseItemRef {
    public int id;
    public int libraryId;
    public int groupId;
    public int itemId;

    public CourseItemRef(int libraryId, int groupId, int itemId) {
        this.libraryId = libraryId;
        this.groupId = groupId;
        this.itemId = itemId;
    }
}
