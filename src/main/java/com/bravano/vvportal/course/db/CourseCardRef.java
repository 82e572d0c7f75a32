/*
 * Plain row object that links a book's lesson to a card group and its library. The constructor
 * sets four fields and leaves id at its default of 0.
 */
package com.bravano.vvportal.course.db;

/**
 * rel_course_lesson_group 行：课本(bookId)的课文(lessonId)对应的卡片(groupId)及其库(libraryId)
 */
public class CourseCardRef {
    public int id;
    public int bookId;
    public int lessonId;
    public int groupId;
    public int libraryId;

    public CourseCardRef(int bookId, int lessonId, int groupId, int libraryId) {
        this.bookId = bookId;
        this.lessonId = lessonId;
        this.groupId = groupId;
        this.libraryId = libraryId;
    }
}
