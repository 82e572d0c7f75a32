/*
 * Opens vvportal_main.db at version 1 and creates its tables from the main_db.sql asset when the
 * file is first created.
 */
package com.bravano.vvportal.database.connection.main;

import android.content.Context;

/**
 * 主数据库(用户、token、应用信息、资源路径)，表见 assets/main_db.sql
 */
public class DbConnection extends SchemaHelper {
    DbConnection(Context context) {
        super(context, "vvportal_main.db", "main_db.sql");
    }
}
