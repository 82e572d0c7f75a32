/*
 * Declares lookup and upsert of one reading progress row, which CourseProgressDaoImpl implements
 * with Room.
 */
package com.bravano.vvportal.course.data.db;

import com.bravano.vvportal.course.db.CourseCardProgress;

/**
 * 课文卡片的阅读进度，以 (bookId, userId, lessonId) 为键，同键覆盖
 */
public interface CourseProgressDao {
    CourseCardProgress find(int bookId, int userId, int lessonId);

    void save(CourseCardProgress progress);
}
