/*
 * Keeps an in-process registry of receivers and their intent filters in two parallel lists and
 * delivers sent intents on the main thread. send only posts the delivery, so receivers run later
 * and are matched by action alone against the registry as it stands when delivery runs.
 */
package com.bravano.vvportal.helper;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.bravano.vvportal.VVPApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 进程内广播：只发给本进程注册的接收者，在主线程回调。
 */
public final class BroadcastHelper {

    private static final List<BroadcastReceiver> receivers = new ArrayList<>();
    /**
     * filters.get(i) belongs to receivers.get(i); register and unregister always change both lists
     * together so they stay aligned.
     */
    private static final List<IntentFilter> filters = new ArrayList<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private BroadcastHelper() {
    }

    public static synchronized void register(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(receiver);
        filters.add(filter);
    }

    public static synchronized void unregister(BroadcastReceiver receiver) {
        int i;
        // Removes every registration of this receiver, because register accepts the same receiver
        // more than once.
        while ((i = receivers.indexOf(receiver)) >= 0) {
            receivers.remove(i);
            filters.remove(i);
        }
    }

    public static void send(Intent intent) {
        handler.post(() -> deliver(intent));
    }

    private static void deliver(Intent intent) {
        // The matching receivers are copied while holding the lock and called after releasing it,
        // so a receiver can register or unregister inside onReceive without disturbing this loop.
        List<BroadcastReceiver> targets = new ArrayList<>();
        synchronized (BroadcastHelper.class) {
            for (int i = 0; i < receivers.size(); i++) {
                // Only the action is compared; any categories or data in the filter are ignored.
                if (filters.get(i).hasAction(intent.getAction())) {
                    targets.add(receivers.get(i));
                }
            }
        }
        for (BroadcastReceiver receiver : targets) {
            receiver.onReceive(VVPApplication.instance, intent);
        }
    }
}
