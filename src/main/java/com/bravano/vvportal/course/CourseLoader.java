/*
 * Reads course archive content, either from plain zip files or from encrypted ones that a native
 * call decrypts with a key derived from the course descriptor, and reads plain text files. It
 * sends collect and uncollect requests on the RxJava IO scheduler; their callbacks update the
 * local course database and post exactly one EventBus result event each. openExam stops media
 * playback before it opens the exam screen.
 */
package com.bravano.vvportal.course;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Pair;

import com.SafetyFile.StsFSCNativeClass;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.BaseActivity;
import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.course.db.CourseCardItem;
import com.bravano.vvportal.course.db.CourseDescriptor;
import com.bravano.vvportal.course.db.CourseItem;
import com.bravano.vvportal.course.model.CollectSaveEvent;
import com.bravano.vvportal.course.model.CollectDeleteEvent;
import com.bravano.vvportal.course.ui.CourseExamActivity;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.multimedia.event.StopPlaybackEvent;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.network.AppDao;
import com.bravano.vvportal.statistic.ExamStatistics;
import com.bravano.vvportal.tools.DigestUtil;

import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.json.JSONException;

public class CourseLoader {
    // Key of the encrypted course archives
    private static String buildZipKey(CourseDescriptor desc) {
        // The same identifier, company identifier and version always give the same key, while a
        // new version gives a new key. Callers pass the key to the native decrypt call doubled, as
        // key + key.
        return "examplevendor" + DigestUtil.digest(desc.identifier + desc.companyIdentifier + desc.version);
    }

    // Returns the text of the first entry of the archive
    public static String readZipEntryText(CourseDescriptor desc, File file, boolean isProtected) {

        ZipInputStream is = null;
        ByteArrayOutputStream os = null;
        String result = null;

        try {
            // A protected file is read whole into memory and decrypted before unzipping; a plain
            // file is unzipped straight from disk.
            if (isProtected) {

                is = new ZipInputStream(new ByteArrayInputStream(readDecryptedFile(file, buildZipKey(desc))));
            } else {
                is = new ZipInputStream(new FileInputStream(file));
            }

            os = new ByteArrayOutputStream();

            // Only the first zip entry is read, and any later entries are ignored. An archive with
            // no entries gives "" rather than null.
            if (is.getNextEntry() != null) {
                byte[] buf = new byte[4096];
                int len;
                while ((len = is.read(buf, 0, buf.length)) != -1) {
                    os.write(buf, 0, len);
                }
            }

            os.flush();
            // Decodes the bytes with the platform default charset.
            result = os.toString();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != is) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Null when any IOException occurs, including a failure from readDecryptedFile.
        return result;
    }

