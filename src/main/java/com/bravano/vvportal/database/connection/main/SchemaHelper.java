/*
 * Opens a named SQLite file at version 1 and, only when SQLiteOpenHelper creates the file, replays
 * a schema script from the assets. The script is read line by line: lines are collected until one
 * ends with a semicolon, and the collected text then runs as one statement. onUpgrade does
 * nothing, since the version is fixed at 1.
 */
package com.bravano.vvportal.database.connection.main;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 打开一个 SQLite 数据库；首次创建时执行 assets 中的建表文件(语句以 ; 结束，-- 开头的行是注释)
 */
public class SchemaHelper extends SQLiteOpenHelper {
    private final Context context;
    private final String schemaAsset;

    SchemaHelper(Context context, String name, String schemaAsset) {
        super(context, name, null, 1);
        this.context = context;
        this.schemaAsset = schemaAsset;
    }

    /**
     * The first call opens the file, and onCreate runs at that point if the file is new.
     */
    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(schemaAsset), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Only lines that begin exactly with -- are skipped; an indented comment, or one
                // after a statement on the same line, stays in the SQL.
                if (line.startsWith("--")) {
                    continue;
                }
                sql.append(line).append('\n');
                // A statement may span several lines: "CREATE TABLE x (", "a INT", ");" runs once
                // the third line is read. Any text after the last semicolon is never run.
                if (line.trim().endsWith(";")) {
                    db.execSQL(sql.toString());
                    sql.setLength(0);
                }
            }
        } catch (IOException e) {
            // Throwing from onCreate stops creation inside SQLiteOpenHelper's transaction, so the
            // file is not marked as created at version 1.
            throw new SQLException("cannot read " + schemaAsset, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
