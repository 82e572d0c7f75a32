/*
 * Carries the favourites returned for storage, together with the page number that was current when
 * the request started.
 */
package com.bravano.vvportal.course.model;

import com.bravano.vvportal.course.db.CourseItem;

import java.util.List;

public class CollectSaveEvent {

    public final List<CourseItem> items;
    public final int page;// 发起时的页码

    public CollectSaveEvent(List<CourseItem> items, int page) {
        this.items = items;
        this.page = page;
    }
}