    public static String readFileText(String filePath) {
        StringBuilder sb = new StringBuilder();

        try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with no separator, because readLine drops line terminators. A
                // read error returns whatever text was gathered before it.
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    @SuppressLint("CheckResult")
    public static void requestDeleteCollect(int courseId, CourseItem collectItem, int page) throws UnsupportedEncodingException, JSONException {
        // No observeOn is applied, so onCollectDeleted, with its database write and event post,
        // does not hop to the main thread.
        ApiClient.deleteCollect(courseId, collectItem.itemId).subscribeOn(Schedulers.io())
                .subscribe((pair, error) -> onCollectDeleted(collectItem, page, pair, error));
    }

    @SuppressLint("CheckResult")
    public static void requestSaveCollect(int courseId, CourseCardItem item, CourseDescriptor card, int userId, int page, boolean favMode)
            throws UnsupportedEncodingException, JSONException {
        // In favourites mode without a card, the card comes from the local database. If none is
        // found there, no request is sent and nothing is posted.
        CourseDescriptor requestCard = favMode && null == card && item.courseRef != null
                ? CourseCardDatabase.getInstance(VVPApplication.instance).courseDescriptorDao().find(item.courseRef.groupId, item.courseRef.libraryId) : card;

        // requestCard is computed once and captured by the lambda; the database lookup above runs
        // on the caller's thread, before the request is subscribed.
        if (requestCard != null) {
            ApiClient.saveCollect(courseId, item.libraryId, item.itemId, requestCard.id).subscribeOn(Schedulers.io())
                    .subscribe((pair, error) -> onCollectSaved(item, requestCard, courseId, userId, page, pair, error));
        }
    }

    public static void openExam(BaseActivity activity, MediaItem item, CourseInfo courseInfo) {
        // The network check comes first, so with no connection the user sees the network error
        // even if the item has no exam id.
        if (ApiClient.isNetworkAvailable()) {
            String examId = item.getExamId();
            if (!TextUtils.isEmpty(examId)) {
                // Playback is stopped through the event and then through the service before the
                // exam screen starts, so audio does not continue behind the exam.
                org.greenrobot.eventbus.EventBus.getDefault().post(new StopPlaybackEvent(true));
                MultimediaService.stopPlayback();


                CourseExamActivity.start(activity, examId, courseInfo, item);

                // Statistics are recorded only after the exam screen has been started, and only on
                // this path.
                ExamStatistics.onExamOpened(item, courseInfo);
            } else {
                activity.showEmptyExamTip();
            }
        } else {
            activity.showNetworkError();
        }
    }

    /**
     * Every path posts exactly one CollectDeleteEvent, carrying null on failure, so subscribers always
     * get a reply. A missing pair counts as failure.
     */
    private static void onCollectDeleted(CourseItem collectItem, int page, Pair<String, Map<String, String>> pair, Throwable error) {
        try {
            if (pair != null) {
                // A result code of 1 is the only success case. The item is marked uncollected
                // locally before the event is posted, so subscribers that reload from the database
                // see the change.
                if (AppDao.parseResultCode(pair) == 1) {
                    CourseCardDatabase.getInstance(VVPApplication.instance).courseItemDao().markUncollected(collectItem.itemId, collectItem.cardId);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new CollectDeleteEvent(collectItem, page));
                } else {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new CollectDeleteEvent(null, page));
                }
            } else {
                org.greenrobot.eventbus.EventBus.getDefault().post(new CollectDeleteEvent(null, page));
            }
        } catch (Exception e) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new CollectDeleteEvent(null, page));
            e.printStackTrace();
        }
    }

    /**
     * As with deletes, exactly one CollectSaveEvent is posted. Parse or insert exceptions also post
     * null.
     */
    private static void onCollectSaved(CourseCardItem item, CourseDescriptor card, int courseId, int userId, int page, Pair<String, Map<String, String>> pair, Throwable error) {
        try {
            if (pair != null) {
                // The parsed items are inserted before the event is posted, so listeners that
                // query the database find them.
                List<CourseItem> result = AppDao.parseCourseItems(pair, item, card, courseId, userId);
                CourseCardDatabase.getInstance(VVPApplication.instance).courseItemDao().insert(result);
                org.greenrobot.eventbus.EventBus.getDefault().post(new CollectSaveEvent(result, page));
            } else {
                org.greenrobot.eventbus.EventBus.getDefault().post(new CollectSaveEvent(null, page));
            }
        } catch (Exception e) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new CollectSaveEvent(null, page));
        }
    }

    public static byte[] decryptBytes(CourseDescriptor desc, byte[] inBuff) {
        if (null != inBuff) {
            String key = buildZipKey(desc);
            // A null buffer skips everything and returns null. The decrypted bytes are expected to
            // be a zip whose first entry holds the content.
            byte[] outBuff = StsFSCNativeClass.getDeCryptData(inBuff, inBuff.length, key + key);
            ZipInputStream is = null;
            ByteArrayOutputStream os = null;
            byte[] result;
            try {
                is = new ZipInputStream(new ByteArrayInputStream(outBuff));
                os = new ByteArrayOutputStream();
                if (is.getNextEntry() != null) {
                    int ch;
                    // Copies the first entry one byte at a time; an archive with no entries yields
                    // an empty array.
                    while ((ch = is.read()) != -1) {
                        os.write(ch);
                    }
                }
                os.flush();
                result = os.toByteArray();

            } catch (IOException e) {
                e.printStackTrace();
                // Returns null on a read error, while the finally block still closes both streams.
                return null;
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
        return null;
    }

    private static byte[] readDecryptedFile(File file, String key) throws IOException {
        byte[] inBuff;
        BufferedInputStream input = null;
        ByteArrayOutputStream output = null;
        try {
            // Reads the whole file into memory one byte at a time through a buffer. IOException is
            // not caught here and reaches the caller.
            input = new BufferedInputStream(new FileInputStream(file));
            output = new ByteArrayOutputStream();
            int ch;
            while (-1 != (ch = input.read())) {
                output.write(ch);
            }
            output.flush();
            output.close();
            inBuff = output.toByteArray();

        } finally {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
        }

        // The key is doubled here in the same way as in decryptBytes, so both paths decrypt with
        // the same input.
        return StsFSCNativeClass.getDeCryptData(inBuff, inBuff.length, key + key);
    }
}
