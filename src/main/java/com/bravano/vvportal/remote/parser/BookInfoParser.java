/*
 * Writes the book row and the TABLES arrays in one transaction, so a failure anywhere rolls back
 * every row. The event is posted on every path, and any exception is logged rather than thrown.
 */
package com.bravano.vvportal.remote.parser;

import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.database.connection.main.CourseDbManager;
import com.bravano.vvportal.event.BookInfoEvent;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.network.AppDao;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书籍信息应答：存入课程库后发出 BookInfoEvent（失败时 book 为 null）
 */
public final class BookInfoParser {

    /**
     * Pairs of response array key and target table, inserted in this order after the book row.
     */
    private static final String[][] TABLES = {{"units", "unit"}, {"groups", "lesson_group"}, {"lessons", "lesson"}};

    public static void handle(String response) {
        JSONObject book = null;
        try {
            JSONObject data = AppDao.parseData(response);
            try {
                SQLiteDatabase db = CourseDbManager.getInstance().openDatabase().getDatabase();
                db.beginTransaction();
                try {
                    AppDao.insert(db, "book", data.getJSONObject("book"));
                    for (String[] t : TABLES) {
                        JSONArray rows = data.getJSONArray(t[0]);
                        for (int i = 0; i < rows.length(); i++) {
                            AppDao.insert(db, t[1], rows.getJSONObject(i));
                        }
                    }
                    // Reached only if every insert succeeded; otherwise endTransaction rolls back.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // Set only after commit, so a failed parse or write posts the event with null.
                book = data.getJSONObject("book");
            } finally {
                CourseDbManager.getInstance().closeDatabase();
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        }
        EventBus.getDefault().post(new BookInfoEvent(book));
    }
}
