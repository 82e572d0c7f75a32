/*
 * Record of one lesson's card reading position, Serializable so it can travel in an Intent or
 * Bundle; CourseProgressDaoImpl reads and writes it.
 */
package com.bravano.vvportal.course.db;

import java.io.Serializable;

/**
 * course_card_progress 行：课文卡片的阅读进度，pageIndex 从 0 开始，pageCount 为卡片总数
 */
public class CourseCardProgress implements Serializable {
    public int bookId;
    public int userId;
    public int lessonId;
    public int pageIndex;
    public int pageCount;

    public CourseCardProgress(int bookId, int userId, int lessonId, int pageIndex, int pageCount) {
        this.bookId = bookId;
        this.userId = userId;
        this.lessonId = lessonId;
        this.pageIndex = pageIndex;
        this.pageCount = pageCount;
    }
}
