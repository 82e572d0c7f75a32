/*
 * Process-wide opener for the course database that counts opens and closes through
 * SchemaDbManager, creating a DbSession whenever an open finds no helper.
 */
package com.bravano.vvportal.database.connection.main;

import android.content.Context;

/**
 * 课程数据库的打开与关闭
 */
public class CourseDbManager extends SchemaDbManager<DbSession> {
    private static final CourseDbManager INSTANCE = new CourseDbManager();

    public static CourseDbManager getInstance() {
        return INSTANCE;
    }

    @Override
    protected DbSession create(Context context) {
        return new DbSession(context);
    }
}
