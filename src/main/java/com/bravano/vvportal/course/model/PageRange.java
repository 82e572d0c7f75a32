package com.bravano.vvportal.course.model;

import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.multimedia.model.MediaItem;

/**
 * 课程图文区间
 */
public class PageRange {

    /**
     * Only startPage and endPage can change after construction. Nothing checks that startPage is
     * not past endPage.
     */
    public final int kind;
    public int startPage;// 区间起始
    public int endPage;// 区间结束
    public final CourseInfo source;
    public final MediaItem media;
    public final String title;

    /**
     * The argument order differs from the field order (media before source, kind near the end), so
     * check call sites.
     */
    public PageRange(int startPage, int endPage, MediaItem media, CourseInfo source, int kind, String title) {
        this.kind = kind;
        this.startPage = startPage;
        this.endPage = endPage;
        this.source = source;
        this.media = media;
        this.title = title;
    }

}
