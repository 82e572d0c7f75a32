/*
 * Serializable holder for one book: the columns CourseDao copies from the book table, plus
 * userType, which is 1 when a member is logged in and 0 otherwise.
 */
package com.bravano.vvportal.entity;

import java.io.Serializable;

/**
 * 课本(教材)：课程库 book 表的一行，userType 取自主库(见 assets/course_db.sql)
 */
public class CourseInfo implements Serializable {
    public int bookId;
    public int companyId;
    public String companyIdentifier;
    public String bookIdentifier;
    public String title;
    public int contentId;
    public int contentType;
    public String path;
    public String folder;
    public String coverFile;
    public String version;
    public int courseType;
    public int freeCount;
    public int userType;
}
