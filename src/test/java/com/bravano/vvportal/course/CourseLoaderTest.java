/*
 * Tests CourseLoader against StubServer. Saving and deleting a favourite answer through
 * CollectSaveEvent and CollectDeleteEvent, and a stopped server turns those answers into nulls. A
 * cached save waits for a stored descriptor. Protected and plain files are read back, and opening
 * an exam checks the exam id and the network. The server starts once for the class, each test
 * instance registers on EventBus so its three subscribers fill the queue that nextEvent polls, and
 * database work is sent to the application's executor.
 */
package com.bravano.vvportal.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.BaseActivity;
import com.bravano.vvportal.course.db.CourseCardItem;
import com.bravano.vvportal.course.db.CourseDescriptor;
import com.bravano.vvportal.course.db.CourseItem;
import com.bravano.vvportal.course.db.CourseItemRef;
import com.bravano.vvportal.course.model.CollectSaveEvent;
import com.bravano.vvportal.course.model.CollectDeleteEvent;
import com.bravano.vvportal.course.ui.CourseExamActivity;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.multimedia.event.StopPlaybackEvent;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.net.CourseRequest;
import com.bravano.vvportal.net.ResponseParser;
import com.bravano.vvportal.net.download.FileDownloader;
import com.bravano.vvportal.stub.StubServer;
import com.ecnup.awnSBp2.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CourseLoaderTest {

    /**
     * Downloaded and built files are kept here and removed after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureStarted();
    }

    @Before
    public void register() {
        // JUnit makes a new instance for each test, so each instance registers and unregisters
        // itself; otherwise an earlier instance would keep receiving events.
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onList(CollectSaveEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onRef(CollectDeleteEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onStop(StopPlaybackEvent event) {
        events.add(event);
    }

    private Object nextEvent() throws InterruptedException {
        // Returns null when no event arrives within 10 s; the callers' casts still pass on null,
        // and the next field access then fails.
        return events.poll(10, TimeUnit.SECONDS);
    }

    // 样例课程第一课的卡片描述，从服务器替身取得
    private static CourseDescriptor descriptor() throws Exception {
        // blockingGet holds the calling thread until StubServer answers, so this needs the server
        // running.
        return ResponseParser.parseCourseCard(CourseRequest.fetchCourseCard("1001", "1", "", "3", "", "").blockingGet());
    }

    // 统计在后台发出：等服务器替身记下它
    private static boolean recorded(String name) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            // Iterates a copied array rather than the live record collection, which the server
            // thread may still be adding to. It tries up to 100 rounds of 50 ms, about 5 s.
            for (String record : StubServer.records().toArray(new String[0])) {
                if (record.startsWith(name + " ")) return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    // 数据库不许在主线程访问，如应用一样放到后台执行
    private static <T> T inBackground(Callable<T> job) throws Exception {
        // get() waits until the job finishes and rethrows any failure wrapped in an
        // ExecutionException.
        return VVPApplication.instance.executor.submit(job).get();
    }

    private static CourseCardItem item(int itemId) {
        // Only the item id varies, along with the file name built from it; item(2) is named 2.dat.
        return new CourseCardItem(1, itemId, "", "", "", "", itemId + ".dat", 0, 0, "", 0, 0, "", 1, 1, "");
    }

    @Test
    public void favouriteIsSavedStoredAndDeleted() throws Exception {
        // The arguments trace through to the answer: 7 comes back as courseId, 3 as userId and 5
        // as the page, while cardId 5001 comes from the first lesson's descriptor.
        CourseLoader.requestSaveCollect(7, item(2), descriptor(), 3, 5, false);
        CollectSaveEvent list = (CollectSaveEvent) nextEvent();
        assertEquals(5, list.page);
        assertEquals(1, list.items.size());
        CourseItem saved = list.items.get(0);
        assertEquals(7, saved.courseId);
        assertEquals(3, saved.userId);
        assertEquals(5001, saved.cardId);
        assertEquals(2, saved.itemId);
        CourseCardDatabase db = CourseCardDatabase.getInstance(VVPApplication.instance);
        // The save is also written locally: the row looked up by 7, 3, 1 and 2 is marked
        // collected.
        assertTrue(inBackground(() -> db.collectItemDao().find(7, 3, 1, 2)).collected);

        CourseLoader.requestDeleteCollect(7, saved, 5);
        CollectDeleteEvent ref = (CollectDeleteEvent) nextEvent();
        // The delete answer hands back the very object it was given, with the page echoed.
        assertSame(saved, ref.collectItem);
        assertEquals(5, ref.page);
        assertFalse(inBackground(() -> db.collectItemDao().find(7, 3, 1, 2)).collected);

        // 已不在收藏中：服务器回答错误码，结果为 null
        CourseLoader.requestDeleteCollect(7, saved, 5);
        assertNull(((CollectDeleteEvent) nextEvent()).collectItem);
    }

    @Test
    public void serverDownPostsNull() throws Exception {
        // Fetched first, because descriptor() itself needs the server.
        CourseDescriptor desc = descriptor();
        StubServer.stop();
        try {
            CourseLoader.requestSaveCollect(9, item(1), desc, 3, 4, false);
            CollectSaveEvent list = (CollectSaveEvent) nextEvent();
            // The page number still comes back when the request fails.
            assertNull(list.items);
            assertEquals(4, list.page);
            CourseItem fav = new CourseItem();
            fav.itemId = 1;
            CourseLoader.requestDeleteCollect(9, fav, 4);
            assertNull(((CollectDeleteEvent) nextEvent()).collectItem);
        } finally {
            StubServer.ensureStarted();
        }
    }

    @Test
    public void cachedRequestNeedsStoredDescriptor() throws Exception {
        CourseCardItem item = item(4);
        // courseRef names card 5002, which matches the descriptor stored below for lesson 1002.
        item.courseRef = new CourseItemRef(1, 5002, 4);
        Callable<Void> request = () -> {
            CourseLoader.requestSaveCollect(8, item, null, 3, 6, true);
            return null;
        };
        inBackground(request);
        // With no stored descriptor nothing is posted at all, unlike a stopped server, which posts
        // a null list; the short poll checks for that silence.
        assertNull(events.poll(500, TimeUnit.MILLISECONDS));

        CourseDescriptor desc = ResponseParser.parseCourseCard(
                CourseRequest.fetchCourseCard("1002", "1", "", "3", "", "").blockingGet());
        inBackground(() -> {
            CourseCardDatabase.getInstance(VVPApplication.instance).courseDescriptorDao().insert(desc);
            return null;
        });
        inBackground(request);
        assertEquals(5002, ((CollectSaveEvent) nextEvent()).items.get(0).cardId);
    }

    @Test
    public void readsProtectedAndPlainFiles() throws Exception {
        CourseDescriptor desc = descriptor();
        File list = new File(tmp.getRoot(), "items");
        // download answers OK once the file is written. The flag true reads the file as protected
        // and false as a plain zip, as the two reads here show.
        assertEquals("OK", FileDownloader.download(desc.baseUrl + desc.detailPath, list.getPath()).blockingGet());
        assertTrue(CourseLoader.readZipEntryText(desc, list, true).startsWith("[{\"item_id\":1,"));

        File detail = new File(tmp.getRoot(), "detail");
        FileDownloader.download(desc.baseUrl + desc.keyPrefix + "3.dat", detail.getPath()).blockingGet();
        // Detail files are decrypted whole using the descriptor, which gives the card's HTML.
        byte[] text = CourseLoader.decryptBytes(desc, Files.readAllBytes(detail.toPath()));
        assertTrue(new String(text, StandardCharsets.UTF_8).startsWith("<h2>Apple tree</h2>"));

        // 另一版本的同一课程得到另一密钥
        CourseDescriptor other = descriptor();
        other.version = "2";
        // A descriptor with another version must still decode without throwing but give different
        // text, so the version takes part in decoding.
        assertNotEquals(CourseLoader.readZipEntryText(desc, list, true), CourseLoader.readZipEntryText(other, list, true));

        File plain = new File(tmp.getRoot(), "plain.zip");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(plain))) {
            zos.putNextEntry(new ZipEntry("a"));
            zos.write("first".getBytes(StandardCharsets.UTF_8));
            zos.putNextEntry(new ZipEntry("b"));
            zos.write("second".getBytes(StandardCharsets.UTF_8));
        }
        // Only the first entry is returned: entries a and b were written, and just "first" comes
        // back.
        assertEquals("first", CourseLoader.readZipEntryText(desc, plain, false));

        File lines = tmp.newFile("lines.txt");
        Files.write(lines.toPath(), "<p>\nab</p>\n".getBytes(StandardCharsets.UTF_8));
        // Line breaks are dropped and the lines joined with nothing, so the split tag returns as
        // <p>ab</p>; a missing file gives an empty string.
        assertEquals("<p>ab</p>", CourseLoader.readFileText(lines.getPath()));
        assertEquals("", CourseLoader.readFileText(new File(tmp.getRoot(), "missing.html").getPath()));
    }

    @Test
    public void openExamChecksNetworkAndExamId() throws Exception {
        // A plain BaseActivity supplies the context for toasts and activity starts.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        CourseInfo course = new CourseInfo();
        MediaItem exam = new MediaItem();
        exam.examId = "e1";
        MediaItem noExam = new MediaItem();
        noExam.examId = "";

        CourseLoader.openExam(activity, noExam, course);
        assertEquals(activity.getString(R.string.start_empty_exam), ShadowToast.getTextOfLatestToast());

        CourseLoader.openExam(activity, exam, course);
        // A valid exam id first stops playback through an event, then starts CourseExamActivity
        // with exam_id and reports exam_open to the server.
        assertTrue(nextEvent() instanceof StopPlaybackEvent);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseExamActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("e1", started.getStringExtra("exam_id"));
        assertTrue(recorded("exam_open"));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a valid exam id alone is not enough to open the exam.
        shadowOf(cm).setActiveNetworkInfo(null);
        CourseLoader.openExam(activity, exam, course);
        assertEquals(activity.getString(R.string.start_network_error), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity already consumed the earlier launch, so null here means this call
        // started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
