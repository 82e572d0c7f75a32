/*
 * Implements the favourites DAO on a RoomDatabase. insert passes the list to the shared insertion
 * adapter, and markUncollected runs one reusable UPDATE statement. Both methods refuse to run on
 * the main thread. Each wraps its write in a transaction that commits only if
 * setTransactionSuccessful is reached before endTransaction.
 */
package com.bravano.vvportal.course.db;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

/**
 * Room DAO over course_item rows (courseId, userId, libraryId, itemId) that record a favourite.
 */
public final class CourseItemDaoImpl implements CourseItemDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<CourseItem> __insertionAdapterOfCourseItem;

    private final SharedSQLiteStatement __preparedStmtOfMarkUncollected;

    public CourseItemDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCourseItem = new CourseItemInsertionAdapter(__db);
        // Room builds this statement on demand and reuses it, so each acquire must be paired with
        // a release.
        this.__preparedStmtOfMarkUncollected = new SharedSQLiteStatement(__db) {

            @Override
            public String createQuery() {
                return "UPDATE course_item SET collected = 0 WHERE itemId = ? AND cardId = ?";
            }
        };
    }

    @Override
    public void insert(List<CourseItem> items) {
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
            // The whole batch runs in one transaction, so an exception partway through commits
            // none of it. Rows that conflict are replaced because the adapter's query is INSERT OR
            // REPLACE.
            __insertionAdapterOfCourseItem.insert(items);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void markUncollected(int itemId, int cardId) {
        __db.assertNotMainThread();
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkUncollected.acquire();
        // Parameters bind in query order: index 1 is itemId and index 2 is cardId. Swapping them
        // would match different rows without any error.
        _stmt.bindLong(1, itemId);
        _stmt.bindLong(2, cardId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // The release sits in finally after endTransaction, so the shared statement is
            // returned even when the update throws.
            __preparedStmtOfMarkUncollected.release(_stmt);
        }
    }
}
