/*
 * Row object with fields only. The insertion adapter stores collected as 1 or 0, and read treats
 * any non-zero value as true.
 */
package com.bravano.vvportal.course.db;

/**
 * course_item 行：用户收藏的卡片项目。取消收藏时 collected 置为 false
 */
public class CourseItem {
    public int courseId;
    public int cardId;
    public int libraryId;
    public int itemId;
    public int userId;
    public int position;
    public boolean collected;
}
