/*
 * Implements CardItemDao with hand-written Room code. insertAll writes rows through an INSERT OR
 * REPLACE adapter inside one transaction. Both finders share query, which binds two int arguments
 * and maps each cursor row to a CourseCardItem by column name. For the favourite lookup it also
 * attaches a CourseItemRef built from the joined cardId. Every call asserts it is off the main
 * thread, and the cursor and pooled statement are released in finally.
 */
package com.bravano.vvportal.course.data.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravano.vvportal.course.db.CourseCardItem;
import com.bravano.vvportal.course.db.CourseItemRef;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO over course_card_item rows, keyed by (libraryId, itemId).
 */
public final class CardItemDaoImpl implements CardItemDao {
    private final RoomDatabase __db;

    /**
     * Built once in the constructor and reused by every insertAll call.
     */
    private final EntityInsertionAdapter<CourseCardItem> __insertionAdapterOfCourseCardItem;

    public CardItemDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCourseCardItem = new EntityInsertionAdapter<CourseCardItem>(__db) {

            @Override
            public String createQuery() {
                // With INSERT OR REPLACE, a row whose key already exists is deleted and written
                // again, so inserting an item a second time updates all 16 columns.
                return "INSERT OR REPLACE INTO `course_card_item`(`libraryId`,`itemId`,`name`,`identify`,`signIdf`,`position`,`detailName`,`userAudioStatus`,`userAudioDuration`,`userAudioUrl`,`audioStatus`,`audioDuration`,`audioUrl`,`front`,`reverse`,`oss`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CourseCardItem value) {
                // Bind indexes are 1-based and follow the column order in createQuery, so adding a
                // column means changing both together.
                stmt.bindLong(1, value.libraryId);
                stmt.bindLong(2, value.itemId);
                bindString(stmt, 3, value.name);
                bindString(stmt, 4, value.identify);
                bindString(stmt, 5, value.signIdf);
                bindString(stmt, 6, value.position);
                bindString(stmt, 7, value.detailName);
                stmt.bindLong(8, value.userAudioStatus);
                stmt.bindLong(9, value.userAudioDuration);
                bindString(stmt, 10, value.userAudioUrl);
                stmt.bindLong(11, value.audioStatus);
                stmt.bindLong(12, value.audioDuration);
                bindString(stmt, 13, value.audioUrl);
                stmt.bindLong(14, value.front);
                stmt.bindLong(15, value.reverse);
                bindString(stmt, 16, value.oss);
            }
        };
    }

    private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        // bindString does not accept null, so a null string is bound as SQL NULL instead.
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public void insertAll(List<CourseCardItem> items) {
        // Throws when called on the main thread, unless the database was built to allow
        // main-thread queries.
        __db.assertNotMainThread();
        // The whole list goes in one transaction. If any item fails, setTransactionSuccessful is
        // never reached and endTransaction rolls back the whole list.
        __db.beginTransaction();
        try {
            __insertionAdapterOfCourseCardItem.insert(items);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<CourseCardItem> findByCard(int libraryId, int cardId) {
        // cardId is matched against groupId, and items come back in the order of their link rows'
        // _id. An item linked to the card twice is returned twice.
        return query("SELECT c.* FROM course_card_item c INNER JOIN rel_course_item_group r ON c.libraryId = r.libraryId AND c.itemId = r.itemId WHERE r.libraryId = ? AND r.groupId = ? ORDER BY r._id", libraryId, cardId, false);
    }

    @Override
    public List<CourseCardItem> findByCourse(int courseId, int userId) {
        // Returns only rows with collected = 1 for this course and user, ordered by course_item
        // rowid. refCardId carries each favourite's cardId so the item knows which card it belongs
        // to.
        return query("SELECT c.*, f.cardId AS refCardId FROM course_card_item c INNER JOIN course_item f ON c.libraryId = f.libraryId AND c.itemId = f.itemId WHERE f.courseId = ? AND f.userId = ? AND f.collected = 1 ORDER BY f.rowid", courseId, userId, true);
    }

    private List<CourseCardItem> query(String sql, int arg1, int arg2, boolean withRef) {
        // Two placeholders, matching the two bindLong calls; both finder SQL strings contain
        // exactly two.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 2);
        _statement.bindLong(1, arg1);
        _statement.bindLong(2, arg2);
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // The list is sized from getCount up front. An empty result gives an empty list, never
            // null.
            final List<CourseCardItem> _result = new ArrayList<CourseCardItem>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                // Columns are found by name, so the column order of c.* does not matter.
                // getColumnIndexOrThrow throws if a column is missing from the result.
                final CourseCardItem _item = new CourseCardItem(
                        _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "libraryId")),
                        _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "itemId")),
                        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "name")),
                        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "identify")),
                        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "signIdf")),
                        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "position")),
                        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "detailName")),
                        _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "userAudioStatus")),
                        _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "userAudioDuration")),
                        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "userAudioUrl")),
                        _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "audioStatus")),
                        _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "audioDuration")),
                        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "audioUrl")),
                        _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "front")),
                        _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "reverse")),
                        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "oss")));
                if (withRef) {
                    // The ref's groupId comes from refCardId; libraryId and itemId are copied from
                    // the item itself.
                    _item.courseRef = new CourseItemRef(_item.libraryId,
                            _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "refCardId")), _item.itemId);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled statement released on every path, including a
            // throw while mapping.
            _cursor.close();
            _statement.release();
        }
    }
}
