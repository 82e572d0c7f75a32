/*
 * Drives a three-button record-and-playback control for one side of a course card: the left button
 * plays the card's reference audio, the centre button starts or finishes a recording, and the
 * right button plays the user's recording, or discards it while recording. The view never changes
 * its own state on a click; each handler only reports to RecordingCallback. The owner then calls
 * startRecording, stopRecording, startDefAudio, startUserAudio or resetState, which set the state
 * and call refreshControls to redraw the icons and progress rings. bind must run first, after the
 * children are bound in onFinishInflate, because it sets the audio data and builds the recording
 * animator.
 */
package com.bravano.vvportal.course.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ecnup.awnSBp2.R;
import com.bravano.vvportal.course.db.CourseCardItem;
import com.bravano.vvportal.customview.CircleProgressBar;
import com.bravano.vvportal.util.AgeUtil;
import com.bravano.vvportal.util.RecordFileHelper;

import java.io.File;

public class RecordingView extends ConstraintLayout {

    @BindView(R.id.btn_course_card_recorder_center)
    ImageView ivCenter;
    @BindView(R.id.btn_course_card_recorder_right)
    ImageView ivRight;
    @BindView(R.id.btn_course_card_recorder_left)
    ImageView ivLeft;

    @BindView(R.id.cpb_course_recorder_center)
    CircleProgressBar cpbCenter;
    @BindView(R.id.cpb_course_recorder_left)
    CircleProgressBar cpbLeft;
    @BindView(R.id.cpb_course_recorder_right)
    CircleProgressBar cpbRight;

    public RecordingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Idle shows the default controls, while Recording, DefAudio and UserAudio mark a running
     * recording, reference playback and playback of the user's file.
     */
    public enum RecordingState {
        Idle, Recording, DefAudio, UserAudio
    }

    /**
     * Null until bind runs; refreshControls switches on it, so bind must set it before any
     * refresh.
     */
    private RecordingState state;

    private CourseCardItem item;

    private boolean isFront;

    private File recordingFile;

    /**
     * Reference audio URL for the bound side; a null or empty value hides the left button.
     */
    private String defUrl;

    /**
     * Recording limit in seconds; the record animator counts from 0 to this value over durationSec
     * * 1000 ms.
     */
    private int durationSec;
    private float centerProgress;
    /**
     * recordAnimator drives the centre ring and is rebuilt by each bind; playAnimator is shared by
     * reference and user playback, so starting either one cancels the other.
     */
    private ValueAnimator recordAnimator, playAnimator;

    /**
     * Each click handler checks this for null, so clicks are ignored until a callback is set.
     */
    public RecordingCallback callback;

    {
        // Runs after the superclass constructor and adds the layout's children to this view before
        // the XML inflater calls onFinishInflate, where ButterKnife binds them.
        initView(getContext());
    }

    private void updateCenterProgress(ValueAnimator a) {
        centerProgress = (float) a.getAnimatedValue();
        // Converts elapsed seconds to a percentage: with durationSec 10, an animated value of 2.5
        // gives 25.
        cpbCenter.setProgress(centerProgress * 100 / durationSec);
    }

    private void updateLeftProgress(int duration, ValueAnimator a) {
        float elapsed = (float) a.getAnimatedValue();
        // The animator runs from 0 to duration, so the ratio does not depend on the unit. For
        // example, 1000 of 4000 gives 25.
        cpbLeft.setProgress(elapsed * 100 / duration);
    }

    private void updateRightProgress(int duration, ValueAnimator a) {
        float elapsed = (float) a.getAnimatedValue();
        // Same ratio as the left ring, drawn on the right ring for the user's recording.
        cpbRight.setProgress(elapsed * 100 / duration);
    }

    private void initView(Context context) {
        inflate(context, R.layout.layout_course_card_record, this);
    }

