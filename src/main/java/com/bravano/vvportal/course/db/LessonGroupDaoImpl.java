/*
 * Persists CourseCardRef rows in rel_course_lesson_group and reads them back by book and lesson
 * id, all through the RoomDatabase given to the constructor. The constructor builds an insert
 * adapter and a shared delete statement once. saveAll and deleteByBookAndLesson each write in
 * their own transaction, while findByBookAndLesson maps each cursor row to a new CourseCardRef.
 * Every method rejects calls made on the main thread.
 */
package com.bravano.vvportal.course.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class LessonGroupDaoImpl implements LessonGroupDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<CourseCardRef> __insertionAdapterOfCourseCardRef;

    private final SharedSQLiteStatement __preparedStmtOfDeleteByBookAndLesson;

    public LessonGroupDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCourseCardRef = new EntityInsertionAdapter<CourseCardRef>(__db) {

            @Override
            public String createQuery() {
                // A zero id is bound as NULL through nullif, and any other id is bound as given.
                // The bind order below must follow the column list: id, bookId, lessonId, groupId,
                // libraryId.
                return "INSERT OR REPLACE INTO `rel_course_lesson_group`(`_id`,`bookId`,`lessonId`,`groupId`,`libraryId`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CourseCardRef value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.bookId);
                stmt.bindLong(3, value.lessonId);
                stmt.bindLong(4, value.groupId);
                stmt.bindLong(5, value.libraryId);
            }
        };
        this.__preparedStmtOfDeleteByBookAndLesson = new SharedSQLiteStatement(__db) {

            @Override
            public String createQuery() {
                return "DELETE FROM rel_course_lesson_group WHERE bookId = ? AND lessonId = ?";
            }
        };
    }

    @Override
    public List<CourseCardRef> findByBookAndLesson(int bookId, int lessonId) {
        // The query comes from Room's pool, sized for two arguments, and goes back to it through
        // release in finally.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM rel_course_lesson_group WHERE bookId = ? AND lessonId = ?", 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, bookId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, lessonId);
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Column indexes are looked up once before the loop. A missing column throws instead
            // of yielding -1.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
            final int _cursorIndexOfLessonId = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfLibraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "libraryId");
            // The list is presized to the row count. No matching rows yields an empty list, never
            // null.
            final List<CourseCardRef> _result = new ArrayList<CourseCardRef>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final CourseCardRef _item;
                final int _tmpBookId;
                _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
                final int _tmpLessonId;
                _tmpLessonId = _cursor.getInt(_cursorIndexOfLessonId);
                final int _tmpGroupId;
                _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
                final int _tmpLibraryId;
                _tmpLibraryId = _cursor.getInt(_cursorIndexOfLibraryId);
                // The constructor takes only the four reference ids, so _id is read separately and
                // assigned to the field after construction.
                _item = new CourseCardRef(_tmpBookId,_tmpLessonId,_tmpGroupId,_tmpLibraryId);
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.id = _tmpId;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void saveAll(CourseCardRef... refs) {
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
            // The varargs arrive as one array. An exception midway leaves the transaction
            // unmarked, so endTransaction rolls back every ref inserted so far; a failure on the
            // third of five keeps none.
            __insertionAdapterOfCourseCardRef.insert(refs);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteByBookAndLesson(int bookId, int lessonId) {
        __db.assertNotMainThread();
        // The statement is acquired from the shared statement and released in finally, after
        // endTransaction, so the next call can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByBookAndLesson.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, bookId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, lessonId);
        __db.beginTransaction();
        try {
            // Removes every row for this book and lesson pair, whatever its group or library. The
            // returned row count is ignored.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByBookAndLesson.release(_stmt);
        }
    }
}
