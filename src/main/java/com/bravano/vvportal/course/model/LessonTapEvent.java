package com.bravano.vvportal.course.model;

import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.multimedia.model.MediaItem;

/**
 * 点击课文：点击的中心点和课文的位置(1-4)
 */
public class LessonTapEvent {

    /**
     * Only pivotX and pivotY can change after construction.
     */
    public final int lessonSlot;
    public int pivotX;
    public int pivotY;
    public final CourseInfo course;
    public final MediaItem media;
    public final String title;

    /**
     * The argument order differs from the field order (media before course, lessonSlot near the end),
     * so check call sites.
     */
    public LessonTapEvent(int pivotX, int pivotY, MediaItem media, CourseInfo course, int lessonSlot, String title) {
        this.lessonSlot = lessonSlot;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.course = course;
        this.media = media;
        this.title = title;
    }

}
