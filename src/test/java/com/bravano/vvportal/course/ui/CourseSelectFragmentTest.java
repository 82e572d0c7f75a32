/*
 * Drives the course select screen of BookStoreActivity, opened by book id, against the book
 * StubServer holds. Helpers turn screen state into values. showing() combines the unit title, the
 * "n/m" progress text and the pager index, and page() finds a built CourseSelectPageFragment by
 * its "1" argument under the "COURSE_SELECT" fragment. Tests change units by button, by pulling
 * past either end and from the menu; they also check the saved position after a reopen, each page
 * state, the option panel, and an empty lesson group. Every wait goes through waitFor, which
 * advances the main looper and lets other threads run.
 */
package com.bravano.vvportal.course.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.course.db.CourseCardProgress;
import com.bravano.vvportal.course.db.LessonRecord;
import com.bravano.vvportal.course.model.LessonCardClosedEvent;
import com.bravano.vvportal.course.ui.CourseSelectPageFragment.PageState;
import com.bravano.vvportal.customview.FlexibleViewPager;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.database.connection.main.DbManager;
import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.multimedia.event.LoginNotifyEvent;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.model.MediaTrack;
import com.bravano.vvportal.stub.StubServer;
import com.ecnup.awnSBp2.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * 选课界面从启动界面打开；课本只在服务器替身上（样例：两个单元各两个课文组，前 3 课免费，其余需购买）。
 */
@RunWith(RobolectricTestRunner.class)
public class CourseSelectFragmentTest {

