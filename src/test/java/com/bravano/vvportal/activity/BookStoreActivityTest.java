/*
 * Robolectric tests of BookStoreActivity startup against StubServer. A normal start ends with
 * member 1 and the lesson pager. A stopped server ends with a failure broadcast and a toast. A
 * resource name resolves either to a share URL or to an error event. start() keeps the controller
 * so that @After can tear the activity down, and EventBus answers land in a blocking queue that
 * the test polls.
 */
package com.bravano.vvportal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.event.ErrorEvent;
import com.bravano.vvportal.event.FileUrlEvent;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.network.ApiCallback;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.stub.StubServer;
import com.bravano.vvportal.util.AppInitHelper;
import com.ecnup.awnSBp2.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookStoreActivityTest {

    private ActivityController<BookStoreActivity> controller;

    @Before
    public void startServer() throws Exception {
        StubServer.ensureStarted();
    }

    @After
    public void destroy() {
        // The controller is null when a test never launched the activity, as in the resource-path
        // test.
        if (controller != null) controller.pause().stop().destroy();
    }

    private BookStoreActivity start() {
        controller = Robolectric.buildActivity(BookStoreActivity.class).setup();
        return controller.get();
    }

    @Test
    public void launcherEndsInitWithMemberAndShowsLessonSelection() throws Exception {
        BookStoreActivity activity = start();
        // The pager helper returns null until the fragment view exists, so this check is safe from
        // the first round.
        waitFor(() -> pager(activity) != null && pager(activity).getAdapter() != null);

        assertEquals(1, VVPApplication.instance.user.id);
        assertTrue(pager(activity).getAdapter().getCount() > 0);
        TextView progress = selectFragment(activity).getView().findViewById(R.id.tv_course_select_progress);
        // Only the leading 1 is checked; whatever follows it in the label is not.
        assertTrue(progress.getText().toString().startsWith("1"));
    }

    @Test
    public void serverDownEndsInitWithNetFailBroadcast() throws Exception {
        List<String> actions = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        };
        // The action is the fixed prefix joined with the activity's simple name. The receiver is
        // registered and the server stopped before launch, because the failure broadcast may
        // arrive while setup() is still running.
        BroadcastHelper.register(receiver, new IntentFilter("APP_INIT_NET_FAIL" + "BookStoreActivity"));
        StubServer.stop();
        try {
            BookStoreActivity activity = start();
            waitFor(() -> !actions.isEmpty());

            assertEquals(activity.getString(R.string.start_network_error), ShadowToast.getTextOfLatestToast());
            assertNull(VVPApplication.instance.user);
            assertNull(selectFragment(activity));
        } finally {
            // The receiver is removed and the server restarted even when an assertion fails, so
            // later tests see a running server.
            BroadcastHelper.unregister(receiver);
            StubServer.ensureStarted();
        }
    }

    /**
     * A blocking queue lets the test thread wait, with a timeout, for events that EventBus may
     * deliver on another thread.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    @Subscribe
    public void onUrl(FileUrlEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onError(ErrorEvent event) {
        events.add(event);
    }

    @Test
    public void resourcePathResolvesAgainstServerBaseOrFails() throws Exception {
        EventBus.getDefault().register(this);
        try {
            ApiClient.getShareUrl(false, -1, -1, 1, "books/cards01", 1, 1, "t", "tag", new ApiCallback() {
                @Override
                public void onSuccess(String name, Map<String, String> headers) {
                    // The name returned by the share-URL request is fed into the resource-path
                    // lookup, which answers with a FileUrlEvent.
                    AppInitHelper.loadResourcePathAsync(name);
                }

                @Override
                public void onFailure(Throwable t) {
                }
            });
            // onFailure does nothing, so a failed request shows up as a null poll after 10 s and
            // then a NullPointerException on url.url.
            FileUrlEvent url = (FileUrlEvent) events.poll(10, TimeUnit.SECONDS);
            assertEquals(VVPApplication.instance.config.baseUrl + "/share/books/cards01?content=1&from=0", url.url);

            AppInitHelper.loadResourcePathAsync("no_such_resource");
            // The first answer was already taken from the queue, so this poll sees only the
            // unknown name's error.
            assertEquals(-1, ((ErrorEvent) events.poll(10, TimeUnit.SECONDS)).code);
        } finally {
            // The default bus is process-wide, so this instance must leave it even when an
            // assertion fails.
            EventBus.getDefault().unregister(this);
        }
    }

    private static Fragment selectFragment(BookStoreActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("COURSE_SELECT");
    }

    private static ViewPager pager(BookStoreActivity activity) {
        Fragment f = selectFragment(activity);
        return f == null || f.getView() == null ? null : f.getView().findViewById(R.id.vp_course_select);
    }

    /**
     * Runs up to 500 rounds of 50 ms looper time plus 20 ms of real sleep; the final assert turns
     * a timeout into a test failure.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
