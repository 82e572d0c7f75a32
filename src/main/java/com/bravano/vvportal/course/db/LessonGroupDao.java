/*
 * Declares saving, deleting and looking up lesson card references by book and lesson id.
 */
package com.bravano.vvportal.course.db;

import java.util.List;

public interface LessonGroupDao {
    void saveAll(CourseCardRef... refs);

    void deleteByBookAndLesson(int bookId, int lessonId);

    List<CourseCardRef> findByBookAndLesson(int bookId, int lessonId);
}
