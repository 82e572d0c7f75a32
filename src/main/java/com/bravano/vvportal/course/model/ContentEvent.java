/*
 * Posted by CourseCardRetainFragment.extractCardContent. position is the pager page that the
 * rendered front and back HTML belong to.
 */
package com.bravano.vvportal.course.model;

/**
 * 卡片内容就绪：页面位置与正反面 HTML（无该面时为 null）
 */
public class ContentEvent {
    public final int position;
    public final String frontHtml;
    public final String backHtml;

    public ContentEvent(int position, String frontHtml, String backHtml) {
        this.position = position;
        this.frontHtml = frontHtml;
        this.backHtml = backHtml;
    }
}
