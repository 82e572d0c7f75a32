/*
 * Tests the finish overlay of CourseCardActivity and its share controls. setUp stores a book,
 * opens lesson 101/1001, waits for its three cards, moves to the last one and taps the right edge
 * of the gesture view, so the "TAG_1" fragment appears and its title reads the course name. Each
 * test then clicks one share control and checks the clipboard, the latest toast, StubServer's
 * records or VVPApplication.isSharing. tearDown calls StubServer.ensureStarted because one test
 * stops the server.
 */
package com.bravano.vvportal.course.ui;

import static com.bravano.vvportal.course.ui.CourseCardActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.connection.main.CourseDbManager;
import com.bravano.vvportal.stub.StubServer;
import com.ecnup.awnSBp2.R;
import com.ecnup.awnSBp2.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.lang.reflect.Field;
import java.util.ArrayList;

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
        CourseCardActivityTest.storeBook();
        Intent it = CourseCardActivityTest.lessonIntent(CourseCardActivityTest.lesson(101, 1001), false);
        activity = Robolectric.buildActivity(CourseCardActivity.class, it).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_course_card);
        // The pager is polled until it holds three cards, so setCurrentItem(2) below lands on the
        // last card instead of a page not yet added.
        waitFor("cards", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        // 读完最后一张卡片后再往后点，打开完成页
        pager.setCurrentItem(2);
        openFinish();
    }

    /**
     * Called from setUp and again after the overlay is closed and the book row deleted. It returns
     * only once the overlay fragment exists and its title shows the course name.
     */
    private void openFinish() throws Exception {
        View gv = activity.findViewById(R.id.gesture_course_card);
        long t = SystemClock.uptimeMillis();
        // Both events share down time t and sit 2 px inside the right edge at y=200, with the up
        // event 50 ms later, so the gesture view sees a short tap on its right side.
        gv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, gv.getWidth() - 2, 200, 0));
        gv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, gv.getWidth() - 2, 200, 0));
        waitFor("finish overlay", () -> activity.getSupportFragmentManager().findFragmentByTag("TAG_1") != null);
        // 课程读出后才设置标题与分享
        TextView title = activity.findViewById(R.id.tv_course_card_finish_title);
        waitFor("course loaded", () -> "苹果".contentEquals(title.getText()));
    }

    @After
    public void tearDown() throws Exception {
        // unreachableServerShowsShareErrorAndCopiesNothing stops StubServer, so it is started
        // again after every test for the ones that follow.
        StubServer.ensureStarted();
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Only the latest toast is compared, so a matching toast followed by any other toast reads as
     * false.
     */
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
        // The point record is checked once, straight after the 304 record is seen, so it has to be
        // recorded no later than that.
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
    public void shareWhenCourseIsNoLongerStoredShowsShareError() throws Exception {
        // The overlay is closed first so the book row can be removed while the cards stay open;
        // openFinish then rebuilds the overlay and still waits for the title to read the course
        // name.
        activity.findViewById(R.id.iv_course_card_finish_close).performClick();
        waitFor("overlay closed", () -> activity.getSupportFragmentManager().findFragmentByTag("TAG_1") == null);
        // Removes every "book" row whose bookId is "1", then closes the connection taken by
        // openDatabase.
        CourseDbManager.getInstance().openDatabase().getDatabase().delete("book", "bookId = ?", new String[]{"1"});
        CourseDbManager.getInstance().closeDatabase();
        ((ViewPager) activity.findViewById(R.id.vp_course_card)).setCurrentItem(2);
        openFinish();
        activity.findViewById(R.id.iv_course_card_finish_share_copy_link).performClick();
        waitFor("error toast", () -> toastShown(R.string.sts_19030));
        assertFalse(clipboard().hasPrimaryClip());
    }

    @Test
    public void wechatShareWithoutWechatAppSaysSo() throws Exception {
        activity.findViewById(R.id.iv_course_card_finish_share_wx_friends).performClick();
        waitFor("no wechat toast", () -> toastShown(R.string.sts_13053));
        // With no app under that package installed, the share does not start, so the flag stays
        // false.
        assertFalse(VVPApplication.instance.isSharing);
    }

    @Test
    public void wechatAnswerOfFriendShareShowsShareSuccessOnlyWhenOk() throws Exception {
        // 装上带微信签名的 com.tencent.mm，分享才会真正发出
        Field sign = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sign.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) sign.get(null))};
        shadowOf(activity.getPackageManager()).installPackage(wechat);

        // Cancel runs before OK because toastShown reads only the latest toast. If OK came first,
        // its success toast would still be the latest during the cancel round, and the check that
        // it is absent would fail.
        for (int errCode : new int[]{BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_OK}) {
            activity.findViewById(R.id.iv_course_card_finish_share_wx_friends).performClick();
            waitFor("sharing", () -> VVPApplication.instance.isSharing);
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = errCode;
            // A fresh WXEntryActivity delivers each response; sharing must be cleared after either
            // code, and the success toast appears only for ERR_OK.
            Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
            assertFalse(VVPApplication.instance.isSharing);
            assertEquals(errCode == BaseResp.ErrCode.ERR_OK, toastShown(R.string.sts_19029));
        }
    }
}
