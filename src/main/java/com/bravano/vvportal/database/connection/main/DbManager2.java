package com.bravano.vvportal.database.connection.main;

import android.content.Context;

/**
 * 课程数据库的打开与关闭
 */
public class DbManager2 extends SchemaDbManager<DbSession> {
    private static final DbManager2 INSTANCE = new DbManager2();

    public static DbManager2 getInstance() {
        return INSTANCE;
    }

    @Override
    protected DbSession create(Context context) {
        return new DbSession(context);
    }
}
