package com.bravano.vvportal.course.model;

import com.bravano.vvportal.course.db.CourseItem;

/**
 * 取消收藏的结果
 */
public class CollectDeleteEvent {
    /**
     * Immutable pairing: neither the collect record nor the page can change after construction.
     */
    public final CourseItem collectItem;
    public final int page;// 发起时的页码

    public CollectDeleteEvent(CourseItem collectItem, int page) {
        this.collectItem = collectItem;
        this.page = page;
    }

}
