package com.bravano.vvportal.course.model;

import com.bravano.vvportal.course.db.CourseCardProgress;
import com.bravano.vvportal.multimedia.model.MediaItem;

/**
 * 卡片界面关闭：课文的页、课文、阅读进度和课文的位置(1-4)
 */
public class LessonCardClosedEvent {
    /**
     * Plain holder. Nothing checks that lessonIndex or lessonSlot are in range, or that media and
     * progress are non-null.
     */
    public int lessonIndex;// 课文组页的位置
    public MediaItem media;// 音频实例
    public CourseCardProgress progress;// 播放进度
    public int lessonSlot;

    public LessonCardClosedEvent(int lessonIndex, MediaItem media, CourseCardProgress progress, int lessonSlot) {
        this.lessonIndex = lessonIndex;
        this.media = media;
        this.progress = progress;
        this.lessonSlot = lessonSlot;
    }
}
