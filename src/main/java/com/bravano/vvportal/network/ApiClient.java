/*
 * Every request funnels into execute. The parameter map, plus the current user's uid, is
 * form-encoded, posted, and a non-200 status becomes an IOException. Callback methods pass through
 * call, and single wraps the same work lazily. sendStatistic targets the statistics base and
 * swallows IO failures. The only shared state read is VVPApplication.instance.user, which decides
 * whether uid is sent.
 */
package com.bravano.vvportal.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.config.ServerUrls;
import com.bravano.vvportal.database.connection.main.DbConnection;
import com.bravano.vvportal.database.connection.main.DbManager;

import io.reactivex.Single;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 服务器接口。回调式请求在调用者的线程上同步执行；返回 Single 的请求在订阅者指定的线程上执行。
 * 每个请求以表单 POST 发送，应答为 (正文, 应答头)。
 */
public final class ApiClient {

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) VVPApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // False when no ConnectivityManager is available or there is no active, connected network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void requestMember(String action, ApiCallback callback) {
        call(ServerUrls.getApiBase() + "/member", params("action", action), callback);
    }

    public static void requestToken(String sign, String nonce, String method, ApiCallback callback) {
        call(ServerUrls.getApiBase() + "/token", params("sign", sign, "nonce", nonce, "method", method), callback);
    }

    public static void fetchAppInfo(String uuid, ApiCallback callback) {
        call(ServerUrls.getApiBase() + "/appinfo", params("uuid", uuid), callback);
    }

    public static void requestBookInfo(boolean preview, int companyId, String companyIdentifier, String bookIdentifier,
                                       int bookId, String version, ApiCallback callback) {
        // Booleans go out as "1"/"0" and ints as decimal text. A null identifier or version is
        // left out of the body.
        call(ServerUrls.getApiBase() + "/bookinfo", params("preview", preview ? "1" : "0",
                "company_id", String.valueOf(companyId), "company_identifier", companyIdentifier,
                "book_identifier", bookIdentifier, "book_id", String.valueOf(bookId), "version", version), callback);
    }

    public static void getShareUrl(boolean isPic, int unitId, int lessonId, int type, String path, int contentId,
                                   int companyId, String title, String tag, ApiCallback callback) {
        // The caller's callback is wrapped, so a successful response is saved before anything is
        // reported.
        call(ServerUrls.getApiBase() + "/share", params("is_pic", isPic ? "1" : "0", "unit_id", String.valueOf(unitId),
                "lesson_id", String.valueOf(lessonId), "type", String.valueOf(type), "path", path,
                "content_id", String.valueOf(contentId), "company_id", String.valueOf(companyId),
                "title", title, "tag", tag), new ApiCallback() {
            // 应答的资源存库后，交给调用者的是资源名（AppInitHelper.loadResourcePathAsync 按名取路径）
            @Override
            public void onSuccess(String response, Map<String, String> headers) {
                String name;
                // The open is matched by the close in finally, so the connection is released
                // whether parsing succeeds or fails.
                DbConnection conn = DbManager.getInstance().openDatabase();
                try {
                    name = AppDao.saveResourcePath(conn, response);
                } catch (JSONException e) {
                    // A response that fails parsing, or has a result code other than 1, is
                    // reported as a failure and onSuccess is skipped.
                    callback.onFailure(e);
                    return;
                } finally {
                    DbManager.getInstance().closeDatabase();
                }
                // Called after the database is closed, and an exception thrown by the callback is
                // not turned into onFailure.
                callback.onSuccess(name, headers);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    // 取消收藏：courseId 课程，itemId 卡片项目
    public static Single<Pair<String, Map<String, String>>> deleteCollect(int courseId, int itemId) {
        return single(ServerUrls.getApiBase() + "/exam_info", params("course_id", String.valueOf(courseId),
                "item_id", String.valueOf(itemId)));
    }

    // 保存收藏，应答为该课程的收藏记录
    public static Single<Pair<String, Map<String, String>>> saveCollect(int courseId, int libraryId, int itemId, int cardId) {
        return single(ServerUrls.getApiBase() + "/course_items", params("course_id", String.valueOf(courseId),
                "library_id", String.valueOf(libraryId), "item_id", String.valueOf(itemId),
                "card_id", String.valueOf(cardId)));
    }

    /**
     * Runs synchronously on the calling thread. An IOException is only printed, so callers never
     * see it, while runtime exceptions still propagate.
     */
    public static void sendStatistic(String name, Map<String, String> params) {
        try {
            execute(ServerUrls.getStatBase() + "/" + name, params);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the arguments as key, value pairs. A trailing key without a value is ignored, and a
     * null value drops its pair, so params("a","1","b",null,"c") gives {a=1}. LinkedHashMap keeps
     * argument order in the encoded body. The map is mutable, which execute needs in order to add
     * uid.
     */
    public static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                map.put(keyValues[i], keyValues[i + 1]);
            }
        }
        return map;
    }

    public static Single<Pair<String, Map<String, String>>> single(String url, Map<String, String> params) {
        // Lazy: execute runs on each subscription, on whatever scheduler the subscriber chooses,
        // and an IOException arrives as onError.
        return Single.fromCallable(() -> execute(url, params));
    }

    /**
     * Only IOException, which includes a malformed URL, goes to onFailure. Runtime exceptions
     * propagate, and onSuccess runs outside the try, so its own exceptions reach the caller.
     */
    private static void call(String url, Map<String, String> params, ApiCallback callback) {
        Pair<String, Map<String, String>> pair;
        try {
            pair = execute(url, params);
        } catch (IOException e) {
            callback.onFailure(e);
            return;
        }
        callback.onSuccess(pair.first, pair.second);
    }

    /**
     * Mutates params: uid is put into the caller's map, replacing any uid already there.
     */
    public static Pair<String, Map<String, String>> execute(String url, Map<String, String> params) throws IOException {
        // The null checks let requests run before the application or a user exists; in that case
        // no uid is sent.
        if (VVPApplication.instance != null && VVPApplication.instance.user != null) {
            params.put("uid", String.valueOf(VVPApplication.instance.user.id));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // A slow connect fails after 10 s and a stalled read after 20 s, both as
            // SocketTimeoutException, which is an IOException.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream os = conn.getOutputStream()) {
                // Encoded as UTF-8 to match the charset in the Content-Type header.
                os.write(encode(params).getBytes("UTF-8"));
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + url);
            }
            Map<String, String> headers = new HashMap<>();
            // HttpURLConnection reports the status line under a null key, which is skipped. Only
            // the first value of each header is kept.
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                if (e.getKey() != null && !e.getValue().isEmpty()) {
                    headers.put(e.getKey(), e.getValue().get(0));
                }
            }
            // The body is always decoded as UTF-8, whatever charset the server declares.
            return new Pair<>(new String(readAll(conn.getInputStream()), "UTF-8"), headers);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Closes the given stream even on failure, so callers must not reuse it. The whole content is
     * buffered in memory.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            return os.toByteArray();
        }
    }

    private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            // URLEncoder turns a space into + and & into %26, so {q="a b"} encodes as "q=a+b".
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
