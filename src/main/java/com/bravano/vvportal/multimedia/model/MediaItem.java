/*
 * Lesson data holder. Type 1 makes isLearn true, type 2 makes isTest true, and any other value
 * makes both false.
 */
package com.bravano.vvportal.multimedia.model;

import com.bravano.vvportal.course.db.CourseCardProgress;

import java.io.Serializable;

/**
 * 课文：lesson 表的一行，progress 为当前用户的卡片阅读进度(没有时为 null)
 */
public class MediaItem implements Serializable {
    public int lessonId;
    public int order;
    public String title;
    public int type;
    public int mediaId;
    public int mediaType;
    public String examId;
    public String icon;
    /**
     * As a field of a Serializable class, CourseCardProgress must be serializable too, or
     * serializing the item throws NotSerializableException.
     */
    public CourseCardProgress progress;

    public String getExamId() {
        return examId;
    }

    public boolean isLearn() {
        return type == 1;
    }

    public boolean isTest() {
        return type == 2;
    }
}
