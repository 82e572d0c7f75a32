/*
 * Declares three operations on card item rows, which CardItemDaoImpl implements with Room.
 */
package com.bravano.vvportal.course.data.db;

import com.bravano.vvportal.course.db.CourseCardItem;

import java.util.List;

/**
 * 卡片项目：按卡片查找(经 rel_course_item_group)，或按课程和用户查找收藏的项目
 */
public interface CardItemDao {
    void insertAll(List<CourseCardItem> items);

    List<CourseCardItem> findByCard(int libraryId, int cardId);

    List<CourseCardItem> findByCourse(int courseId, int userId);
}
