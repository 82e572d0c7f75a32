package com.bravano.vvportal.course.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.model.MemberInfo;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.network.ApiCallback;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.remote.parser.ErrorLogger;
import com.bravano.vvportal.stub.StubServer;
import com.ecnup.awnSBp2.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CourseCardFinishFragmentTest {

    private CourseCardActivity activity;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        VVPApplication.instance.user = new MemberInfo(1, "小明");
        ApiClient.requestBookInfo(false, 1, "demo", "cards01", 1, null, new ApiCallback() {
            @Override
            public void onSuccess(String response, Map<String, String> headers) {
                ErrorLogger.handle(response);
            }

            @Override
            public void onFailure(Throwable t) {
                throw new AssertionError(t);
            }
        });
        // 读完最后一张卡片后再往后点，打开完成页
        MediaItem media = new MediaItem();
        media.lessonId = 101;
        media.mediaId = 1001;
        media.mediaType = 3;
        Intent it = new Intent(VVPApplication.instance, CourseCardActivity.class);
        it.putExtra("a1", "1700000000");
        it.putExtra("a6", 1);
        it.putExtra("a7", media);
        it.putExtra("a8", 0xFF3399FF);
        it.putExtra("a9", "1");
        it.putExtra("a10", "demo");
        it.putExtra("a11", "cards01");
        it.putExtra("a13", 2);
        it.putExtra("a14", "苹果");
        activity = Robolectric.buildActivity(CourseCardActivity.class, it).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_course_card);
        waitFor("cards", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        pager.setCurrentItem(2);
        View gv = activity.findViewById(R.id.gesture_course_card);
        long t = SystemClock.uptimeMillis();
        gv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, gv.getWidth() - 2, 200, 0));
        gv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, gv.getWidth() - 2, 200, 0));
        waitFor("finish overlay", () -> activity.getSupportFragmentManager().findFragmentByTag("TAG_1") != null);
        // 课程读出后才设置标题与分享
        TextView title = activity.findViewById(R.id.tv_course_card_finish_title);
        waitFor("course loaded", () -> "苹果".contentEquals(title.getText()));
    }

    @After
    public void tearDown() throws Exception {
        StubServer.ensureStarted();
    }

    private static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private boolean toastShown(int resId) {
        return activity.getString(resId).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyLinkPutsServersShareUrlOnClipboard() throws Exception {
        activity.findViewById(R.id.tv_course_card_finish_share_copy_link).performClick();
        waitFor("clip", () -> clipboard().hasPrimaryClip());
        assertEquals(VVPApplication.instance.config.baseUrl + "/share/books/cards01?content=1&from=1",
                clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        waitFor("toast", () -> toastShown(R.string.sts_19035));
        // 复制链接记下自己的统计（304）与积分
        waitFor("statistic", () -> new ArrayList<>(StubServer.records()).stream().anyMatch(r -> r.contains("action=304")));
        assertTrue(new ArrayList<>(StubServer.records()).stream().anyMatch(r -> r.startsWith("point ")));
    }

    @Test
    public void unreachableServerShowsShareErrorAndCopiesNothing() throws Exception {
        StubServer.stop();
        activity.findViewById(R.id.iv_course_card_finish_share_copy_link).performClick();
        waitFor("error toast", () -> toastShown(R.string.sts_19030));
        assertFalse(clipboard().hasPrimaryClip());
    }

    @Test
    public void wechatShareWithoutWechatAppSaysSo() throws Exception {
        activity.findViewById(R.id.iv_course_card_finish_share_wx_friends).performClick();
        waitFor("no wechat toast", () -> toastShown(R.string.sts_13053));
        assertFalse(VVPApplication.instance.isSharing);
    }
}
