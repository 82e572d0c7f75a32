/*
 * Builds the server base addresses from AppConfig hosts plus fixed paths, and chooses http or
 * https for each request. The hosts, upload paths and stage flag are computed once, when the class
 * is first used. The protocol is re-read on every call, so a change to httpsEnabled takes effect
 * at once.
 */
package com.bravano.vvportal.config;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.settings.AppConfig;

public final class ServerUrls {
    /**
     * Static finals are set in declaration order at class load; the hosts are fixed from AppConfig
     * at that moment.
     */
    public static final String API_HOST = getApiHost();
    public static final String STAT_HOST = getStatHost();
    public static final String TEMP_PATH = getTempPath();
    public static final String TEMP_LOG_PATH = getTempLogPath();
    public static final boolean IS_STAGE = isStageEnvironment();
    /**
     * Not final, and read once at class load; it does not follow later AppConfig changes unless it
     * is reassigned.
     */
    public static int sessionLimit = AppConfig.getSessionLimit();

    public static String getProtocol() {
        // Https is used when either the stage flag or the application's httpsEnabled switch is
        // set; otherwise http.
        if (IS_STAGE || VVPApplication.instance.httpsEnabled) {
            return "https://";
        }
        return "http://";
    }

    private static String buildUploadUrl(String path) {
        // Upload URLs always use this fixed http host and ignore getProtocol.
        return "http://statupload.publisher.example" + path;
    }

    public static String getApiBase() {
        return getProtocol() + API_HOST;
    }

    public static String getStatBase() {
        return getProtocol() + STAT_HOST;
    }

    // Always off, whatever the environment
    public static boolean isDebugMode() {
        if (IS_STAGE) {
        }
        return false;
    }

    private static boolean isStageEnvironment() {
        return "api.publisher.example".equals("api-stage.platform.example");
    }

    private static String getApiHost() {
        return AppConfig.getApiHost() + "/index.php/manager";
    }

    private static String getStatHost() {
        return AppConfig.getStatHost() + "/index.php/LogCollect/sd";
    }

    private static String getTempPath() {
        return buildUploadUrl("/temp/");
    }

    private static String getTempLogPath() {
        return buildUploadUrl("/templog/");
    }
}
