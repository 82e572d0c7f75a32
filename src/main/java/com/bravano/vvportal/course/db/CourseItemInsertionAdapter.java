/*
 * Maps CourseItem objects to and from course_item columns. createQuery and bind feed Room's batch
 * insert, and the static read builds an object from whatever row the cursor is on. The column
 * order in the INSERT must match the bind indexes, and the boolean collected is stored as 1 or 0.
 */
package com.bravano.vvportal.course.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Insert-or-replace of course_item rows, shared by the two DAOs that store favourites; read()
 * turns the current cursor row into a CourseItem.
 */
public final class CourseItemInsertionAdapter extends EntityInsertionAdapter<CourseItem> {

    public CourseItemInsertionAdapter(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public String createQuery() {
        return "INSERT OR REPLACE INTO `course_item`(`courseId`,`cardId`,`libraryId`,`itemId`,`userId`,`position`,`collected`) VALUES (?,?,?,?,?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, CourseItem value) {
        // Indexes 1 to 7 follow the column list in createQuery exactly, so adding a column means
        // changing both places together.
        stmt.bindLong(1, value.courseId);
        stmt.bindLong(2, value.cardId);
        stmt.bindLong(3, value.libraryId);
        stmt.bindLong(4, value.itemId);
        stmt.bindLong(5, value.userId);
        stmt.bindLong(6, value.position);
        stmt.bindLong(7, value.collected ? 1 : 0);
    }

    /**
     * read does not move the cursor, so the caller must position it on a row first. Columns are
     * found by name, so a missing column throws instead of reading the wrong value.
     */
    public static CourseItem read(Cursor _cursor) {
        final CourseItem _item = new CourseItem();
        _item.courseId = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "courseId"));
        _item.cardId = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "cardId"));
        _item.libraryId = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "libraryId"));
        _item.itemId = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "itemId"));
        _item.userId = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "userId"));
        _item.position = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "position"));
        // Any non-zero value reads as true, which matches the 1 that bind writes for a collected
        // item.
        _item.collected = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "collected")) != 0;
        return _item;
    }
}
