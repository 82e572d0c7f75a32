/*
 * Looks up one reading position by course and user, and saves any number of records in a single
 * varargs call.
 */
package com.bravano.vvportal.course.db;

/**
 * 课程阅读位置，按课程和用户查找
 */
public interface LessonRecordDao {
    LessonRecord findRecord(int courseId, int userId);

    void save(LessonRecord... records);
}
