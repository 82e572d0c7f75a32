/*
 * Reads and writes LessonRecord rows in course_lesson_record through the RoomDatabase passed to
 * the constructor. save inserts or replaces records in one transaction. findRecord returns the row
 * for a course and user pair, or null when none exists. Both methods reject calls made on the main
 * thread.
 */
package com.bravano.vvportal.course.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class LessonRecordDaoImpl implements LessonRecordDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<LessonRecord> __insertionAdapterOfLessonRecord;

    public LessonRecordDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLessonRecord = new EntityInsertionAdapter<LessonRecord>(__db) {

            @Override
            public String createQuery() {
                // Unlike the reference tables, no column goes through nullif here, so all five
                // values are written exactly as bound. OR REPLACE removes any existing row that
                // clashes on a unique or primary key.
                return "INSERT OR REPLACE INTO `course_lesson_record`(`courseId`,`userId`,`unitIndex`,`pageIndex`,`lessonId`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LessonRecord value) {
                stmt.bindLong(1, value.courseId);
                stmt.bindLong(2, value.userId);
                stmt.bindLong(3, value.unitIndex);
                stmt.bindLong(4, value.pageIndex);
                stmt.bindLong(5, value.lessonId);
            }
        };
    }

    @Override
    public LessonRecord findRecord(int courseId, int userId) {
        // Two placeholders are bound below in order: courseId first, userId second.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM course_lesson_record WHERE courseId = ? AND  userId = ?", 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, courseId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, userId);
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Column indexes are resolved once by name and throw if a column is absent from the
            // result.
            final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfUnitIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "unitIndex");
            final int _cursorIndexOfPageIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "pageIndex");
            final int _cursorIndexOfLessonId = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonId");
            final LessonRecord _result;
            // Only the first row is read, and any further matching rows are ignored. An empty
            // result gives null, so callers must check for it.
            if(_cursor.moveToFirst()) {
                final int _tmpCourseId;
                _tmpCourseId = _cursor.getInt(_cursorIndexOfCourseId);
                final int _tmpUserId;
                _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
                final int _tmpUnitIndex;
                _tmpUnitIndex = _cursor.getInt(_cursorIndexOfUnitIndex);
                final int _tmpPageIndex;
                _tmpPageIndex = _cursor.getInt(_cursorIndexOfPageIndex);
                final int _tmpLessonId;
                _tmpLessonId = _cursor.getInt(_cursorIndexOfLessonId);
                _result = new LessonRecord(_tmpCourseId,_tmpUserId,_tmpUnitIndex,_tmpPageIndex,_tmpLessonId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void save(LessonRecord... records) {
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
            // All records go in one transaction. If any insert throws, setTransactionSuccessful is
            // skipped and endTransaction discards the whole batch.
            __insertionAdapterOfLessonRecord.insert(records);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
