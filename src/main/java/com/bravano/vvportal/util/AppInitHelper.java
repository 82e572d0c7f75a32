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
        if (DeviceModeChecker.isSupportedMode(mode) && type == 0) {
            return 5;
        }
        return mode;
    }

    public static void loadResourcePathAsync(String resName) {
        VVPApplication.instance.executor.execute(() -> postResourcePath(resName));
    }

    public static void initAppToken(String method, long appId, String UUID) {
        String originNonce = VVPApplication.instance.getPackageName() + java.util.UUID.randomUUID().toString() + System.currentTimeMillis();
        String originSign = VVPApplication.instance.getPackageName() + java.util.UUID.randomUUID().toString() + System.currentTimeMillis() + "APP_KEY_PLACEHOLDER";
        String encryptNonce = DigestUtil.digest(originNonce);
        String encryptSign = DigestUtil.digest(originSign);
        if (UUID != null && method != null) initTokenAsync(method, encryptNonce, encryptSign, String.valueOf(appId), UUID);
    }

    public static void checkAppInfo(String UUID, String method) {
        if (!ApiClient.isNetworkAvailable()) {
            broadcastAppInfoFail(method);
            return;
        }
        long lastTime = SettingsStore.getLastSyncTime();
        long currTime = System.currentTimeMillis() / 1000L;
        if (currTime - lastTime < 3600L) {
            broadcastAppInfoFail(method);
            return;
        }
        fetchAppInfoAsync(UUID, method);
    }

    // ── 异步提交/保存方法 ──

    private static void initTokenAsync(String path, String originNonce, String originSign, String method, String UUID) {
        VVPApplication.instance.executor.execute(() -> requestTokenRemote(originSign, originNonce, path, method, UUID));
    }

    private static void saveAppInfoAsync(String result, String method, Map<String, String> headers) {
        VVPApplication.instance.executor.execute(() -> updateAppInfo(result, headers, method));
    }

    // ── DB操作方法 ──

    private static void updateAppInfo(String result, Map<String, String> headers, String method) {
        DbConnection conn = DbManager.getInstance().openDatabase();
        try {
            if (AppDao.saveAppInfo(conn, result, headers).isSuccess()) {
                broadcastAppInfoSuccess(method);
            } else {
                broadcastAppInfoFail(method);
            }
        } catch (Exception e) {
            AppLogger.logError(e);
            broadcastAppInfoFail(method);
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }

    // ── DB操作方法 ──

    public static boolean loadCachedMember(DbConnection connection, String action, String method, boolean isLogout) {
        if (isLogout && action != null && method != null) {
            fetchMemberAsync(action, method);
            return false;
        }
        MemberInfo[] members = UserRepository.getInstance().loadMembers(connection);
        if (members[0] != null || members[1] != null) {
            VVPApplication.instance.user = members[0] != null ? members[0] : members[1];
            VVPApplication.instance.backupMember = members[1];
            return true;
        }
        if (action != null && method != null) {
            fetchMemberAsync(action, method);
        }
        return false;
    }

    // ── 异步提交/保存方法 ──

    private static void fetchMemberAsync(String action, String method) {
        VVPApplication.instance.executor.execute(() -> requestMemberRemote(action, method));
    }

    private static void loadMemberLocalAsync(String result, String method, Map<String, String> headers) {
        VVPApplication.instance.executor.execute(() -> loadMemberFromDb(result, headers, method));
    }

    // ── DB操作方法 ──

    private static void loadMemberFromDb(String result, Map<String, String> headers, String method) {
        DbConnection conn = DbManager.getInstance().openDatabase();
        try {
            VVPApplication.instance.user = AppDao.loadMember(conn, result, headers);
            VVPApplication.instance.backupMember = VVPApplication.instance.user;
            if (VVPApplication.instance.user == null) {
                broadcastServerFail(method);
            } else {
                broadcastMemberSuccess(method);
            }
        } catch (Exception e) {
            AppLogger.logError(e);
            broadcastServerFail(method);
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }

    // ── 远程请求方法 ──

    private static void requestMemberRemote(String action, String method) {
        try {
            if (ApiClient.isNetworkAvailable()) {
                ApiClient.requestMember(action, new ApiCallback() {
                    @Override
                    public void onSuccess(String response, Map<String, String> headers) {
                        loadMemberLocalAsync(response, method, headers);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        broadcastNetFail(method);
                    }
                });
            } else {
                broadcastNetFail(method);
            }
        } catch (Exception e) {
            broadcastNetFail(method);
        }
    }

    // ── 广播方法 ──

    private static void broadcastMemberSuccess(String method) {
        BroadcastHelper.send(new Intent("APP_INIT_MEMBER_SUCCESS" + method));
    }

    private static void broadcastServerFail(String method) {
        BroadcastHelper.send(new Intent("APP_INIT_SERVER_FAIL" + method));
    }

    private static void broadcastNetFail(String method) {
        BroadcastHelper.send(new Intent("APP_INIT_NET_FAIL" + method));
    }

    // ── 远程请求方法 ──

    private static void requestTokenRemote(String originSign, String originNonce, String path, String method, String UUID) {
        try {
            if (ApiClient.isNetworkAvailable()) {
                ApiClient.requestToken(originSign, originNonce, path, new ApiCallback() {
                    @Override
                    public void onSuccess(String response, Map<String, String> headers) {
                        submitTokenAsync(headers, response, originNonce, originSign, method, UUID);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        broadcastNetFail(UUID);
                    }
                });
            } else {
                broadcastNetFail(UUID);
            }
        } catch (Exception e) {
            broadcastNetFail(UUID);
        }
    }

    private static void fetchAppInfoAsync(String UUID, String method) {
        VVPApplication.instance.executor.execute(() -> requestMemberInfo(UUID, method));
    }

    // ── 远程请求方法 ──

    private static void requestMemberInfo(String UUID, String method) {
        try {
            ApiClient.fetchAppInfo(UUID, new ApiCallback() {
                @Override
                public void onSuccess(String response, Map<String, String> headers) {
                    saveAppInfoAsync(response, method, headers);
                }

                @Override
                public void onFailure(Throwable t) {
                    broadcastAppInfoFail(method);
                }
            });
        } catch (Exception e) {
            AppLogger.logError(e);
            broadcastAppInfoFail(method);
        }
    }

    // ── DB操作方法 ──

    private static void updateAppToken(Map<String, String> headers, String result, String nonce, String sign, String method, String UUID) {
        DbConnection conn = DbManager.getInstance().openDatabase();
        try {
            int errorCode = AppDao.saveToken(conn, headers, result, nonce, sign, method);
            if (errorCode == 1) {
                SettingsStore.setTokenSaved(true);
                broadcastTokenSuccess(UUID);
            } else {
                broadcastServerFail(UUID);
            }
        } catch (Exception e) {
            AppLogger.logError(e);
            broadcastServerFail(UUID);
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }

    // ── 异步提交/保存方法 ──

    private static void submitTokenAsync(Map<String, String> headers, String result, String nonce, String sign, String method, String UUID) {
        VVPApplication.instance.executor.execute(() -> updateAppToken(headers, result, nonce, sign, method, UUID));
    }

    // ── 广播方法 ──

    private static void broadcastTokenSuccess(String UUID) {
        BroadcastHelper.send(new Intent("APP_INIT_TOKEN_SUCCESS" + UUID));
    }

    private static void broadcastAppInfoSuccess(String method) {
        if (!TextUtils.isEmpty(method)) {
            BroadcastHelper.send(new Intent("app_get_app_info_success" + method));
        }
    }

    private static void broadcastAppInfoFail(String method) {
        if (!TextUtils.isEmpty(method)) {
            BroadcastHelper.send(new Intent("app_get_app_info_fail" + method));
        }
    }

    // ── DB操作方法 ──

    private static void postResourcePath(String resName) {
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