    /**
     * Kept so tearDown and the reopen test can drive the activity's lifecycle.
     */
    private ActivityController<BookStoreActivity> controller;
    private BookStoreActivity activity;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
    }

    @After
    public void tearDown() {
        // Skips tests that never built an activity, and activities already destroyed.
        if (controller != null && !activity.isDestroyed()) controller.pause().stop().destroy();
    }

    private void open() {
        open(1);
    }

    private void open(int bookId) {
        // Book 1 is the one StubServer serves; favouritesOpenWhileCourseIsNotLoaded passes 2.
        Intent it = new Intent(VVPApplication.instance, BookStoreActivity.class).putExtra(BookStoreActivity.EXTRA_COURSE_ID, bookId);
        controller = Robolectric.buildActivity(BookStoreActivity.class, it);
        activity = controller.setup().get();
    }

    /**
     * The condition is checked before any idling, so a condition already true returns at once.
     * Each round advances the main looper by 50 ms of shadow time and sleeps 10 ms of real time so
     * other threads can progress. The 20 s deadline is wall-clock time, and fail throws to end the
     * loop.
     */
    private static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private FlexibleViewPager pager() {
        return activity.findViewById(R.id.vp_course_select);
    }

    /**
     * Returns "" for a missing view, so showing() is simply false while the screen is still
     * loading.
     */
    private String text(int id) {
        TextView tv = activity.findViewById(id);
        return tv == null ? "" : tv.getText().toString();
    }

    /**
     * Example: showing("第一单元 水果", "1/2", 0) holds when the title contains that unit text, the
     * progress text is exactly "1/2" and the pager is on item 0.
     */
    private boolean showing(String unit, String progress, int item) {
        return text(R.id.stb_course_select).contains(unit) && text(R.id.tv_course_select_progress).equals(progress)
                && pager().getCurrentItem() == item;
    }

    /**
     * Returns null until "COURSE_SELECT" is added and until the page for that index has a view.
     * Only pages whose argument "1" equals index match.
     */
    private CourseSelectPageFragment page(int index) {
        Fragment select = activity.getSupportFragmentManager().findFragmentByTag("COURSE_SELECT");
        if (select == null) return null;
        for (Fragment f : select.getChildFragmentManager().getFragments()) {
            if (f instanceof CourseSelectPageFragment && f.getView() != null && f.requireArguments().getInt("1") == index) {
                return (CourseSelectPageFragment) f;
            }
        }
        return null;
    }

    private String pageText(int index, int id) {
        CourseSelectPageFragment page = page(index);
        // Returns "" when the page is not built yet.
        return page == null ? "" : ((TextView) page.requireView().findViewById(id)).getText().toString();
    }

    // 打开选项面板，点其中一个按钮
    private void tapOption(Fragment select, int buttonId) throws InterruptedException {
        // The option button adds an "OPT" child of the select fragment; the helper waits for it
        // before clicking a button in its view.
        activity.findViewById(R.id.btn_course_select_opt).performClick();
        waitFor("option panel", () -> select.getChildFragmentManager().findFragmentByTag("OPT") != null);
        ((CourseOptionFragment) select.getChildFragmentManager().findFragmentByTag("OPT")).requireView()
                .findViewById(buttonId).performClick();
    }

    // 手指在当前页上横向拖过 dx 后松开
    private void pull(float dx) {
        // Starts at the pager's centre, moves half of dx and then all of it, and lifts, 20 ms
        // apart. A positive dx drags right and is used on the first page to go back a unit; a
        // negative dx is used on the last page to go forward.
        View p = pager();
        float x = p.getWidth() / 2f, y = p.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        p.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        p.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        p.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /**
     * Runs the findRecord(1, 1) query on the app's executor and blocks on get() until it returns.
     */
    private static LessonRecord savedRecord() throws Exception {
        return VVPApplication.instance.executor.submit(() ->
                CourseCardDatabase.getInstance(VVPApplication.instance).lessonRecordDao().findRecord(1, 1)).get();
    }

    @Test
    public void opensServerOnlyCourseChangesUnitAndReopensAtSavedPosition() throws Exception {
        open();
        waitFor("first unit from the server", () -> showing("第一单元 水果", "1/2", 0) && "水果一".equals(pageText(0, R.id.tv_course_select_lesson_name)));
        // The first unit has two lesson-group pages; the slots checked below come from the first
        // group.
        assertEquals(2, pager().getAdapter().getCount());
        assertEquals("苹果", pageText(0, R.id.tv_course_select_1));
        assertEquals("香蕉", pageText(0, R.id.tv_course_select_2));
        assertEquals("葡萄", pageText(0, R.id.tv_course_select_4));
        // 封面先是占位图，再换成服务器上的图片
        waitFor("cover from the server", () -> {
            ImageView cover = page(0).requireView().findViewById(R.id.iv_course_select_page);
            // A null drawable also keeps the wait going; it ends only once the drawable comes from
            // a resource other than the placeholder.
            return cover.getDrawable() != null && shadowOf(cover.getDrawable()).getCreatedFromResId() != R.mipmap.ic_course_lesson_def;
        });

        // 点第二课：打开卡片界面，带上课文与位置
        page(0).requireView().findViewById(R.id.tv_course_select_2).performClick();
        // getNextStartedActivity consumes the recorded intent, so a later call returns the next
        // one.
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("香蕉", ((MediaItem) card.getSerializableExtra("a7")).title);
        assertEquals(2, card.getIntExtra("a13", 0));
        assertEquals(1, card.getIntExtra("a6", 0));

        // Lets queued main-thread work run before the next click; the last test notes that the
        // click debounce resets there.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_course_select_right).performClick();
        waitFor("next unit by button", () -> showing("第二单元 动物", "1/2", 0) && "动物一".equals(pageText(0, R.id.tv_course_select_lesson_name)));
        // Pulling right on page 0 of the second unit goes back to the first unit, which opens on
        // its first page ("1/2") rather than its last.
        pull(300);
        waitFor("previous unit by pulling past the first page", () -> showing("第一单元 水果", "1/2", 0));
        shadowOf(Looper.getMainLooper()).idle();
        pager().setCurrentItem(1);
        waitFor("second page", () -> showing("第一单元 水果", "2/2", 1));
        pull(-300);
        waitFor("next unit by pulling past the last page", () -> showing("第二单元 动物", "1/2", 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Page 1 of the second unit is shown as "2/2". The record is expected to store it
        // zero-based: unitIndex 1, pageIndex 1.
        pager().setCurrentItem(1);
        waitFor("position saved", () -> {
            try {
                LessonRecord r = savedRecord();
                return r != null && r.unitIndex == 1 && r.pageIndex == 1;
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so a failed query is rethrown
                // as an AssertionError.
                throw new AssertionError(e);
            }
        });

        // The first activity is destroyed before a new one is built from the same intent, so the
        // position can come only from the stored record.
        controller.pause().stop().destroy();
        open();
        waitFor("reopened at the saved unit and page", () -> showing("第二单元 动物", "2/2", 1) && "动物二".equals(pageText(1, R.id.tv_course_select_lesson_name)));
    }

    @Test
    public void ringShowsEachPageState() throws Exception {
        open();
        // Both pages must exist and have a state set before the state checks below.
        waitFor("pages", () -> page(0) != null && page(0).state != null && page(1) != null && page(1).state != null);
        assertEquals(PageState.NEW, page(0).state);
        // 第 5 课超出免费课数，会员已登录：需购买；购买替身答复未支付，课仍锁着
        assertEquals(PageState.BUY, page(1).state);
        assertEquals(activity.getString(R.string.sts_13011), pageText(1, R.id.tv_course_select_1));
        // Tapping the ring of a BUY page starts no activity and shows the unpaid toast; the state
        // stays BUY.
        page(1).requireView().findViewById(R.id.cpb_course_select_lesson).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.start_purchase_unpaid), ShadowToast.getTextOfLatestToast());
        assertEquals(PageState.BUY, page(1).state);

        // 卡片界面交回第一课的进度
        MediaItem media = new MediaItem();
        // These checks follow post() with no idling, so page 0 has to update during the post. With
        // fourth argument 0 the state is WIP and with 2 it is OVER; the fifth argument is 3 both
        // times.
        EventBus.getDefault().post(new LessonCardClosedEvent(0, media, new CourseCardProgress(1, 1, 101, 0, 3), 1));
        assertEquals(PageState.WIP, page(0).state);
        EventBus.getDefault().post(new LessonCardClosedEvent(0, media, new CourseCardProgress(1, 1, 101, 2, 3), 1));
        assertEquals(PageState.OVER, page(0).state);

        // 没有登录会员时：需登录
        DbManager.getInstance().openDatabase().getDatabase().delete("member", "kind = ?", new String[]{"0"});
        DbManager.getInstance().closeDatabase();
        EventBus.getDefault().post(new LoginNotifyEvent());
        waitFor("login state", () -> page(1).state == PageState.LOGIN);
        assertEquals(activity.getString(R.string.sts_12006), pageText(1, R.id.tv_course_select_1));
        assertEquals(PageState.OVER, page(0).state);
    }

    @Test
    public void optionPanelOpensUnitMenuAndFavourites() throws Exception {
        open();
        waitFor("first unit", () -> showing("第一单元 水果", "1/2", 0));
        Fragment select = activity.getSupportFragmentManager().findFragmentByTag("COURSE_SELECT");
        tapOption(select, R.id.btn_course_opt_menu);
        // Opening the menu must also remove the option panel.
        waitFor("unit menu", () -> select.getChildFragmentManager().findFragmentByTag("MENU") != null
                && select.getChildFragmentManager().findFragmentByTag("OPT") == null);

        // 选第二单元的第二个课文组
        View menu = select.getChildFragmentManager().findFragmentByTag("MENU").requireView();
        LinearLayout list = menu.findViewById(R.id.ll_course_menu);
        View row = null;
        // The last row whose text contains "动物二" wins. If none matches, row stays null and the
        // click below throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i)).getText().toString().contains("动物二")) row = list.getChildAt(i);
        }
        row.performClick();
        waitFor("chosen unit and page", () -> showing("第二单元 动物", "2/2", 1)
                && select.getChildFragmentManager().findFragmentByTag("MENU") == null);

        // 返回键先关掉目录，界面还在
        shadowOf(Looper.getMainLooper()).idle();
        tapOption(select, R.id.btn_course_opt_menu);
        waitFor("unit menu again", () -> select.getChildFragmentManager().findFragmentByTag("MENU") != null);
        // The back press has to pop the menu first; the activity must not start finishing.
        activity.onBackPressed();
        waitFor("menu popped", () -> select.getChildFragmentManager().findFragmentByTag("MENU") == null);
        assertFalse(activity.isFinishing());

        // 收藏：卡片界面的收藏模式
        shadowOf(Looper.getMainLooper()).idle();
        tapOption(select, R.id.btn_course_opt_fav);
        // tapOption does not wait here; the favourites start is read at once after the click.
        Intent fav = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseCardActivity.class.getName(), fav.getComponent().getClassName());
        assertTrue(fav.getBooleanExtra("a12", false));
    }

    @Test
    public void favouritesOpenWhileCourseIsNotLoaded() throws Exception {
        // 服务器上没有的课本：课程数据读不到
        open(2);
        // Only the select fragment is waited for: no unit data loads for this book, yet the
        // favourites button still has to start the card screen with "a12" set.
        waitFor("select screen", () -> activity.getSupportFragmentManager().findFragmentByTag("COURSE_SELECT") != null);
        tapOption(activity.getSupportFragmentManager().findFragmentByTag("COURSE_SELECT"), R.id.btn_course_opt_fav);
        Intent fav = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseCardActivity.class.getName(), fav.getComponent().getClassName());
        assertTrue(fav.getBooleanExtra("a12", false));
    }

    @Test
    public void lessonGroupWithoutLessonsIgnoresTapOnEmptySlot() throws Exception {
        open();
        waitFor("first unit", () -> showing("第一单元 水果", "1/2", 0));
        MediaTrack empty = new MediaTrack();
        empty.title = "空组";
        empty.tracks = new ArrayList<>();
        CourseInfo course = new CourseInfo();
        course.bookId = 1;
        // A group with an empty track list, added straight to the activity's content with
        // commitNow so its view exists as soon as the call returns.
        CourseSelectPageFragment page = CourseSelectPageFragment.newInstance(5, empty, course);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // 课程读出后：没有课时，圆环隐去，第二格仍显示
        waitFor("empty group shown", () -> page.requireView().findViewById(R.id.group_course_select_cpb).getVisibility() == View.INVISIBLE);
        // The second slot stays visible, but tapping it must start nothing.
        page.requireView().findViewById(R.id.tv_course_select_2).performClick();
        // 点击去抖在主线程上复位，否则之后的测试点不动
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
