/*
 * Robolectric tests that run CourseCardActivity on lesson data fetched from StubServer. They cover
 * reading cards to the end and handing back progress, a lesson without cards, a broken cache file,
 * the confirmation when leaving early, clamping a restored page, and favourites mode. storeBook
 * runs before each test, and open() launches one activity from lessonIntent, destroying the
 * previous one unless controller was cleared. waitFor and settle advance the main looper and sleep
 * real time so background loading can finish, while page, web and html find card views through the
 * position tag on each page.
 */
package com.bravano.vvportal.course.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.SafetyFile.StsFSCNativeClass;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.course.CardDisplayMode;
import com.bravano.vvportal.course.db.CourseCardProgress;
import com.bravano.vvportal.course.db.CourseDescriptor;
import com.bravano.vvportal.course.db.CourseItem;
import com.bravano.vvportal.course.model.LessonCardClosedEvent;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.model.MemberInfo;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.network.ApiCallback;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.remote.parser.BookInfoParser;
import com.bravano.vvportal.stub.StubServer;
import com.bravano.vvportal.tools.DigestUtil;
import com.ecnup.awnSBp2.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
public class CourseCardActivityTest {

    private ActivityController<CourseCardActivity> controller;
    private CourseCardActivity activity;

    public static class Catcher {
        /**
         * Keeps only the latest LessonCardClosedEvent; the method is public because EventBus
         * rejects subscriber methods that are not public.
         */
        LessonCardClosedEvent ref;

        @Subscribe
        public void on(LessonCardClosedEvent ref) {
            this.ref = ref;
        }
    }

    @Before
    public void setUp() throws Exception {
        storeBook();
    }

    // 课程数据照选课页的方式从服务器取来存库
    static void storeBook() throws Exception {
        StubServer.ensureStarted();
        // A signed-in member with id 1 is set before the request is made.
        VVPApplication.instance.user = new MemberInfo(1, "小明");
        ApiClient.requestBookInfo(false, 1, "demo", "cards01", 1, null, new ApiCallback() {
            @Override
            public void onSuccess(String response, Map<String, String> headers) {
                BookInfoParser.handle(response);
            }

            @Override
            public void onFailure(Throwable t) {
                throw new AssertionError(t);
            }
        });
    }

    @After
    public void tearDown() {
        // Skipped when the test has already destroyed the activity, as the broken-cache test does.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    static MediaItem lesson(int lessonId, int mediaId) {
        MediaItem media = new MediaItem();
        media.lessonId = lessonId;
        media.mediaId = mediaId;
        media.mediaType = 3;
        return media;
    }

    // 选课页打开卡片页时给的 extras
    static Intent lessonIntent(MediaItem media, boolean favMode) {
        Intent it = new Intent(VVPApplication.instance, CourseCardActivity.class);
        // The extra keys are used as they stand. a7 carries the media only when one is given, and
        // favourites mode opens with none.
        it.putExtra("a1", "1700000000");
        it.putExtra("a2", 0);
        it.putExtra("a6", 1);
        it.putExtra("a8", 0xFF3399FF);
        it.putExtra("a9", "1");
        it.putExtra("a10", "demo");
        it.putExtra("a11", "cards01");
        it.putExtra("a13", 2);
        it.putExtra("a14", "苹果");
        if (media != null) it.putExtra("a7", media);
        it.putExtra("a12", favMode);
        return it;
    }

    private void open(MediaItem media, boolean favMode, Bundle saved) {
        Intent it = lessonIntent(media, favMode);
        // Only one activity runs at a time; clearing controller beforehand keeps the current one
        // alive, as the favourites test does.
        if (controller != null && !activity.isDestroyed()) controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(CourseCardActivity.class, it);
        // A non-null bundle goes to setup(saved), which takes the restore path.
        activity = (saved == null ? controller.setup() : controller.setup(saved)).get();
    }

