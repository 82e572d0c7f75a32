/*
 * Shares one helper among callers by counting opens. The first openDatabase creates the helper
 * from the application instance, and the close that brings the count back to zero closes it and
 * drops it, so a later open builds a new one.
 */
package com.bravano.vvportal.database.connection.main;

import android.content.Context;

import com.bravano.vvportal.VVPApplication;

/**
 * 计数打开：每次 openDatabase 须对应一次 closeDatabase，最后一次关闭时关掉数据库
 */
public abstract class SchemaDbManager<T extends SchemaHelper> {
    private T helper;
    private int openCount;

    protected abstract T create(Context context);

    public synchronized T openDatabase() {
        if (helper == null) {
            helper = create(VVPApplication.instance);
        }
        openCount++;
        return helper;
    }

    public synchronized void closeDatabase() {
        // A close while the count is already zero is ignored instead of pushing the count below
        // zero.
        if (openCount > 0 && --openCount == 0) {
            helper.close();
            helper = null;
        }
    }
}
