/*
 * Favourites are only written here: a batch insert, and an update that clears collected for one
 * item and card pair.
 */
package com.bravano.vvportal.course.db;

import java.util.List;

/**
 * 收藏记录：保存服务器返回的收藏，取消收藏时按项目和卡片标记
 */
public interface CourseItemDao {
    void insert(List<CourseItem> items);

    void markUncollected(int itemId, int cardId);
}
