/*
 * Process-wide opener for the main database that counts opens and closes, creating a new
 * DbConnection whenever an open finds no helper.
 */
package com.bravano.vvportal.database.connection.main;

import android.content.Context;

/**
 * 主数据库的打开与关闭
 */
public class DbManager extends SchemaDbManager<DbConnection> {
    private static final DbManager INSTANCE = new DbManager();

    public static DbManager getInstance() {
        return INSTANCE;
    }

    @Override
    protected DbConnection create(Context context) {
        return new DbConnection(context);
    }
}
