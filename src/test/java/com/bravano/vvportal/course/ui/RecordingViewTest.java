/*
 * Tests RecordingView on the front card of a CourseCardActivity lesson: recording start and stop,
 * the side's time limit, dropping a recording, playing the original audio from getOss() plus
 * getDefUrl() and the local recording, a failed playback, and a denied microphone permission.
 * Button states are read from the mipmap each button's drawable was created from. A shadow
 * MediaRecorder creates the output file in prepare, and a ShadowMediaPlayer create listener keeps
 * the latest player in player. The Choreographer is paused so animations advance only as the clock
 * does.
 */
package com.bravano.vvportal.course.ui;

import static com.bravano.vvportal.course.ui.CourseCardActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.util.AgeUtil;
import com.ecnup.awnSBp2.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingViewTest.FileWritingMediaRecorder.class)
public class RecordingViewTest {

    /** 设备上的 MediaRecorder 在 prepare 时建好输出文件，Robolectric 的替身不写文件：这里照设备做 */
    @Implements(MediaRecorder.class)
    public static class FileWritingMediaRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void prepare() {
            // After the shadow's own prepare, opening and closing a stream on the output path
            // leaves an empty file there. An IOException is rethrown unchecked because this
            // override declares no checked exception.
            super.prepare();
            try {
                new FileOutputStream(getOutputPath()).close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private CourseCardActivity activity;
    private RecordingView recorder;
    /**
     * Replaced by the create listener each time a MediaPlayer is built, so it holds the shadow of
     * the latest one.
     */
    private ShadowMediaPlayer player;

    @Before
    public void setUp() throws Exception {
        // 每个测试的时钟从同一处起，isFastClick 却记着之前测试里的点击：拨开时钟，再让它记下现在；
        // 动画按时钟逐帧走，不在一次 idle 里跑完录音时限
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        AgeUtil.isFastClick();
        ShadowChoreographer.setPaused(true);
        CourseCardActivityTest.storeBook();
        Intent it = CourseCardActivityTest.lessonIntent(CourseCardActivityTest.lesson(101, 1001), false);
        activity = Robolectric.buildActivity(CourseCardActivity.class, it).setup().get();
        // The lambda assigns recorder as a side effect. A center icon of 0 means its drawable is
        // not set yet.
        waitFor("first card", () -> (recorder = frontRecorder()) != null && icon(R.id.btn_course_card_recorder_center) != 0);
        // 换页（也包括打开后恢复位置）会停掉录音，先等它过去
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Removes any file already at the recording path, so later exists() checks reflect only
        // this test.
        recorder.getRecordingFile().delete();
        // Set after setup, so only players made during the test body are captured.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
    }

    private RecordingView frontRecorder() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Integer.valueOf(0).equals also handles views with a null tag; only the card whose
            // view is tagged 0 is taken.
            if (f instanceof CourseCardFragment && f.getView() != null && Integer.valueOf(0).equals(f.getView().getTag())) {
                return f.getView().findViewById(R.id.course_card_group_right).findViewById(R.id.record_view);
            }
        }
        return null;
    }

