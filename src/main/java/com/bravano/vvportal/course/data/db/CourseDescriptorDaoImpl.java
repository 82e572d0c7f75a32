/*
 * Stores and loads course_descriptor rows with Room. insert upserts one descriptor inside a
 * transaction. find maps the matching row back field by field, or returns null when no row
 * matches. Both calls assert they run off the main thread.
 */
package com.bravano.vvportal.course.data.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravano.vvportal.course.db.CourseDescriptor;

/**
 * Room DAO over course_descriptor rows, keyed by (id, libraryId).
 */
public final class CourseDescriptorDaoImpl implements CourseDescriptorDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<CourseDescriptor> __insertionAdapterOfCourseDescriptor;

    public CourseDescriptorDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCourseDescriptor = new EntityInsertionAdapter<CourseDescriptor>(__db) {

            @Override
            public String createQuery() {
                // INSERT OR REPLACE overwrites the existing row with the same key, so saving a
                // descriptor again replaces all ten columns.
                return "INSERT OR REPLACE INTO `course_descriptor`(`id`,`libraryId`,`identifier`,`companyIdentifier`,`version`,`baseUrl`,`detailPath`,`keyPrefix`,`frontName`,`backName`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CourseDescriptor value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.libraryId);
                // The eight text fields follow id and libraryId in column order. Index i binds to
                // placeholder i + 3, so identifier (i = 0) goes to 3 and backName (i = 7) goes to
                // 10. Keep this array in the same order as createQuery.
                String[] texts = {value.identifier, value.companyIdentifier, value.version, value.baseUrl,
                        value.detailPath, value.keyPrefix, value.frontName, value.backName};
                for (int i = 0; i < texts.length; i++) {
                    // bindString does not accept null, so a null text is bound as SQL NULL.
                    if (texts[i] == null) {
                        stmt.bindNull(i + 3);
                    } else {
                        stmt.bindString(i + 3, texts[i]);
                    }
                }
            }
        };
    }

    @Override
    public void insert(CourseDescriptor descriptor) {
        __db.assertNotMainThread();
        // A transaction around a single insert. If insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls it back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfCourseDescriptor.insert(descriptor);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public CourseDescriptor find(int id, int libraryId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM course_descriptor WHERE id = ? AND libraryId = ?", 2);
        _statement.bindLong(1, id);
        _statement.bindLong(2, libraryId);
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // No matching row gives null. If several rows match, only the first is read.
            if (!_cursor.moveToFirst()) {
                return null;
            }
            final CourseDescriptor _result = new CourseDescriptor();
            // Columns are found by name, so the column order of SELECT * does not matter; a
            // missing column throws.
            _result.id = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "id"));
            _result.libraryId = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "libraryId"));
            _result.identifier = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "identifier"));
            _result.companyIdentifier = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "companyIdentifier"));
            _result.version = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "version"));
            _result.baseUrl = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "baseUrl"));
            _result.detailPath = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "detailPath"));
            _result.keyPrefix = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "keyPrefix"));
            _result.frontName = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "frontName"));
            _result.backName = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "backName"));
            return _result;
        } finally {
            // Released in finally so the pooled statement is returned even when mapping throws.
            _cursor.close();
            _statement.release();
        }
    }
}
