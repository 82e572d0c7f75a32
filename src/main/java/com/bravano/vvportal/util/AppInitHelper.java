/*
 * Runs startup work that fetches a member record, an app token and app info from the server, saves
 * the results through AppDao, and reports each outcome. Each entry point hands work to
 * VVPApplication.instance.executor. A remote callback then queues a second executor task. That
 * task opens the database, saves the response, closes the database in finally and sends a local
 * broadcast. The broadcast action is a fixed prefix plus the caller tag, so each caller listens
 * only for its own suffix. Resource lookups instead post a FileUrlEvent or ErrorEvent on the
 * default EventBus, and member loads write the shared user and backupMember fields of
 * VVPApplication.instance.
 */
package com.bravano.vvportal.util;

import android.content.Intent;
import android.text.TextUtils;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dao.main.UserRepository;
import com.bravano.vvportal.database.connection.main.DbConnection;
import com.bravano.vvportal.database.connection.main.DbManager;
import com.bravano.vvportal.model.MemberInfo;
import com.bravano.vvportal.network.ApiCallback;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.network.AppDao;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.settings.SettingsStore;
import com.bravano.vvportal.event.ErrorEvent;
import com.bravano.vvportal.event.FileUrlEvent;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.tools.DigestUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

public final class AppInitHelper {

    // ── 入口方法 ──

    public static int normalizeMode(int mode, int type) {
        // Returns 5 only when DeviceModeChecker accepts the mode and type is 0. Every other
        // combination returns mode unchanged; for example, type 1 always gives back the mode
        // passed in.
        if (DeviceModeChecker.isSupportedMode(mode) && type == 0) {
            return 5;
        }
        return mode;
    }

    public static void loadResourcePathAsync(String resName) {
        // Runs the database lookup off the calling thread. The result arrives later as an EventBus
        // event, not as a return value.
        VVPApplication.instance.executor.execute(() -> postResourcePath(resName));
    }

    public static void initAppToken(String tokenMethod, long appId, String callerTag) {
        // Each source string joins the package name, a random UUID and the current millis, so
        // every call yields fresh values. The sign source also appends a constant suffix.
        String originNonce = VVPApplication.instance.getPackageName() + java.util.UUID.randomUUID().toString() + System.currentTimeMillis();
        String originSign = VVPApplication.instance.getPackageName() + java.util.UUID.randomUUID().toString() + System.currentTimeMillis() + "APP_KEY_PLACEHOLDER";
        // Both strings are digested before they are sent. The same digests travel on to
        // updateAppToken and are stored with the token.
        String nonce = DigestUtil.digest(originNonce);
        String sign = DigestUtil.digest(originSign);
        // The request is queued only when callerTag and tokenMethod are both non-null. Otherwise
        // the digests are discarded and no broadcast of any kind is sent.
        if (callerTag != null && tokenMethod != null) initTokenAsync(tokenMethod, nonce, sign, String.valueOf(appId), callerTag);
    }

    public static void checkAppInfo(String uuid, String callerTag) {
        // Without connectivity, the fail broadcast goes out at once and nothing is queued on the
        // executor.
        if (!ApiClient.isNetworkAvailable()) {
            broadcastAppInfoFail(callerTag);
            return;
        }
        // The stored sync time is compared with the current time in seconds. For example, with
        // last 1000 and now 4000 the gap is 3000, which is under 3600, so the fail broadcast is
        // sent and no request is made. At now 4600 the gap is 3600 and the fetch proceeds.
        long lastTime = SettingsStore.getLastSyncTime();
        long currTime = System.currentTimeMillis() / 1000L;
        if (currTime - lastTime < 3600L) {
            broadcastAppInfoFail(callerTag);
            return;
        }
        fetchAppInfoAsync(uuid, callerTag);
    }

    // ── 异步提交/保存方法 ──

    private static void initTokenAsync(String tokenMethod, String nonce, String sign, String appId, String callerTag) {
        // Moves the network call onto the executor so the caller never blocks.
        VVPApplication.instance.executor.execute(() -> requestTokenRemote(sign, nonce, tokenMethod, appId, callerTag));
    }

    private static void saveAppInfoAsync(String result, String callerTag, Map<String, String> headers) {
        VVPApplication.instance.executor.execute(() -> updateAppInfo(result, headers, callerTag));
    }

    // ── DB操作方法 ──

