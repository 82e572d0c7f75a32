/*
 * The host getters read system properties on every call, so a changed property applies to the next
 * call. baseUrl is taken once per instance, at construction.
 */
package com.bravano.vvportal.settings;

import com.bravano.vvportal.config.ServerUrls;

/**
 * 应用配置：服务器主机由系统属性 vvportal.api.host / vvportal.stat.host 设置，默认为代码中的主机。
 */
public class AppConfig {

    // 分享页等资源地址的前缀
    public String baseUrl = ServerUrls.getApiBase();

    public static int getSessionLimit() {
        return 30;
    }

    public static String getApiHost() {
        return System.getProperty("vvportal.api.host", "api.publisher.example");
    }

    public static String getStatHost() {
        return System.getProperty("vvportal.stat.host", "stat.publisher.example");
    }
}
