/*
 * Opens vvportal_course.db at version 1 and builds its tables from the course_db.sql asset when
 * the file is first created.
 */
package com.bravano.vvportal.database.connection.main;

import android.content.Context;

/**
 * 课程数据库(课本、单元、课文组、课文)，表见 assets/course_db.sql
 */
public class DbSession extends SchemaHelper {
    DbSession(Context context) {
        super(context, "vvportal_course.db", "course_db.sql");
    }
}
