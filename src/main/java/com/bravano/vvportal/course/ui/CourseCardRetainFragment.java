/*
 * Headless fragment, retained across activity recreation, that does blocking card work. It
 * downloads face templates and card archives, runs archives through CourseLoader.decryptBytes,
 * splits the result into front and back text and wraps each face in its template. Template paths
 * live in two maps guarded by the instance lock. cacheTemplateFile must therefore run before
 * extractCardContent for a card's template to be used; otherwise the face gets only the basic
 * wrapper. Results leave through EventBus: a CourseFile after a successful download and a
 * ContentEvent after extraction.
 */
package com.bravano.vvportal.course.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.bravano.vvportal.course.CourseLoader;
import com.bravano.vvportal.course.db.CourseCardItem;
import com.bravano.vvportal.course.db.CourseDescriptor;
import com.bravano.vvportal.course.model.ContentEvent;
import com.bravano.vvportal.course.model.CourseFile;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.net.download.FileDownloader;
import com.bravano.vvportal.util.WebViewUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * 卡片阅读的后台任务：无界面、跨重建保留。缓存正反面模板，下载并解开卡片压缩包，
 * 以 CourseFile / ContentEvent 通知页面。方法均在后台线程调用。
 */
public class CourseCardRetainFragment extends Fragment {

    // 模板名 -> 本地路径
    private final Map<String, String> frontPaths = new HashMap<>();
    /**
     * Same shape as frontPaths but for back-face templates. Both maps are only touched inside
     * synchronized methods.
     */
    private final Map<String, String> backPaths = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps both path maps, and so the cached template locations, when
        // the hosting activity is recreated.
        setRetainInstance(true);
    }

    public synchronized String getFrontPath(String name) {
        return frontPaths.get(name);
    }

    public synchronized String getBackPath(String name) {
        return backPaths.get(name);
    }

    /**
     * 模板不在本地时从 baseUrl + fPref 下载，然后记下路径
     */
    public synchronized void cacheTemplateFile(int courseId, String fPref, File file, boolean isFront,
                                           CourseDescriptor descriptor) {
        // An existing file is used as is. If the download fails, the map is left unchanged, so a
        // later lookup returns null. The download runs while the lock is held, so getFrontPath and
        // getBackPath callers wait until it finishes.
        if (!file.exists() && !download(descriptor.baseUrl + fPref, file)) {
            return;
        }
        if (isFront) {
            // Paths are keyed by the descriptor's template name, so descriptors that share a name
            // share one cached path.
            frontPaths.put(descriptor.frontName, file.getAbsolutePath());
        } else {
            backPaths.put(descriptor.backName, file.getAbsolutePath());
        }
    }

    /**
     * 下载卡片压缩包，完成后发出 CourseFile（itemId、libraryId 定位页面）
     */
    public void downloadDetailZip(File file, String fPref, int itemId, int libraryId,
                                  CourseDescriptor card, int courseId) {
        // This call blocks until the download ends. A failed download posts nothing, so no event
        // of any kind follows it.
        if (download(card.baseUrl + fPref, file)) {
            EventBus.getDefault().post(new CourseFile(itemId, libraryId, file, card));
        }
    }

    /**
     * 解密解压卡片压缩包，按 position（"正面起点,长度;反面起点,长度"）取出正反面内容，
     * 套入模板后以 ContentEvent 发给第 index 页
     */
    public void extractCardContent(File file, CourseDescriptor card, CourseCardItem item, int index) {
        try {
            // The whole file is read into memory, and the cast to int limits the size to what an
            // int can hold.
            byte[] raw = new byte[(int) file.length()];
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                in.readFully(raw);
            }
            byte[] data = CourseLoader.decryptBytes(card, raw);
            // A null result ends the method quietly without posting any ContentEvent.
            if (data == null) {
                return;
            }
            String front = null;
            String back = null;
            // Without a position string, all the data becomes the front text and the back stays
            // null.
            if (TextUtils.isEmpty(item.position)) {
                front = new String(data, StandardCharsets.UTF_8);
            } else {
                // For example, position "0,120;120,80" gives front bytes 0 to 119 and back bytes
                // 120 to 199, each decoded as UTF-8.
                String[] parts = item.position.split(";");
                front = slice(data, parts[0]);
                back = slice(data, parts[1]);
            }
            // A face the item lacks stays null in the event. A face whose template path was never
            // cached falls back to the basic wrapper inside fillTemplate.
            String frontHtml = item.hasFrontCard() ? fillTemplate(getFrontPath(card.frontName), front) : null;
            String backHtml = item.hasBackCard() ? fillTemplate(getBackPath(card.backName), back) : null;
            EventBus.getDefault().post(new ContentEvent(index, frontHtml, backHtml));
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    /**
     * range has the form "start,length" in bytes. Spaces around the numbers are trimmed, and
     * anything non-numeric throws NumberFormatException.
     */
    private static String slice(byte[] data, String range) {
        String[] r = range.split(",");
        int start = Integer.parseInt(r[0].trim());
        int length = Integer.parseInt(r[1].trim());
        return new String(data, start, length, StandardCharsets.UTF_8);
    }

    /**
     * 内容放进模板中 id 为 card_content 的元素；没有模板时只做基本包装
     */
    private static String fillTemplate(String templatePath, String content) {
        // Null content, such as the back face when no position string was given, is treated as an
        // empty string.
        if (content == null) {
            content = "";
        }
        if (TextUtils.isEmpty(templatePath)) {
            return WebViewUtil.wrapHtmlContent(content);
        }
        // The template file is read and parsed again on every call. If it has no element with id
        // card_content, the content is appended to the body instead. The full document HTML is
        // returned.
        Document doc = Jsoup.parse(CourseLoader.readFileText(templatePath));
        Element holder = doc.getElementById("card_content");
        if (holder != null) {
            holder.html(content);
        } else {
            doc.body().append(content);
        }
        return doc.html();
    }

    private static boolean download(String url, File file) {
        try {
            File parent = file.getParentFile();
            // Parent directories are created before the download so the target path can be
            // written.
            if (parent != null) {
                parent.mkdirs();
            }
            // blockingGet waits for the downloader's single result. Success requires both the
            // exact result "OK" and the file existing afterwards.
            return "OK".equals(FileDownloader.download(url, file.getAbsolutePath()).blockingGet())
                    && file.exists();
        } catch (Exception e) {
            AppLogger.logError(e);
            // Any exception, including one raised through blockingGet, counts as a failed
            // download.
            return false;
        }
    }
}
