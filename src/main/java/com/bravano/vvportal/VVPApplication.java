/*
 * Holds process-wide state that is reachable through the static instance, which onCreate sets
 * before any activity starts. That state covers two executors, the current and backup member, the
 * app config, and flags for HTTPS and sharing.
 */
package com.bravano.vvportal;

import android.app.Application;

import com.bravano.vvportal.model.MemberInfo;
import com.bravano.vvportal.settings.AppConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VVPApplication extends Application {

    public static VVPApplication instance;

    // 通用后台任务、收藏任务
    public ExecutorService executor;
    public ExecutorService favExecutor;

    // 当前用户（AppInitHelper 设置）与备用用户
    public MemberInfo user;
    public MemberInfo backupMember;

    public AppConfig config;

    public boolean httpsEnabled;

    public int shareType;
    public boolean isSharing;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        executor = Executors.newCachedThreadPool();
        // A single thread, so favourite tasks run one at a time in the order they are submitted.
        favExecutor = Executors.newSingleThreadExecutor();
        config = new AppConfig();
    }
}