    static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
        // The deadline is 20 s of wall-clock time. Each round advances the looper 50 ms and sleeps
        // 10 ms, and the failure message names the step that ran out of time.
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private static void settle() throws InterruptedException {
        // 20 rounds give 1 s of looper time and about 0.5 s of real time for background work
        // started by a click or touch.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }

    private ViewPager pager() {
        return activity.findViewById(R.id.vp_course_card);
    }

    private int pageCount() {
        return pager().getAdapter() == null ? 0 : pager().getAdapter().getCount();
    }

    private View page(int position) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Each card page's root view carries its Integer position as a tag; calling equals on
            // the Integer also copes with views that have a null tag.
            if (f instanceof CourseCardFragment && f.getView() != null
                    && Integer.valueOf(position).equals(f.getView().getTag())) return f.getView();
        }
        return null;
    }

    private WebView web(int position, boolean front) {
        View page = page(position);
        // The front side is the right group and the back side the left group; each holds a
        // web_template view.
        return page == null ? null : page.findViewById(front ? R.id.course_card_group_right
                : R.id.course_card_group_left).findViewById(R.id.web_template);
    }

    private static String html(WebView web) {
        // Returns an empty string until data has been loaded, so contains checks can run inside
        // waitFor from the start.
        return web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null ? ""
                : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private void click(int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        settle();
    }

    private void tapEdge(boolean right) throws InterruptedException {
        // A tap is a drag with no vertical movement.
        dragAtEdge(right, 0);
    }

    // 在边缘按下，竖直移过 dy 后松开
    private void dragAtEdge(boolean right, float dy) throws InterruptedException {
        View gv = activity.findViewById(R.id.gesture_course_card);
        // The touch lands two pixels in from the chosen edge, so on a 480-pixel-wide view a right
        // tap is at x 478. The down, move and up events are 25 ms apart, starting at y 400.
        float x = right ? gv.getWidth() - 2 : 2;
        long t = SystemClock.uptimeMillis();
        gv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 400, 0));
        gv.dispatchTouchEvent(MotionEvent.obtain(t, t + 25, MotionEvent.ACTION_MOVE, x, 400 + dy / 2, 0));
        gv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 400 + dy, 0));
        settle();
    }

    private int favIcon() {
        // Compares the resource id the drawable was created from, so ic_course_card_fav and its
        // selected variant tell the two states apart.
        return shadowOf(((ImageView) activity.findViewById(R.id.btn_course_card_fav)).getDrawable()).getCreatedFromResId();
    }

    private boolean favReady() {
        View fav = activity.findViewById(R.id.btn_course_card_fav);
        // The button must be both visible and clickable before a test clicks it.
        return fav.getVisibility() == View.VISIBLE && fav.isClickable();
    }

    /**
     * Checked exceptions are wrapped in AssertionError so that database reads can sit inside
     * BooleanSupplier lambdas, which cannot throw them.
     */
    private static <T> T offMain(Callable<T> read) {
        try {
            return VVPApplication.instance.executor.submit(read).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private CourseCardDatabase db() {
        return CourseCardDatabase.getInstance(VVPApplication.instance);
    }

    @Test
    public void readsLessonCardFromServerToFinishAndHandsBackProgress() throws Exception {
        Catcher catcher = new Catcher();
        EventBus.getDefault().register(catcher);
        try {
            open(lesson(101, 1001), false, null);
            // Lesson 101 with media 1001 yields three cards.
            waitFor("cards", () -> pageCount() == 3);
            // 页面加载完成的回调（引擎之外的部分）在内容送达之前打开
            waitFor("web views", () -> web(0, true) != null);
            // Fires the page-finished callbacks of the first front web view by hand.
            shadowOf(web(0, true)).performSuccessfulPageLoadClientCallbacks();
            // The front of card 0 holds Apple, and the back holds 苹果.
            waitFor("card html", () -> html(web(0, true)).contains("Apple") && html(web(0, false)).contains("苹果"));
            assertEquals("1/3", ((TextView) activity.findViewById(R.id.tv_course_card_page)).getText().toString());

            // 翻面
            View front = page(0).findViewById(R.id.course_card_group_right);
            View back = page(0).findViewById(R.id.course_card_group_left);
            click(R.id.btn_course_card_turn);
            assertEquals(View.VISIBLE, back.getVisibility());
            // Turning hides the front as INVISIBLE rather than GONE, so it keeps its place in the
            // layout.
            assertEquals(View.INVISIBLE, front.getVisibility());

            // 切换显示模式：已加载完成的页面执行对应脚本
            click(R.id.tv_course_card_switch_page);
            // The switch runs hideCardUp on page 0's front view, which is already loaded, and the
            // button label changes to hide_bot.
            assertEquals("javascript:hideCardUp()", shadowOf(web(0, true)).getLastEvaluatedJavascript());
            assertEquals(activity.getString(R.string.hide_bot),
                    ((TextView) activity.findViewById(R.id.tv_course_card_switch_page)).getText().toString());

            // 边缘点击翻页，最后一张之后打开完成页，可关闭
            tapEdge(true);
            tapEdge(true);
            // Two right-edge taps move from card 0 to card 2.
            assertEquals(2, pager().getCurrentItem());
            // 向上拖动后在左缘松开不算点击
            dragAtEdge(false, -300);
            assertEquals(2, pager().getCurrentItem());
            assertEquals("3/3", ((TextView) activity.findViewById(R.id.tv_course_card_page)).getText().toString());
            tapEdge(true);
            // A right tap on the last card opens the finish page under tag TAG_1 instead of
            // paging.
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("TAG_1"));
            click(R.id.iv_course_card_finish_close);
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("TAG_1"));

            // 在最后一张离开：直接结束并交回进度
            waitFor("progress saved", () -> {
                // Progress is written in the background; the row for lesson 101 must show
                // pageIndex 2, the zero-based third card.
                CourseCardProgress p = offMain(() -> db().courseProgressDao().find(1, 1, 101));
                return p != null && p.pageIndex == 2;
            });
            activity.onBackPressed();
            settle();
            assertTrue(activity.isFinishing());
            assertNotNull(catcher.ref);
            // The handed-back progress matches: index 2 of 3 cards.
            assertEquals(2, catcher.ref.progress.pageIndex);
            assertEquals(3, catcher.ref.progress.pageCount);
        } finally {
            EventBus.getDefault().unregister(catcher);
        }
    }

    @Test
    public void lessonWithoutCardShowsOneErrorInsteadOfFetchingAgain() throws Exception {
        open(lesson(103, 1003), false, null);
        waitFor("error toast", () -> ShadowToast.shownToastCount() > 0);
        settle();
        settle();
        // Two more seconds of looper time pass, yet only one toast has shown, so the lesson was
        // not fetched again.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(0, pageCount());
        // 没有卡片时点右缘不翻页
        tapEdge(true);
        assertEquals(0, pageCount());
    }

    @Test
    public void brokenCachedCardFileIsDroppedAndItemWithoutPositionStillShows() throws Exception {
        open(lesson(101, 1001), false, null);
        waitFor("cards", () -> pageCount() == 3);
        // The first open downloads and caches the files; the activity is destroyed before they are
        // changed on disk.
        controller.pause().stop().destroy();
        // Cached card files sit in card/1, named by FileUtil from the url's MD5 and the suffix,
        // here i.
        File detail = new File(activity.getFilesDir(), "card/1").listFiles((d, n) -> n.endsWith(".i"))[0];
        // The stored descriptor of card 5001 supplies the fields the key below is built from.
        CourseDescriptor card = offMain(() -> db().courseDescriptorDao().find(5001, 1));

        // 缓存文件只存下一半：报错并删掉，下次重新下载
        byte[] whole = Files.readAllBytes(detail.toPath());
        // A 1000-byte file, for example, keeps only its first 500 bytes.
        Files.write(detail.toPath(), Arrays.copyOf(whole, whole.length / 2));
        // Clearing the stored item rows for 5001 makes the next open read the card file again
        // instead of using those rows.
        offMain(() -> { db().itemGroupDao().deleteByGroupAndLibrary(5001, 1); return null; });
        open(lesson(101, 1001), false, null);
        waitFor("error toast", () -> ShadowToast.shownToastCount() > 0);
        assertFalse(detail.exists());

        // 条目没有 position：整份内容作正面
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(zip)) {
            zos.putNextEntry(new ZipEntry("items.dat"));
            // Holds one item with no position field, written as items.dat inside the zip.
            zos.write("[{\"item_id\":1,\"item_name\":\"apple\",\"front\":1}]".getBytes(StandardCharsets.UTF_8));
        }
        // The key is built from the descriptor's identifier, companyIdentifier and version, and is
        // passed twice, joined end to end.
        String key = "examplevendor" + DigestUtil.digest(card.identifier + card.companyIdentifier + card.version);
        // The test relies on this routine producing stored bytes that the loader turns back into
        // the zip.
        Files.write(detail.toPath(), StsFSCNativeClass.getDeCryptData(zip.toByteArray(), zip.size(), key + key));
        offMain(() -> { db().itemGroupDao().deleteByGroupAndLibrary(5001, 1); return null; });
        open(lesson(101, 1001), false, null);
        waitFor("card without position", () -> pageCount() == 1);
    }

    @Test
    public void leavingBeforeLastCardAsksToConfirm() throws Exception {
        open(lesson(101, 1001), false, null);
        waitFor("cards", () -> pageCount() == 3);
        activity.onBackPressed();
        settle();
        // Leaving at card 1 of 3 shows the confirmation fragment under tag b7 and keeps the
        // activity open.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("b7"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void restoredPageBeyondReloadedCardsIsClampedToLast() throws Exception {
        Bundle saved = new Bundle();
        // The saved state claims page 12, beyond the three cards that get reloaded.
        saved.putInt("a5", 12);
        saved.putSerializable("b2", CardDisplayMode.SHOW_ALL);
        open(lesson(101, 1001), false, saved);
        waitFor("cards", () -> pageCount() == 3);
        assertEquals("3/3", ((TextView) activity.findViewById(R.id.tv_course_card_page)).getText().toString());
        settle();
        // The pager follows and lands on index 2, the last card.
        assertEquals(2, pager().getCurrentItem());
    }

    @Test
    public void favouriteMarkedShowsInFavouritesModeAndUnmarkLeavesNoFavourites() throws Exception {
        open(lesson(101, 1001), false, null);
        waitFor("cards", () -> pageCount() == 3);
        waitFor("fav button", this::favReady);
        // The card is marked in the lesson view, and favourites mode is then opened with no media.
        click(R.id.btn_course_card_fav);
        waitFor("marked", () -> favIcon() == R.mipmap.ic_course_card_fav_selected);

        open(null, true, null);
        // Favourites mode shows the one marked card under the fav title, still marked.
        waitFor("favourites", () -> pageCount() == 1);
        assertEquals(activity.getString(R.string.fav),
                ((TextView) activity.findViewById(R.id.tv_course_card_title)).getText().toString());
        waitFor("card html", () -> html(web(0, true)).contains("Apple"));
        waitFor("shown as marked", () -> favIcon() == R.mipmap.ic_course_card_fav_selected);

        click(R.id.btn_course_card_fav);
        waitFor("unmarked", () -> favIcon() == R.mipmap.ic_course_card_fav);

        // 下拉刷新：服务器上已没有收藏
        ((SmartRefreshLayout) activity.findViewById(R.id.srl_course_card)).autoRefresh();
        waitFor("no favourites", () -> activity.findViewById(R.id.tv_card_no_fav).getVisibility() == View.VISIBLE);

        // 在课文里再收藏一次，回到收藏界面刷新
        CourseCardActivity favActivity = activity;
        ActivityController<CourseCardActivity> favController = controller;
        // Clearing controller keeps open() from destroying the favourites activity, which is put
        // back afterwards.
        controller = null;
        open(lesson(101, 1001), false, null);
        waitFor("fav button again", this::favReady);
        click(R.id.btn_course_card_fav);
        waitFor("marked again", () -> favIcon() == R.mipmap.ic_course_card_fav_selected);
        controller.pause().stop().destroy();
        controller = favController;
        activity = favActivity;
        // The current adapter is kept so the wait below can require a new one from the refresh
        // rather than the old page.
        Object shown = pager().getAdapter();
        ((SmartRefreshLayout) activity.findViewById(R.id.srl_course_card)).autoRefresh();
        // Passes only when the refresh builds a new adapter with one page and hides the empty
        // view.
        waitFor("favourite back", () -> pager().getAdapter() != shown && pageCount() == 1
                && activity.findViewById(R.id.tv_card_no_fav).getVisibility() == View.GONE);
    }

    @Test
    public void favouriteAnswerForPageAlreadyLeftIsDropped() throws Exception {
        open(lesson(101, 1001), false, null);
        waitFor("cards", () -> pageCount() == 3);
        waitFor("fav button", this::favReady);
        activity.findViewById(R.id.btn_course_card_fav).performClick();
        // The pager moves to card 1 before the save answers; the answer meant for card 0 must not
        // mark card 1.
        pager().setCurrentItem(1);
        waitFor("saved", () -> {
            CourseItem c = offMain(() -> db().collectItemDao().find(1, 1, 1, 1));
            return c != null && c.collected;
        });
        settle();
        // The database shows item 1 as collected, yet card 1's icon stays unmarked and the button
        // stays clickable.
        assertEquals(R.mipmap.ic_course_card_fav, favIcon());
        assertTrue(activity.findViewById(R.id.btn_course_card_fav).isClickable());
    }
}
