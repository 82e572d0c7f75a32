/*
 * Looks up the company id and book identifier of one book in the course database and packs them,
 * together with the book id, into a StudyRecord.
 */
package com.bravano.vvportal.database.dao.main;

import android.database.Cursor;

import com.bravano.vvportal.database.connection.main.DbConnection;
import com.bravano.vvportal.database.connection.main.DbSession;
import com.bravano.vvportal.entity.StudyRecord;

/**
 * 学习统计记录：课本取自课程库
 */
public class StudyRecordLoader {
    private static final StudyRecordLoader INSTANCE = new StudyRecordLoader();

    public static StudyRecordLoader getInstance() {
        return INSTANCE;
    }

    /**
     * 课本不存在时返回 null
     */
    public StudyRecord loadStudyRecord(DbConnection connection, DbSession session, int bookId) {
        StudyRecord record = null;
        // Only the first matching row is read; record stays null when the book is absent, and the
        // cursor is closed in either case.
        try (Cursor c = session.getDatabase().rawQuery("SELECT companyId, bookIdentifier FROM book WHERE bookId = ?",
                new String[]{String.valueOf(bookId)})) {
            if (c.moveToFirst()) {
                record = new StudyRecord();
                record.bookId = bookId;
                record.companyId = c.getInt(0);
                record.bookIdentifier = c.getString(1);
            }
        }
        return record;
    }
}
