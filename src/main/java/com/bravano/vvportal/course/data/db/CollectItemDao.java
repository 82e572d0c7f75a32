/*
 * Declares the course_item operations that CollectItemDaoImpl backs with Room. Both finders take
 * course and user as their first keys.
 */
package com.bravano.vvportal.course.data.db;

import com.bravano.vvportal.course.db.CourseItem;

import java.util.List;

/**
 * 收藏记录(course_item)：findByCourse 只返回仍收藏的记录，find 返回项目的记录(没有时为 null)
 */
public interface CollectItemDao {
    void insertAll(List<CourseItem> items);

    CourseItem find(int courseId, int userId, int libraryId, int itemId);

    List<CourseItem> findByCourse(int courseId, int userId);
}