    private int icon(int id) {
        ImageView v = recorder.findViewById(id);
        // Returns 0 when the button has no drawable.
        return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private void click(int id) throws InterruptedException {
        recorder.findViewById(id).performClick();
        // Five rounds of 100 ms shadow time each advance the main looper 500 ms per click, with
        // short real sleeps for other threads.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void grantedRecordingKeepsFileShowsPlayAndOriginalPlays() throws Exception {
        shadowOf(VVPApplication.instance).grantPermissions(Manifest.permission.RECORD_AUDIO);
        File file = recorder.getRecordingFile();

        click(R.id.btn_course_card_recorder_center);
        waitFor("recording", () -> icon(R.id.btn_course_card_recorder_center) == R.mipmap.ic_course_card_record_stop);
        click(R.id.btn_course_card_recorder_center);
        // The second click stops recording; the file left by the shadow recorder's prepare stays.
        assertEquals(R.mipmap.ic_course_card_record_start, icon(R.id.btn_course_card_recorder_center));
        assertTrue(file.exists());
        assertTrue(recorder.findViewById(R.id.btn_course_card_recorder_right).isShown());
        assertEquals(R.mipmap.ic_course_card_replay_play, icon(R.id.btn_course_card_recorder_right));

        // 原音：服务器上 oss 加音频文件
        Uri uri = Uri.parse(recorder.getOss() + recorder.getDefUrl());
        // Registering the original's data source with a 3000 ms duration lets the player prepare
        // it; player then holds the player made by the left click.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VVPApplication.instance, uri),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        click(R.id.btn_course_card_recorder_left);
        assertEquals(DataSource.toDataSource(VVPApplication.instance, uri), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(R.mipmap.ic_course_card_replay_pause, icon(R.id.btn_course_card_recorder_left));
    }

    @Test
    public void recordingStopsAtTheSidesRecordTime() throws Exception {
        // 第一张卡片正面：数据中 front_record_time=10
        shadowOf(VVPApplication.instance).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(R.id.btn_course_card_recorder_center);
        waitFor("recording", () -> icon(R.id.btn_course_card_recorder_center) == R.mipmap.ic_course_card_record_stop);
        // With the click's 500 ms, the clock is at least 9.5 s past the start, and the stop icon
        // still showing means the limit has not fired. Another 1.5 s passes the 10 s limit, and
        // the recording ends without a click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(R.mipmap.ic_course_card_record_stop, icon(R.id.btn_course_card_recorder_center));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(R.mipmap.ic_course_card_record_start, icon(R.id.btn_course_card_recorder_center));
        assertTrue(recorder.getRecordingFile().exists());
    }

    @Test
    public void droppedRecordingIsDeletedAndFinishedOnce() throws Exception {
        shadowOf(VVPApplication.instance).grantPermissions(Manifest.permission.RECORD_AUDIO);
        List<Object> finishes = new ArrayList<>();
        // The original callback is read before it is replaced, so the proxy can forward every call
        // to it while logging the second argument of each onRecordFinish.
        RecordingView.RecordingCallback fragment = recorder.callback;
        recorder.setCallback((RecordingView.RecordingCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RecordingView.RecordingCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onRecordFinish")) finishes.add(args[1]);
                    return method.invoke(fragment, args);
                }));
        click(R.id.btn_course_card_recorder_center);
        waitFor("recording", () -> icon(R.id.btn_course_card_recorder_center) == R.mipmap.ic_course_card_record_stop);
        click(R.id.btn_course_card_recorder_right);
        // Exactly one finish call, with true, is allowed when the right button drops a recording
        // in progress.
        assertEquals(Collections.singletonList(true), finishes);
        assertFalse(recorder.getRecordingFile().exists());
        assertEquals(R.mipmap.ic_course_card_record_start, icon(R.id.btn_course_card_recorder_center));
    }

    @Test
    public void failedPlaybackFreesButtonsAndOwnRecordingPlaysOffline() throws Exception {
        // 原音打不开：左键仍可再点
        Uri uri = Uri.parse(recorder.getOss() + recorder.getDefUrl());
        // setDataSource throws for the original's URI, and the left button must stay clickable
        // afterwards.
        ShadowMediaPlayer.addException(DataSource.toDataSource(VVPApplication.instance, uri), new IOException("unreachable"));
        click(R.id.btn_course_card_recorder_left);
        assertTrue(recorder.findViewById(R.id.btn_course_card_recorder_left).isClickable());

        // 自己的录音在本地，离线也能播
        File file = recorder.getRecordingFile();
        // An empty file at the recording path stands in for a finished recording; with the active
        // network cleared, it must still play.
        new FileOutputStream(file).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VVPApplication.instance, Uri.fromFile(file)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        click(R.id.btn_course_card_recorder_right);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(R.mipmap.ic_course_card_replay_pause, icon(R.id.btn_course_card_recorder_right));

        // 播放出错：像设备上一样，出错状态下 stop 会抛异常
        player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // Under ASSERT, a call the player's state does not allow throws from inside the error
        // listener and fails the test; the icon returning to play shows the handler finished.
        player.invokeErrorListener(1, 0);
        assertEquals(R.mipmap.ic_course_card_replay_play, icon(R.id.btn_course_card_recorder_right));
    }

    @Test
    public void deniedPermissionShowsMessageAndRecordsNothing() throws Exception {
        // With a rationale requested and no permission granted, the center click shows a dialog;
        // declining it must give the mic_deny toast, keep the start icon and create no file.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        click(R.id.btn_course_card_recorder_center);
        AlertDialog rationale = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("message", () -> activity.getString(R.string.mic_deny).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.ic_course_card_record_start, icon(R.id.btn_course_card_recorder_center));
        assertFalse(recorder.getRecordingFile().exists());
    }
}
