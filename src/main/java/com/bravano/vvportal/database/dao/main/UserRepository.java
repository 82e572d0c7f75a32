/*
 * Reads the logged-in member and the guest account from the main database's member table into a
 * two-slot array indexed by kind.
 */
package com.bravano.vvportal.database.dao.main;

import android.database.Cursor;

import com.bravano.vvportal.database.connection.main.DbConnection;
import com.bravano.vvportal.model.MemberInfo;

/**
 * 主库中的用户
 */
public class UserRepository {
    private static final UserRepository INSTANCE = new UserRepository();

    public static UserRepository getInstance() {
        return INSTANCE;
    }

    /**
     * [0] 登录的会员(kind 0)，[1] 游客账号(kind 1)，没有的为 null
     */
    public MemberInfo[] loadMembers(DbConnection connection) {
        MemberInfo[] members = new MemberInfo[2];
        try (Cursor c = connection.getDatabase().rawQuery("SELECT kind, id, name FROM member WHERE kind IN (0, 1)", null)) {
            while (c.moveToNext()) {
                // kind picks the slot directly, and the IN (0, 1) filter keeps it in range; if two
                // rows share a kind, the one read last wins.
                members[c.getInt(0)] = new MemberInfo(c.getInt(1), c.getString(2));
            }
        }
        return members;
    }
}
