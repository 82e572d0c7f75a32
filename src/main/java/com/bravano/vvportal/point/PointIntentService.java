/*
 * Queues one POST to the point endpoint per call on the shared executor and returns at once; an
 * IOException is only printed.
 */
package com.bravano.vvportal.point;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.config.ServerUrls;
import com.bravano.vvportal.network.ApiClient;

import java.io.IOException;

/**
 * 积分上报，在后台发往服务器
 */
public final class PointIntentService {

    public static void startAddPoint(int type, long value) {
        VVPApplication.instance.executor.execute(() -> {
            try {
                // uid is added by ApiClient.execute, and type and value go as decimal text.
                ApiClient.execute(ServerUrls.getApiBase() + "/point",
                        ApiClient.params("type", String.valueOf(type), "value", String.valueOf(value)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    public static void reportPoint(int type, long value) {
        startAddPoint(type, value);
    }
}
