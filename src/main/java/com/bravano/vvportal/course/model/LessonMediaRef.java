package com.bravano.vvportal.course.model;

import com.bravano.vvportal.course.db.CourseCardProgress;
import com.bravano.vvportal.multimedia.model.MediaItem;

/**
 * 课程卡片音频
 */
public class LessonMediaRef {
    /**
     * Plain holder. Nothing checks that lessonIndex or count are in range, or that media and
     * progress are non-null.
     */
    public int lessonIndex;// 卡片位置
    public MediaItem media;// 音频实例
    public CourseCardProgress progress;// 播放进度
    public int count; // 连承的卡片的数量

    public LessonMediaRef(int lessonIndex, MediaItem media, CourseCardProgress progress, int count) {
        this.lessonIndex = lessonIndex;
        this.media = media;
        this.progress = progress;
        this.count = count;
    }
}
