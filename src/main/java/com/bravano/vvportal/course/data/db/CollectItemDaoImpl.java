/*
 * Reads and writes course_item rows through Room, leaving binding and row mapping to
 * CourseItemInsertionAdapter. insertAll writes a list in one transaction. find returns the first
 * row matching all four keys, or null. findByCourse lists the rows still marked collected. Each
 * call asserts it is off the main thread and frees its cursor and pooled statement in finally.
 */
package com.bravano.vvportal.course.data.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import com.bravano.vvportal.course.db.CourseItem;
import com.bravano.vvportal.course.db.CourseItemInsertionAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO over the favourite rows of course_item.
 */
public final class CollectItemDaoImpl implements CollectItemDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<CourseItem> __insertionAdapterOfCourseItem;

    public CollectItemDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // The insert SQL and binding live in CourseItemInsertionAdapter, whose static read also
        // maps rows for both finders, so schema changes go there.
        this.__insertionAdapterOfCourseItem = new CourseItemInsertionAdapter(__db);
    }

    @Override
    public void insertAll(List<CourseItem> items) {
        __db.assertNotMainThread();
        // If any item fails, setTransactionSuccessful is skipped and endTransaction rolls the
        // whole list back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfCourseItem.insert(items);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public CourseItem find(int courseId, int userId, int libraryId, int itemId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM course_item WHERE courseId = ? AND userId = ? AND libraryId = ? AND itemId = ?", 4);
        _statement.bindLong(1, courseId);
        _statement.bindLong(2, userId);
        _statement.bindLong(3, libraryId);
        _statement.bindLong(4, itemId);
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Only the first row is read. A record whose collected flag is off is still returned,
            // so callers must check the flag themselves.
            return _cursor.moveToFirst() ? CourseItemInsertionAdapter.read(_cursor) : null;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<CourseItem> findByCourse(int courseId, int userId) {
        // Unlike find, this leaves out rows whose collected is not 1. There is no ORDER BY, so the
        // row order is whatever SQLite returns.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM course_item WHERE courseId = ? AND userId = ? AND collected = 1", 2);
        _statement.bindLong(1, courseId);
        _statement.bindLong(2, userId);
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // An empty result gives an empty list, not null.
            final List<CourseItem> _result = new ArrayList<CourseItem>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                _result.add(CourseItemInsertionAdapter.read(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
