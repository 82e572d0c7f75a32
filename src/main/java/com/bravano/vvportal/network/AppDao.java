/*
 * Gates responses through parseData, which accepts only code 1 and returns data. JSON objects are
 * then written straight into tables through insert, each key naming a column. saveToken checks the
 * code itself and returns it instead of throwing. toCourseItem builds the CourseItem records for
 * both collection parsers.
 */
package com.bravano.vvportal.network;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.bravano.vvportal.course.db.CourseCardItem;
import com.bravano.vvportal.course.db.CourseDescriptor;
import com.bravano.vvportal.course.db.CourseItem;
import com.bravano.vvportal.database.connection.main.DbConnection;
import com.bravano.vvportal.database.dao.main.UserRepository;
import com.bravano.vvportal.model.MemberInfo;
import com.bravano.vvportal.settings.SettingsStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器应答（{"code":1,"data":...}）并存入数据库。应答对象的键即表的列名。
 */
public final class AppDao {

    /**
     * Built here only with true; failures surface as JSONException instead.
     */
    public static final class Result {
        private final boolean success;

        Result(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    public static int parseResultCode(Pair<String, Map<String, String>> pair) throws JSONException {
        // optInt yields 0 when code is missing or not numeric, and a body that is not a JSON
        // object throws.
        return new JSONObject(pair.first).optInt("code");
    }

    // 结果码不为 1 时抛出 JSONException
    public static JSONObject parseData(String response) throws JSONException {
        JSONObject answer = new JSONObject(response);
        if (answer.optInt("code") != 1) {
            throw new JSONException("result code " + answer.optInt("code"));
        }
        // Throws when data is missing or is not an object.
        return answer.getJSONObject("data");
    }

    public static JSONObject parseData(Pair<String, Map<String, String>> pair) throws JSONException {
        // Headers are not consulted.
        return parseData(pair.first);
    }

    // 保存收藏的应答 -> 该用户在课程 courseId 的收藏记录
    public static List<CourseItem> parseCourseItems(Pair<String, Map<String, String>> pair, CourseCardItem item,
                                                    CourseDescriptor card, int courseId, int userId) throws JSONException {
        // Maps the same way as ResponseParser.parseCollectItems, but takes the user id as an
        // argument.
        JSONArray array = parseData(pair).getJSONArray("items");
        List<CourseItem> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toCourseItem(array.getJSONObject(i), courseId, userId));
        }
        return list;
    }

    /**
     * courseId and userId come from the arguments, not the JSON. A missing card_id, library_id,
     * item_id or position throws, and collected is always true.
     */
    public static CourseItem toCourseItem(JSONObject o, int courseId, int userId) throws JSONException {
        CourseItem ci = new CourseItem();
        ci.courseId = courseId;
        ci.cardId = o.getInt("card_id");
        ci.libraryId = o.getInt("library_id");
        ci.itemId = o.getInt("item_id");
        ci.userId = userId;
        ci.position = o.getInt("position");
        ci.collected = true;
        return ci;
    }

    // 应用信息存入 app_info，并记下同步时间
    public static Result saveAppInfo(DbConnection conn, String result, Map<String, String> headers) throws JSONException {
        JSONObject data = parseData(result);
        JSONArray infos = data.getJSONArray("infos");
        for (int i = 0; i < infos.length(); i++) {
            insert(conn.getDatabase(), "app_info", infos.getJSONObject(i));
        }
        // Written after the loop, so the sync time only advances once every row is inserted.
        SettingsStore.setLastSyncTime(data.getLong("time"));
        return new Result(true);
    }

    public static MemberInfo loadMember(DbConnection conn, String result, Map<String, String> headers) throws JSONException {
        JSONObject member = parseData(result).getJSONObject("member");
        insert(conn.getDatabase(), "member", member);
        // The stored member's kind indexes the array from loadMembers, so kind must be a valid
        // index there.
        return UserRepository.getInstance().loadMembers(conn)[member.getInt("kind")];
    }

    public static int saveToken(DbConnection conn, Map<String, String> headers, String result, String nonce, String sign,
                                String method) throws JSONException {
        JSONObject answer = new JSONObject(result);
        // A code other than 1 stores nothing and is returned for the caller to handle.
        if (answer.optInt("code") == 1) {
            JSONObject data = answer.getJSONObject("data");
            // Every save writes id 1, with the server time stored as updated.
            insert(conn.getDatabase(), "app_token", new JSONObject().put("id", 1).put("token", data.getString("token"))
                    .put("nonce", nonce).put("sign", sign).put("method", method).put("updated", data.getLong("time")));
        }
        return answer.optInt("code");
    }

    // 分享应答的资源存入 resource_path，返回资源名
    public static String saveResourcePath(DbConnection conn, String response) throws JSONException {
        JSONObject data = parseData(response);
        // The whole data object becomes the row, so each of its keys must be a resource_path
        // column.
        insert(conn.getDatabase(), "resource_path", data);
        return data.getString("name");
    }

    public static String getResourcePath(DbConnection conn, String resName) {
        try (Cursor c = conn.getDatabase().rawQuery("SELECT path FROM resource_path WHERE name = ?", new String[]{resName})) {
            // Null when no row matches; with several matches, the first row returned wins.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    // 一行写入（替换同键行），对象的键即列名
    public static void insert(SQLiteDatabase db, String table, JSONObject row) throws JSONException {
        ContentValues values = new ContentValues();
        for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Every value is stored as text: 3 becomes "3", JSON null becomes "null", and a nested
            // object becomes its JSON text.
            values.put(key, String.valueOf(row.get(key)));
        }
        // A row that clashes on a unique key is deleted and replaced by this one.
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