    private static void updateAppInfo(String result, Map<String, String> headers, String callerTag) {
        // The outcome is decided by isSuccess() on AppDao.saveAppInfo's result. Any exception is
        // logged and reported as the same fail broadcast. closeDatabase sits in finally so every
        // open is paired with a close, even on failure.
        DbConnection conn = DbManager.getInstance().openDatabase();
        try {
            if (AppDao.saveAppInfo(conn, result, headers).isSuccess()) {
                broadcastAppInfoSuccess(callerTag);
            } else {
                broadcastAppInfoFail(callerTag);
            }
        } catch (Exception e) {
            AppLogger.logError(e);
            broadcastAppInfoFail(callerTag);
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }

    // ── DB操作方法 ──

    public static boolean loadCachedMember(DbConnection connection, String action, String callerTag, boolean isLogout) {
        // On logout with both strings present, the cache is skipped and a remote fetch is always
        // started. The method returns false, and the real result comes later through a broadcast.
        if (isLogout && action != null && callerTag != null) {
            fetchMemberAsync(action, callerTag);
            return false;
        }
        // Index 0 is preferred for user, and index 1 is always stored as backupMember. For
        // example, [null, B] gives user B and backup B, while [A, null] gives user A and backup
        // null.
        MemberInfo[] members = UserRepository.getInstance().loadMembers(connection);
        if (members[0] != null || members[1] != null) {
            VVPApplication.instance.user = members[0] != null ? members[0] : members[1];
            VVPApplication.instance.backupMember = members[1];
            return true;
        }
        // The cache is empty here. A remote fetch starts only if both strings were given, and
        // false is returned either way.
        if (action != null && callerTag != null) {
            fetchMemberAsync(action, callerTag);
        }
        return false;
    }

    // ── 异步提交/保存方法 ──

    private static void fetchMemberAsync(String action, String callerTag) {
        VVPApplication.instance.executor.execute(() -> requestMemberRemote(action, callerTag));
    }

    private static void saveMemberAsync(String result, String callerTag, Map<String, String> headers) {
        VVPApplication.instance.executor.execute(() -> saveMember(result, headers, callerTag));
    }

    // ── DB操作方法 ──

    private static void saveMember(String result, Map<String, String> headers, String callerTag) {
        // Both user and backupMember are assigned before the null check. A null parse result
        // therefore also overwrites any earlier user, and then sends the server-fail broadcast.
        DbConnection conn = DbManager.getInstance().openDatabase();
        try {
            VVPApplication.instance.user = AppDao.loadMember(conn, result, headers);
            VVPApplication.instance.backupMember = VVPApplication.instance.user;
            if (VVPApplication.instance.user == null) {
                broadcastServerFail(callerTag);
            } else {
                broadcastMemberSuccess(callerTag);
            }
        } catch (Exception e) {
            AppLogger.logError(e);
            broadcastServerFail(callerTag);
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }

    // ── 远程请求方法 ──

    private static void requestMemberRemote(String action, String callerTag) {
        // No connectivity, a callback failure and an exception while issuing the call all map to
        // the net-fail broadcast. Receivers can thus tell network problems apart from the
        // server-fail broadcast sent when saving fails.
        try {
            if (ApiClient.isNetworkAvailable()) {
                ApiClient.requestMember(action, new ApiCallback() {
                    @Override
                    public void onSuccess(String response, Map<String, String> headers) {
                        // The response is handed to another executor task, so the database write
                        // happens off the callback thread.
                        saveMemberAsync(response, callerTag, headers);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        broadcastNetFail(callerTag);
                    }
                });
            } else {
                broadcastNetFail(callerTag);
            }
        } catch (Exception e) {
            broadcastNetFail(callerTag);
        }
    }

    // ── 广播方法 ──

    private static void broadcastMemberSuccess(String callerTag) {
        // The action is a plain concatenation; for example, callerTag "Login" yields
        // "APP_INIT_MEMBER_SUCCESSLogin". Member and token broadcasts go out even for an empty
        // tag, unlike the app-info ones.
        BroadcastHelper.send(new Intent("APP_INIT_MEMBER_SUCCESS" + callerTag));
    }

    private static void broadcastServerFail(String callerTag) {
        BroadcastHelper.send(new Intent("APP_INIT_SERVER_FAIL" + callerTag));
    }

    private static void broadcastNetFail(String callerTag) {
        BroadcastHelper.send(new Intent("APP_INIT_NET_FAIL" + callerTag));
    }

    // ── 远程请求方法 ──

    private static void requestTokenRemote(String sign, String nonce, String tokenMethod, String appId, String callerTag) {
        // Uses the same failure mapping as requestMemberRemote. The nonce, sign and appId are
        // carried through to the save, so the stored token is paired with the values used to
        // request it.
        try {
            if (ApiClient.isNetworkAvailable()) {
                ApiClient.requestToken(sign, nonce, tokenMethod, new ApiCallback() {
                    @Override
                    public void onSuccess(String response, Map<String, String> headers) {
                        submitTokenAsync(headers, response, nonce, sign, appId, callerTag);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        broadcastNetFail(callerTag);
                    }
                });
            } else {
                broadcastNetFail(callerTag);
            }
        } catch (Exception e) {
            broadcastNetFail(callerTag);
        }
    }

    private static void fetchAppInfoAsync(String uuid, String callerTag) {
        VVPApplication.instance.executor.execute(() -> requestAppInfoRemote(uuid, callerTag));
    }

    // ── 远程请求方法 ──

    private static void requestAppInfoRemote(String uuid, String callerTag) {
        // There is no connectivity check here because checkAppInfo does it before queuing.
        // Callback failures and exceptions both end in the app-info fail broadcast, and exceptions
        // are also logged.
        try {
            ApiClient.fetchAppInfo(uuid, new ApiCallback() {
                @Override
                public void onSuccess(String response, Map<String, String> headers) {
                    saveAppInfoAsync(response, callerTag, headers);
                }

                @Override
                public void onFailure(Throwable t) {
                    broadcastAppInfoFail(callerTag);
                }
            });
        } catch (Exception e) {
            AppLogger.logError(e);
            broadcastAppInfoFail(callerTag);
        }
    }

    // ── DB操作方法 ──

    private static void updateAppToken(Map<String, String> headers, String result, String nonce, String sign, String appId, String callerTag) {
        // Success requires saveToken to return exactly 1. The tokenSaved flag is set before the
        // success broadcast, so receivers already see it. Any other return value or an exception
        // sends server-fail.
        DbConnection conn = DbManager.getInstance().openDatabase();
        try {
            if (AppDao.saveToken(conn, headers, result, nonce, sign, appId) == 1) {
                SettingsStore.setTokenSaved(true);
                broadcastTokenSuccess(callerTag);
            } else {
                broadcastServerFail(callerTag);
            }
        } catch (Exception e) {
            AppLogger.logError(e);
            broadcastServerFail(callerTag);
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }

    // ── 异步提交/保存方法 ──

    private static void submitTokenAsync(Map<String, String> headers, String result, String nonce, String sign, String appId, String callerTag) {
        VVPApplication.instance.executor.execute(() -> updateAppToken(headers, result, nonce, sign, appId, callerTag));
    }

    // ── 广播方法 ──

    private static void broadcastTokenSuccess(String callerTag) {
        BroadcastHelper.send(new Intent("APP_INIT_TOKEN_SUCCESS" + callerTag));
    }

    private static void broadcastAppInfoSuccess(String callerTag) {
        // App-info broadcasts are skipped for a null or empty tag, so checkAppInfo called with an
        // empty tag runs without notifying anyone.
        if (!TextUtils.isEmpty(callerTag)) {
            BroadcastHelper.send(new Intent("app_get_app_info_success" + callerTag));
        }
    }

    private static void broadcastAppInfoFail(String callerTag) {
        if (!TextUtils.isEmpty(callerTag)) {
            BroadcastHelper.send(new Intent("app_get_app_info_fail" + callerTag));
        }
    }

    // ── DB操作方法 ──

    private static void postResourcePath(String resName) {
        // A non-empty path is joined to config.baseUrl with a slash; for example, base "B" and
        // path "img/x.png" give "B/img/x.png". A null or empty path, or any exception, posts
        // ErrorEvent(-1) instead.
        DbConnection conn = DbManager.getInstance().openDatabase();
        try {
            String path = AppDao.getResourcePath(conn, resName);
            if (!TextUtils.isEmpty(path)) {
                String url = VVPApplication.instance.config.baseUrl + "/" + path;
                EventBus.getDefault().post(new FileUrlEvent(url));
            } else {
                EventBus.getDefault().post(new ErrorEvent(-1));
            }
        } catch (Exception e) {
            EventBus.getDefault().post(new ErrorEvent(-1));
            AppLogger.logError(e);
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }
}
