/*
 * Declares batch insertion and group-and-library deletion of course item references.
 */
package com.bravano.vvportal.course.db;

import java.util.List;

public interface ItemGroupDao {
    void insertAll(List<CourseItemRef> items);

    void deleteByGroupAndLibrary(int groupId, int libraryId);
}