    private void refreshControls() {
        // Each case sets the centre icon, the side buttons and ring visibility; Idle, Recording
        // and DefAudio break to the last line, which hides the right ring, while UserAudio returns
        // early to keep it visible.
        switch (state) {
            case Idle:
                ivCenter.setImageResource(R.mipmap.ic_course_card_record_start);

                refreshLeftButton();

                refreshRightButton();

                cpbCenter.setVisibility(GONE);
                cpbLeft.setVisibility(GONE);
                break;
            case Recording:
                // While recording, the right button becomes a discard button and only the centre
                // ring shows.
                ivCenter.setImageResource(R.mipmap.ic_course_card_record_stop);

                refreshLeftButton();

                ivRight.setImageResource(R.mipmap.ic_course_card_record_drop);
                ivRight.setVisibility(VISIBLE);

                cpbCenter.setVisibility(VISIBLE);
                cpbLeft.setVisibility(GONE);
                break;
            case DefAudio:
                ivCenter.setImageResource(R.mipmap.ic_course_card_record_start);

                // During reference playback the left button shows pause and its ring animates; the
                // right button stays available if a recording exists.
                ivLeft.setImageResource(R.mipmap.ic_course_card_replay_pause);
                ivLeft.setVisibility(VISIBLE);

                refreshRightButton();

                cpbCenter.setVisibility(GONE);
                cpbLeft.setVisibility(VISIBLE);
                break;
            case UserAudio:
                ivCenter.setImageResource(R.mipmap.ic_course_card_record_start);

                refreshLeftButton();

                ivRight.setImageResource(R.mipmap.ic_course_card_replay_pause);
                ivRight.setVisibility(VISIBLE);

                cpbCenter.setVisibility(GONE);
                cpbLeft.setVisibility(GONE);
                cpbRight.setVisibility(VISIBLE);
                return;
            default:
                return;
        }
        cpbRight.setVisibility(GONE);
    }

    private void refreshLeftButton() {
        if (!TextUtils.isEmpty(defUrl)) {
            ivLeft.setVisibility(VISIBLE);
            ivLeft.setImageResource(R.mipmap.ic_course_card_ori_play);
        } else {
            ivLeft.setVisibility(GONE);
        }
    }

    private void refreshRightButton() {
        // Replay appears only when the recording file for this card side exists on disk, so a card
        // with no recording shows no right button in Idle.
        if (null != recordingFile && recordingFile.exists()) {
            ivRight.setImageResource(R.mipmap.ic_course_card_replay_play);
            ivRight.setVisibility(VISIBLE);
        } else {
            ivRight.setVisibility(GONE);
        }
    }

    /**
     * item must not be null, since its fields are read directly. Calling bind again cancels the
     * previous record animator and builds a new one for the new duration.
     */
    public void bind(int courseId, RecordingState state, CourseCardItem item, boolean isFront) {
        this.isFront = isFront;
        // The file is chosen from the course id, item and side, and it may not exist yet.
        recordingFile = RecordFileHelper.getRecordFile(courseId, item, isFront);
        this.state = state;
        this.item = item;
        // isFront selects the front side's audio URL and duration instead of the back side's, and
        // the matching enabled flag hides the whole view.
        if (isFront) {
            this.defUrl = item.userAudioUrl;
            this.durationSec = item.userAudioDuration;
            if (item.isUserAudioEnabled()) {
                setVisibility(VISIBLE);
            } else {
                setVisibility(GONE);
            }
        } else {
            this.defUrl = item.audioUrl;
            this.durationSec = item.audioDuration;
            if (item.isAudioEnabled()) {
                setVisibility(VISIBLE);
            } else {
                setVisibility(GONE);
            }
        }

        // Icons are drawn before the animator is rebuilt, and the state passed in decides which
        // buttons show.
        refreshControls();

        // Cancelling fires the old animator's cancel listener, so a recording still animating from
        // an earlier bind does not later report a finish.
        if (null != recordAnimator) recordAnimator.cancel();
        recordAnimator = ValueAnimator.ofFloat(0, durationSec);
        recordAnimator.setDuration(durationSec * 1000L);
        recordAnimator.setInterpolator(new LinearInterpolator());
        recordAnimator.addUpdateListener(this::updateCenterProgress);

        recordAnimator.addListener(new AnimatorListenerAdapter() {
            // Set by a cancel and cleared on the next start, so the end listener can tell a cancel
            // apart from reaching the limit.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
                centerProgress = 0;
                cpbCenter.setProgress(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                centerProgress = 0;
                // A natural end fills the ring to 100 before the callback runs.
                cpbCenter.setProgress(100);

                // Reaching the end of the limit finishes the recording and keeps it
                // (delete=false). A cancel also ends the animator, but whoever cancelled has
                // finished the recording already.
                if (!canceled && null != callback) callback.onRecordFinish(RecordingView.this, false);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                canceled = false;
                centerProgress = 0;

                cpbCenter.setProgress(0);
            }
        });
    }


    @OnClick(R.id.btn_course_card_recorder_center)
    public void onRecordCenterClick() {
        // Outside Recording, any playback is stopped before the owner is asked to start recording;
        // the state changes only when the owner calls startRecording.
        if (state == RecordingState.Idle || state == RecordingState.UserAudio || state == RecordingState.DefAudio) {
            if (null != callback) {
                callback.onPlaybackStop(this);
                callback.onCenterStart(this, isFront);
            }

        } else if (state == RecordingState.Recording) {
            // A second centre tap during recording finishes and keeps it (delete=false), the same
            // report the animator sends at the time limit.
            if (null != callback) callback.onRecordFinish(RecordingView.this, false);
        }
    }

