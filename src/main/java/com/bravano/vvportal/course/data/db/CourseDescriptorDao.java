/*
 * Declares upsert and lookup of one descriptor, which CourseDescriptorDaoImpl implements with
 * Room.
 */
package com.bravano.vvportal.course.data.db;

import com.bravano.vvportal.course.db.CourseDescriptor;

/**
 * 卡片描述，以 (id, libraryId) 为键，同键覆盖
 */
public interface CourseDescriptorDao {
    void insert(CourseDescriptor descriptor);

    CourseDescriptor find(int id, int libraryId);
}
