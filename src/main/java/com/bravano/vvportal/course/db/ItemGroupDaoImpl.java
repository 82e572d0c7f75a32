/*
 * Stores CourseItemRef rows in rel_course_item_group through one RoomDatabase. The constructor
 * prepares an insert adapter and a reusable delete statement once. Each method rejects main-thread
 * calls and runs its write inside its own transaction. A failure inside that transaction skips
 * setTransactionSuccessful, so endTransaction rolls the whole write back.
 */
package com.bravano.vvportal.course.db;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

public final class ItemGroupDaoImpl implements ItemGroupDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<CourseItemRef> __insertionAdapterOfCourseItemRef;

    private final SharedSQLiteStatement __preparedStmtOfDeleteByGroupAndLibrary;

    public ItemGroupDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCourseItemRef = new EntityInsertionAdapter<CourseItemRef>(__db) {

            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL and passes any other id through, for example 0
                // becomes NULL and 7 stays 7. OR REPLACE deletes any existing row that clashes on
                // a unique or primary key before inserting.
                return "INSERT OR REPLACE INTO `rel_course_item_group`(`_id`,`libraryId`,`groupId`,`itemId`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CourseItemRef value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.libraryId);
                stmt.bindLong(3, value.groupId);
                stmt.bindLong(4, value.itemId);
            }
        };
        this.__preparedStmtOfDeleteByGroupAndLibrary = new SharedSQLiteStatement(__db) {

            @Override
            public String createQuery() {
                return "DELETE FROM rel_course_item_group WHERE groupId = ? AND libraryId = ?";
            }
        };
    }

    @Override
    public void deleteByGroupAndLibrary(int groupId, int libraryId) {
        __db.assertNotMainThread();
        // The statement is shared across calls, so it is acquired for this call and released in
        // finally even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByGroupAndLibrary.acquire();
        // Placeholder 1 is groupId and placeholder 2 is libraryId, matching the order of the WHERE
        // clause.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, groupId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, libraryId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByGroupAndLibrary.release(_stmt);
        }
    }

    @Override
    public void insertAll(List<CourseItemRef> items) {
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
            // An empty list inserts nothing, and the transaction commits with no change.
            __insertionAdapterOfCourseItemRef.insert(items);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
