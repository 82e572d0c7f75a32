/*
 * Row object for a user's last reading position in a course. The constructor sets all five fields,
 * and every field stays publicly mutable.
 */
package com.bravano.vvportal.course.db;

/**
 * course_lesson_record 行：用户在课程中最后停留的单元(unitIndex)和课文页(pageIndex)
 */
public class LessonRecord {
    public int courseId;
    public int userId;
    public int unitIndex;
    public int pageIndex;
    public int lessonId;

    public LessonRecord(int courseId, int userId, int unitIndex, int pageIndex, int lessonId) {
        this.courseId = courseId;
        this.userId = userId;
        this.unitIndex = unitIndex;
        this.pageIndex = pageIndex;
        this.lessonId = lessonId;
    }
}