    @OnClick(R.id.btn_course_card_recorder_right)
    public void onRecordRightClick() {
        // Rapid repeat taps are dropped here, but not on the centre button.
        if (AgeUtil.isFastClick()) return;
        if (state == RecordingState.Idle || state == RecordingState.DefAudio) {
            if (null != callback) {
                callback.onUserPlayStart(this);
            }

        } else if (state == RecordingState.Recording) {
            // During recording the right button is the discard button, so it reports delete=true.
            if (null != callback) callback.onRecordFinish(RecordingView.this, true);

        } else if (state == RecordingState.UserAudio) {
            // Tapping while the user's recording plays asks the owner to stop it.
            if (null != callback) callback.onPlaybackStop(this);
        }
    }

    @OnClick(R.id.btn_course_card_recorder_left)
    public void onRecordLeftClick() {
        if (AgeUtil.isFastClick()) return;
        // Idle and UserAudio go to onDefPlayStart, while DefAudio goes to onDefPlayStop.
        if (state == RecordingState.Idle || state == RecordingState.UserAudio) {
            if (null != callback) callback.onDefPlayStart(RecordingView.this);
        } else if (state == RecordingState.DefAudio) {
            if (null != callback) callback.onDefPlayStop(RecordingView.this);
        }
    }

    public void startRecording() {
        this.state = RecordingState.Recording;
        refreshControls();
        // Null until bind has run. A running animator is cancelled first so its end does not
        // report a finish; start then clears the canceled flag and restarts the ring from 0.
        if (null != recordAnimator) {
            if (recordAnimator.isRunning()) {
                recordAnimator.cancel();
            }
            recordAnimator.start();
        }
    }

    public void startDefAudio(int duration) {
        this.state = RecordingState.DefAudio;
        refreshControls();

        if (null != playAnimator) playAnimator.cancel();

        playAnimator = ValueAnimator.ofFloat(0, duration);
        // Here duration is in milliseconds, since it goes straight to setDuration; for example,
        // 3000 animates the left ring for 3 seconds.
        playAnimator.setDuration(duration);
        playAnimator.setInterpolator(new LinearInterpolator());
        playAnimator.addUpdateListener(a -> updateLeftProgress(duration, a));
        playAnimator.start();
    }

    public void stopRecording() {
        this.state = RecordingState.Idle;
        refreshControls();
        // Cancelling resets the ring to 0 and, through the canceled flag, keeps the animator from
        // reporting onRecordFinish.
        if (null != recordAnimator && recordAnimator.isRunning()) {
            recordAnimator.cancel();
        }
    }

    /**
     * Mirrors startDefAudio for the user's file: duration is in milliseconds and the right ring
     * shows the progress.
     */
    public void startUserAudio(int duration) {
        this.state = RecordingState.UserAudio;
        refreshControls();

        if (null != playAnimator) playAnimator.cancel();

        playAnimator = ValueAnimator.ofFloat(0, duration);
        playAnimator.setDuration(duration);
        playAnimator.setInterpolator(new LinearInterpolator());
        playAnimator.addUpdateListener(a -> updateRightProgress(duration, a));
        playAnimator.start();
    }

    /**
     * Returns to Idle, stops whichever playback ring is running and makes the left button
     * clickable again after disableLeftClick; the record animator is left alone.
     */
    public void resetState() {
        this.state = RecordingState.Idle;
        refreshControls();

        if (null != playAnimator) playAnimator.cancel();

        enableLeftClick();
    }


    public void setCallback(RecordingCallback callback) {
        this.callback = callback;
    }

    /**
     * Blocks only taps on ivLeft; the owner undoes it with enableLeftClick or resetState.
     */
    public void disableLeftClick() {
        ivLeft.setClickable(false);
    }

    public void enableLeftClick() {
        ivLeft.setClickable(true);
    }

    public String getDefUrl() {
        return defUrl;
    }

    public String getOss() {
        // Returns null when bind has not run yet.
        return null != item ? item.oss : null;
    }

    public File getRecordingFile() {
        return recordingFile;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fills the @BindView fields and click handlers from the children added in the instance
        // initializer; until this runs, refreshControls and the click methods have no views to
        // use.
        ButterKnife.bind(this);
    }

    /**
     * Implemented by the owner, which plays the audio and records, then calls back into this view
     * to change its state.
     */
    public interface RecordingCallback {
        void onUserPlayStart(RecordingView view);

        void onCenterStart(RecordingView view, boolean isFront);

        void onPlaybackStop(RecordingView view);

        void onRecordFinish(RecordingView view, boolean delete);

        void onDefPlayStart(RecordingView view);

        void onDefPlayStop(RecordingView view);
    }
}
