/*
 * Keeps one reading position per book, user and lesson in course_card_progress. save writes a
 * CourseCardProgress with INSERT OR REPLACE inside a transaction. find reads it back, or returns
 * null when nothing was saved for that key. Both calls assert they are off the main thread.
 */
package com.bravano.vvportal.course.data.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravano.vvportal.course.db.CourseCardProgress;

/**
 * Room DAO over course_card_progress rows, keyed by (bookId, userId, lessonId).
 */
public final class CourseProgressDaoImpl implements CourseProgressDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<CourseCardProgress> __insertionAdapterOfCourseCardProgress;

    public CourseProgressDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCourseCardProgress = new EntityInsertionAdapter<CourseCardProgress>(__db) {

            @Override
            public String createQuery() {
                // A second save for the same book, user and lesson replaces the first. For
                // example, saving pageIndex 3 and then 5 leaves 5.
                return "INSERT OR REPLACE INTO `course_card_progress`(`bookId`,`userId`,`lessonId`,`pageIndex`,`pageCount`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CourseCardProgress value) {
                // Bind order matches the column list in createQuery; all five ints are bound as
                // longs.
                stmt.bindLong(1, value.bookId);
                stmt.bindLong(2, value.userId);
                stmt.bindLong(3, value.lessonId);
                stmt.bindLong(4, value.pageIndex);
                stmt.bindLong(5, value.pageCount);
            }
        };
    }

    @Override
    public CourseCardProgress find(int bookId, int userId, int lessonId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM course_card_progress WHERE bookId = ? AND userId = ? AND lessonId = ?", 3);
        _statement.bindLong(1, bookId);
        _statement.bindLong(2, userId);
        _statement.bindLong(3, lessonId);
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // No row gives null rather than a zeroed progress, so a caller can tell "never saved"
            // apart from page 0.
            if (!_cursor.moveToFirst()) {
                return null;
            }
            // Each column is read by name and passed in constructor order: bookId, userId,
            // lessonId, pageIndex, pageCount.
            return new CourseCardProgress(
                    _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "bookId")),
                    _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "userId")),
                    _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "lessonId")),
                    _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "pageIndex")),
                    _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "pageCount")));
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void save(CourseCardProgress progress) {
        __db.assertNotMainThread();
        // A single-row write in a transaction; endTransaction rolls it back if insert throws.
        __db.beginTransaction();
        try {
            __insertionAdapterOfCourseCardProgress.insert(progress);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
