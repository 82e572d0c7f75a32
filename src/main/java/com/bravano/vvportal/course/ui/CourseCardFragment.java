/*
 * Shows one card page with a front and a back side, each rendering HTML in its own WebView, and
 * handles flipping between them, playing reference and user audio, and recording the user's voice.
 * onAttach takes the host activity, onCreate reads the arguments and picks the starting side, and
 * onCreateView builds the views, registers on EventBus and posts subscribeCardContent. That call,
 * on an io thread, finds the descriptor, caches the side templates and either downloads or
 * extracts the detail archive. Loaded content comes back as a ContentEvent for this position and
 * goes into the WebViews, while display mode, page selection and turn clicks also arrive as
 * events. The one player field and the one recorder field are shared by both recording views, so
 * starting one releases the player or stops the recorder first.
 */
package com.bravano.vvportal.course.ui;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ecnup.awnSBp2.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.course.CardDisplayMode;
import com.bravano.vvportal.course.db.CourseCardItem;
import com.bravano.vvportal.course.db.CourseDescriptor;
import com.bravano.vvportal.course.model.ContentEvent;
import com.bravano.vvportal.course.model.CourseFile;
import com.bravano.vvportal.course.model.PageSelectedEvent;
import com.bravano.vvportal.course.model.TurnClickEvent;
import com.bravano.vvportal.course.model.DisplayModeChangeEvent;
import com.bravano.vvportal.customview.CourseCardWebView;
import com.bravano.vvportal.customview.RoundRectProgressBar;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.util.RecordFileHelper;
import com.bravano.vvportal.util.WebViewUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.RequestExecutor;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One page of the card pager: a front and a back group, each with its own WebView, progress bar
 * and recording view. EventBus events reach every page, so each handler filters on cardPosition or
 * the page's own item and library id.
 */
public class CourseCardFragment extends BaseFragment implements ValueCallback, RecordingView.RecordingCallback {
    /**
     * Set by the generated binding in onCreateView and cleared by unbind in onDestroyView, so it
     * is null outside that window; bound to course_card_group_right, while groupBack comes from
     * course_card_group_left.
     */
    @BindView(R.id.course_card_group_right)
    ViewGroup groupFront;
    @BindView(R.id.course_card_group_left)
    ViewGroup groupBack;
    /**
     * Read from the arguments in onCreate; its hasFrontCard and hasBackCard decide singleSide and
     * whether a turn click flips the page.
     */
    private CourseCardItem cardItem;
    /**
     * Pager position compared against each event's position so only this page reacts; also stored
     * as the root view's tag.
     */
    private int cardPosition;
    /**
     * True while the front group is the visible one; toggled at the end of each flip, saved under
     * key "5" and reported to the activity through setShownSide.
     */
    private boolean isFrontShown;
    private View rootView;
    private Unbinder unbinder;
    private int courseId;
    private CardHost host;
    private CourseCardWebView frontWebView;
    private CourseCardWebView backWebView;
    private ViewGroup frontWebContainer;
    /**
     * Set once the front WebView finishes a page; applyDisplayMode skips this side until then.
     */
    private boolean frontPageLoaded;
    private ViewGroup backWebContainer;
    private boolean backPageLoaded;
    private RoundRectProgressBar frontProgressBar;
    private RoundRectProgressBar backProgressBar;
    /**
     * True when the item lacks a front or a back card; then alphas come from applyInitialAlpha and
     * attachActiveWebView always passes the front WebView.
     */
    private boolean singleSide;
    /**
     * Starting states handed to the recording views in initViews; onCreate sets both to Idle.
     */
    private RecordingView.RecordingState frontRecordState;
    private RecordingView.RecordingState backRecordState;
    /**
     * Created in onCreateView on the main thread; onDestroyView removes all its pending posts.
     */
    private Handler handler;
    private Animator flipInAnimator;
    private Animator flipOutAnimator;
    /**
     * Attached only to flipInAnimator, so it runs once per flip. At the start both groups become
     * visible so both rotations show; at the end each group stays visible only if its alpha is
     * exactly 1, then the side is toggled, the activity gets the new side and, in favourites mode,
     * the now-shown WebView.
     */
    private AnimatorListenerAdapter flipListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (host != null) host.onCardFlipped(true);

            if (groupFront.getAlpha() == 1f)
                groupFront.setVisibility(View.VISIBLE);
            else
                groupFront.setVisibility(View.INVISIBLE);

            if (groupBack.getAlpha() == 1f)
                groupBack.setVisibility(View.VISIBLE);
            else
                groupBack.setVisibility(View.INVISIBLE);

            //reverse
            isFrontShown = !isFrontShown;

            activity.setShownSide(cardPosition, isFrontShown);

            attachActiveWebView();
        }

        @Override
        public void onAnimationStart(Animator animation) {
            groupFront.setVisibility(View.VISIBLE);
            groupBack.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Single player shared by both recording views; startPlayback releases any existing one before
     * creating another.
     */
    private MediaPlayer player;
    private CourseCardActivity activity;
    private boolean favMode;
    /**
     * Holds the content-load and extract subscriptions; disposed in onDestroyView so that work
     * started for this view does not outlive it.
     */
    private CompositeDisposable disposables;
    private RecordingView frontRecordingView;
    private RecordingView backRecordingView;
    /**
     * Non-null only while a recording runs; stopRecording releases and clears it.
     */
    private MediaRecorder recorder;

    /**
     * Inflating with attachToRoot true returns the container, hence the findViewById for the
     * template. The tag records which side the view is, and the progress callback reads it to pick
     * the side's progress bar. onPageFinished marks the side loaded and reapplies the host's
     * current display mode, so a page that loads after a mode change still matches it.
     */
    private WebView createWebView(ViewGroup containerWeb, boolean isFront) {
        WebView webView = LayoutInflater.from(getActivity()).inflate(R.layout.web_view_template, containerWeb, true)
                .findViewById(R.id.web_template);
        WebViewUtil.configureWebView(webView);
        WebViewUtil.enableWebViewStorage(webView);
        webView.setTag(isFront);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (isFront) {
                    frontPageLoaded = true;
                } else {
                    backPageLoaded = true;
                }

                if (host != null) {
                    applyDisplayMode(host.getDisplayMode());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView itself load every URL it navigates to.
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                RoundRectProgressBar progressBar = (Boolean) webView.getTag() ? frontProgressBar : backProgressBar;
                updateProgress(newProgress, progressBar);
            }
        });

        return webView;
    }

    /**
     * Any value below 100 shows the bar and sets its progress; exactly 100 hides it with GONE, so
     * a run of 40 then 100 leaves the bar hidden.
     */
    private void updateProgress(int newProgress, RoundRectProgressBar progressBar) {
        if (newProgress != 100) {
            if (progressBar.getVisibility() != View.VISIBLE)
                progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Argument keys must match those read in onCreate(Bundle). Key "5" is used only for saved state.
     */
    public static CourseCardFragment newInstance(int position, CourseCardItem item, int courseId, boolean favMode) {
        Bundle bundle = new Bundle();
        bundle.putInt("1", position);
        bundle.putParcelable("3", item);
        bundle.putInt("4", courseId);
        bundle.putBoolean("6", favMode);
        CourseCardFragment fragment = new CourseCardFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Order matters: ButterKnife must bind groupFront and groupBack before bindViews looks up
     * children in them, and initViews needs those children to create the WebViews. Content loading
     * is posted so it starts only after this method has returned the view.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_course_card_page, container, false);
        // cardPosition is already set by onCreate, so the tag identifies this page's root.
        rootView.setTag(cardPosition);
        unbinder = ButterKnife.bind(this, rootView);

        handler = new Handler();
        disposables = new CompositeDisposable();

        bindViews();

        initViews();

        // Registered here and unregistered in onDestroyView, so events reach only pages with a
        // live view.
        EventBus.getDefault().register(this);

        handler.post(() -> subscribeCardContent());
        return rootView;
    }

    /**
     * Both groups contain the same child ids, so each lookup is scoped to its group to get that
     * side's container, progress bar and recording view.
     */
    private void bindViews() {
        frontWebContainer = groupFront.findViewById(R.id.container_course_card_web);
        frontProgressBar = groupFront.findViewById(R.id.rrpb_course_card_web);
        frontRecordingView = groupFront.findViewById(R.id.record_view);
        backWebContainer = groupBack.findViewById(R.id.container_course_card_web);
        backProgressBar = groupBack.findViewById(R.id.rrpb_course_card_web);
        backRecordingView = groupBack.findViewById(R.id.record_view);

    }

    /**
     * Runs loadCardContent on an io thread; completion is ignored and errors are passed to
     * AppLogger.
     */
    private void subscribeCardContent() {
        disposables.add(Completable.create(this::loadCardContent)
                .subscribeOn(Schedulers.io())
                .subscribe(CourseCardFragment::doNothing, AppLogger::logError));
    }

    private static void doNothing() {

    }

    /**
     * Does nothing without a host or a descriptor. In favourites mode, for an item that has a
     * courseRef, the database descriptor replaces the host's.
     */
    private void loadCardContent(CompletableEmitter emitter) {
        if (host != null) {
            CourseDescriptor descriptor = host.getCourseCard();
            if (favMode && cardItem.courseRef != null) {
                CourseCardDatabase database = CourseCardDatabase.getInstance(
                        VVPApplication.instance);
                descriptor = database.courseDescriptorDao().find(
                        cardItem.courseRef.groupId,
                        cardItem.courseRef.libraryId);
            }
            if (descriptor == null) return;

            File frontFile;
            // A record file name joins the descriptor's keyPrefix with the side name; the third
            // argument to getRecordFile differs for the front ("h"), back ("f") and detail ("d")
            // files.
            String fPrefFront = descriptor.keyPrefix + descriptor.frontName;
            frontFile = RecordFileHelper.getRecordFile(
                    courseId,
                    fPrefFront,
                    "h");
            // The controller is null when no activity is attached, and then template caching is
            // skipped; with a controller, a side's template is cached only when it has no path yet
            // for that side name.
            CourseCardRetainFragment taskFragment = getCardController();
            if (TextUtils.isEmpty(taskFragment == null ? null : taskFragment.getFrontPath(descriptor.frontName))) {
                if (taskFragment != null) {
                    taskFragment.cacheTemplateFile(courseId, fPrefFront, frontFile, true, descriptor);
                }
            }

            File backFile;
            String fPrefBack = descriptor.keyPrefix + descriptor.backName;
            backFile = RecordFileHelper.getRecordFile(
                    courseId,
                    fPrefBack,
                    "f");
            if (TextUtils.isEmpty(taskFragment != null ? taskFragment.getBackPath(descriptor.backName) : null)) {
                if (taskFragment != null) {
                    taskFragment.cacheTemplateFile(courseId, fPrefBack, backFile, false, descriptor);
                }
            }

            // The detail file name uses the item's own detailName rather than a descriptor field.
            String fPrefDetail = descriptor.keyPrefix + cardItem.detailName;
            File detailFile = RecordFileHelper.getRecordFile(
                    courseId,
                    fPrefDetail,
                    "d");
            // A missing detail file is downloaded only when online. A finished download comes back
            // through onDetailZipDownload. An existing file goes straight to queueContentExtract.
            if (!detailFile.exists()) {
                if (ApiClient.isNetworkAvailable()) {
                    // Called from the io thread that subscribeCardContent uses, as is
                    // showNoNetwork below.
                    host.downloadDetailZip(
                            detailFile,
                            fPrefDetail,
                            cardItem.itemId,
                            cardItem.libraryId,
                            courseId,
                            descriptor);
                } else {
                    host.showNoNetwork();
                }
            } else {
                queueContentExtract(detailFile, descriptor);
            }
        }
    }

    /**
     * Needs bindViews to have run so the containers exist. Only flipInAnimator gets the listener,
     * so the end-of-flip work runs once per flip. The camera distance scales with screen density
     * so the rotation's perspective matches across screens; at density 3 it is 48000.
     */
    @SuppressLint("CutPasteId")
    private void initViews() {
        flipInAnimator = AnimatorInflater.loadAnimator(VVPApplication.instance, R.animator.rotate_in);
        flipOutAnimator = AnimatorInflater.loadAnimator(VVPApplication.instance, R.animator.rotate_out);

        flipInAnimator.addListener(flipListener);

        float cameraDistance = getResources().getDisplayMetrics().density * 16000;
        groupBack.setCameraDistance(cameraDistance);
        groupFront.setCameraDistance(cameraDistance);

        frontWebView = (CourseCardWebView) createWebView(frontWebContainer, true);
        backWebView = (CourseCardWebView) createWebView(backWebContainer, false);

        // With both sides present the alphas follow isFrontShown; otherwise each group is opaque
        // only if its side exists.
        if (cardItem.hasFrontCard() && cardItem.hasBackCard()) {
            singleSide = false;
            applyFlipAlpha();
        } else {
            //page with only one card
            singleSide = true;
            applyInitialAlpha();
        }

        // Both recording views get the same course and item but their own side flag and starting
        // state; this fragment is the callback for both.
        frontRecordingView.bind(courseId, frontRecordState, cardItem, true);
        backRecordingView.bind(courseId, backRecordState, cardItem, false);

        frontRecordingView.setCallback(this);
        backRecordingView.setCallback(this);
    }

    /**
     * hide the front or back card that has no card has been added
     */
    private void applyInitialAlpha() {
        if (!cardItem.hasFrontCard()) {
            groupFront.setAlpha(0f);
        } else {
            groupFront.setAlpha(1f);
        }

        if (!cardItem.hasBackCard()) {
            groupBack.setAlpha(0f);
        } else {
            groupBack.setAlpha(1f);
        }
    }

    /**
     * Exactly one group is opaque here; the flip listener later reads each group's alpha to choose
     * its visibility.
     */
    private void applyFlipAlpha() {
        if (isFrontShown) {
            groupBack.setAlpha(0f);
            groupFront.setAlpha(1f);
        } else {
            groupBack.setAlpha(1f);
            groupFront.setAlpha(0f);
        }
    }

    /**
     * Stops any recording without deleting its file, then releases the player; the first release
     * resets the front view, the second finds no player and only resets the back view.
     */
    private void resetRecorders() {
        stopRecording(frontRecordingView, false);
        stopRecording(backRecordingView, false);
        releasePlayer(frontRecordingView);
        releasePlayer(backRecordingView);
    }

    private void refreshActiveCard() {
        attachActiveWebView();
    }

    /**
     * Fields are nulled after release so the second call, from onDestroy after onDestroyView, does
     * nothing and attachActiveWebView sees no WebView.
     */
    private void releaseWebViews() {
        if (frontWebView != null) {
            WebViewUtil.releaseWebView(frontWebView);
            frontWebView = null;
        }
        if (backWebView != null) {
            WebViewUtil.releaseWebView(backWebView);
            backWebView = null;
        }
    }

    @Override
    public void onDestroy() {
        releaseWebViews();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        WebViewUtil.resumeWebView(frontWebView);
        WebViewUtil.resumeWebView(backWebView);
    }

    @Override
    public void onPause() {
        super.onPause();
        WebViewUtil.pauseWebView(frontWebView);
        WebViewUtil.pauseWebView(backWebView);
    }

    /**
     * flipFinished is false here and true when the flip animation ends.
     */
    private void flipCard() {
        if (host != null) host.onCardFlipped(false);
        //stop the previous animation if there have any
        if (flipInAnimator.isRunning()) flipInAnimator.end();
        if (flipOutAnimator.isRunning()) flipOutAnimator.end();

        CourseCardWebView curWebView;
        // The shown group rotates out and the hidden one rotates in; audio is stopped in the
        // WebView being turned away.
        if (isFrontShown) {
            flipOutAnimator.setTarget(groupFront);
            flipInAnimator.setTarget(groupBack);
            curWebView = frontWebView;
        } else {
            flipOutAnimator.setTarget(groupBack);
            flipInAnimator.setTarget(groupFront);
            curWebView = backWebView;
        }

        WebViewUtil.stopAudio(curWebView);
        flipInAnimator.start();
        flipOutAnimator.start();
    }

    /**
     * Acts only in favourites mode with an activity, handing it the visible side's WebView; a
     * single-sided page always passes the front one. A released (null) WebView returns early and
     * leaves the activity's current WebView in place.
     */
    private void attachActiveWebView() {
        //only update activity webview if opened up is local courses
        if (favMode) {
            if (activity != null) {
                CourseCardWebView cardWebView;
                if (singleSide) {
                    if (frontWebView == null) return;
                    cardWebView = frontWebView;
                } else if (isFrontShown) {
                    if (frontWebView == null) return;
                    cardWebView = frontWebView;
                } else {
                    if (backWebView == null) return;
                    cardWebView = backWebView;
                }

                activity.setWebView(cardWebView);
            }
        }
    }

    /**
     * Null until onAttach sets activity, so callers must handle null, as loadCardContent does.
     */
    public CourseCardRetainFragment getCardController() {
        if (activity != null) {
            return activity.getTaskFragment();
        } else {
            return null;
        }
    }

    /**
     * mode must not be null, since a switch on a null enum throws NullPointerException.
     */
    private void applyDisplayMode(CardDisplayMode mode) {
        // Each call reaches only sides whose page has finished; onPageFinished repeats this so a
        // side that loads later still gets the mode. Results come back through onReceiveValue.
        switch (mode) {
            case SHOW_ALL:
                if (frontPageLoaded) frontWebView.evaluateJavascript("javascript:showCard()", this);
                if (backPageLoaded) backWebView.evaluateJavascript("javascript:showCard()", this);
                break;
            case HIDE_TOP:
                if (frontPageLoaded) frontWebView.evaluateJavascript("javascript:hideCardUp()", this);
                if (backPageLoaded) backWebView.evaluateJavascript("javascript:hideCardUp()", this);
                break;
            case HIDE_BOT:
                if (backPageLoaded) backWebView.evaluateJavascript("javascript:hideCardDown()", this);
                if (frontPageLoaded)
                    frontWebView.evaluateJavascript("javascript:hideCardDown()", this);
                break;
        }
    }

    /**
     * evaluateJavascript results arrive here as strings and are passed on to handleJsResult.
     */
    @Override
    public void onReceiveValue(Object value) {
        handleJsResult((String) value);
    }

    public void handleJsResult(String value) {

    }

    /**
     * Runs from the post in onContentReady; a null HTML for a side, or a released WebView, leaves
     * that side unchanged.
     */
    private void showContent(ContentEvent event) {
        if (frontWebView != null && event.frontHtml != null) WebViewUtil.loadHtml(frontWebView, event.frontHtml);
        if (backWebView != null && event.backHtml != null) WebViewUtil.loadHtml(backWebView, event.backHtml);
    }

    @Override
    public void onDefPlayStart(RecordingView view) {
        String defUrl = view.getDefUrl();
        String oss = view.getOss();

        if (TextUtils.isEmpty(defUrl) || TextUtils.isEmpty(oss)) {
            return;
        }

        startPlayback(view, Uri.parse(oss + defUrl), false);
    }

    @Override
    public void onUserPlayStart(RecordingView view) {
        File recordFile = view.getRecordingFile();
        if (recordFile != null && recordFile.exists()) {
            startPlayback(view, Uri.fromFile(recordFile), true);
        }
    }

    private void startPlayback(RecordingView view, Uri uri, boolean isUser) {
        // A local file plays without the network.
        if (!"file".equals(uri.getScheme()) && !ApiClient.isNetworkAvailable()) {
            activity.showRecordError();
            return;
        }

        // Passing null releases the old player without resetting any view's state.
        if (player != null) releasePlayer(null);
        // Left click stays disabled until onPlaybackPrepared, or the reset after a failure,
        // re-enables it.
        view.disableLeftClick();
        player = new MediaPlayer();
        try {
            player.setDataSource(VVPApplication.instance, uri);
            player.prepareAsync();
            player.setOnPreparedListener(mp -> onPlaybackPrepared(view, isUser, mp));
            player.setOnCompletionListener(mp -> onPlaybackComplete(view, mp));
            player.setOnErrorListener((mp, what, extra) -> onPlaybackError(view, mp, what, extra));
        } catch (IOException e) {
            e.printStackTrace();
            releasePlayer(view);
        }
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not call the completion
     * listener afterwards.
     */
    private boolean onPlaybackError(RecordingView view, MediaPlayer mp, int what, int extra) {
        releasePlayer(view);
        return true;
    }

    /**
     * The player stays allocated after completion until the next startPlayback or release call
     * frees it.
     */
    private void onPlaybackComplete(RecordingView view, MediaPlayer mp) {
        player.stop();
        view.resetState();
    }

    /**
     * Starts playback and passes the duration in milliseconds to the view's start method for user
     * or reference audio.
     */
    private void onPlaybackPrepared(RecordingView view, boolean isUser, MediaPlayer mp) {
        view.enableLeftClick();
        player.start();
        if (isUser) {
            view.startUserAudio(mp.getDuration());
        } else {
            view.startDefAudio(mp.getDuration());
        }
    }

    /**
     * view may be null to release without resetting any state; with no player only the view is
     * reset.
     */
    private void releasePlayer(RecordingView view) {
        if (view != null) {
            view.resetState();
        }
        if (player != null) {
            // reset, unlike stop, is allowed while preparing and after an error.
            player.reset();
            player.release();
            player = null;
        }
    }

    @Override
    public void onCenterStart(RecordingView view, boolean isFront) {
        requestRecordPermission(view, isFront);
    }

    private void requestRecordPermission(RecordingView view, boolean isFront) {
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.RECORD_AUDIO)
                .rationale((context, requestList, executor) -> showMicRationale(context, requestList, executor))
                .onGranted(grantedList -> onRecordPermissionGranted(view, isFront, grantedList))
                .onDenied(deniedList -> onRecordPermissionDenied(deniedList))
                .start();
    }

    private void onRecordPermissionGranted(RecordingView view, boolean isFront, List<String> grantedList) {
        startRecording(view, isFront);
    }

    private void onRecordPermissionDenied(List<String> deniedList) {
        activity.showMessage(R.string.mic_deny);
    }

    private void showMicRationale(Context context, List<String> requestList, RequestExecutor executor) {
        activity.requestPermission(R.string.mic_request, context, requestList, executor);
    }

    /**
     * The file is read first because stopRecording with cancel deletes any existing recording at
     * that path; the new recording then writes to the same path as MPEG-4 with AAC. MediaRecorder
     * needs this order: source, format, output file, encoder, then prepare and start.
     */
    private void startRecording(RecordingView view, boolean isFront) {
        File recordFile = view.getRecordingFile();
        stopRecording(view, true);

        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(recordFile.getAbsolutePath());
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        try {
            recorder.prepare();
            recorder.start();
            view.startRecording();
        } catch (IOException e) {
            e.printStackTrace();
            stopRecording(view, true);
            activity.showRecordError();
        }
    }

    @Override
    public void onPlaybackStop(RecordingView view) {
        releasePlayer(view);
    }

    @Override
    public void onDefPlayStop(RecordingView view) {
        releasePlayer(view);
    }

    /**
     * stop throws a RuntimeException when no valid audio was captured, for instance right after
     * start; then the recorder is reset and released instead. With isCancel the view's file is
     * deleted, and any non-null view is told to stop.
     */
    public void stopRecording(RecordingView view, boolean isCancel) {
        try {
            if (recorder != null) {
                recorder.stop();
                recorder.release();
                recorder = null;
            }
        } catch (RuntimeException stopException) {
            if (recorder != null) {
                recorder.reset();
                recorder.release();
                recorder = null;
            }
        }
        if (view != null) {
            File recordingFile = view.getRecordingFile();
            //recording canceled
            if (isCancel) {
                if (recordingFile != null && recordingFile.exists()) {
                    recordingFile.delete();
                }
            }
            view.stopRecording();
        }
    }

    @Override
    public void onRecordFinish(RecordingView view, boolean delete) {
        // delete true deletes the recorded file.
        stopRecording(view, delete);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate(Bundle) to restore the shown side.
        outState.putBoolean("5", isFrontShown);
    }

    @Override
    public void onDestroyView() {
        resetRecorders();
        releaseWebViews();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        if (flipInAnimator != null) flipInAnimator.cancel();
        if (flipOutAnimator != null) flipOutAnimator.cancel();

        disposables.dispose();
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (CardHost) getActivity();
        activity = (CourseCardActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the fields keep their defaults: position 0, a null item, course 0 and
        // favourites off.
        Bundle arguments = getArguments();
        if (arguments != null) {
            cardPosition = arguments.getInt("1");
            cardItem = arguments.getParcelable("3");
            courseId = arguments.getInt("4");
            favMode = arguments.getBoolean("6", false);
        }

        // activity must already be set here. A new page at the position whose side the activity
        // remembers takes that side, and any other page starts on the front.
        if (savedInstanceState != null) {
            isFrontShown = savedInstanceState.getBoolean("5");
        } else {
            //just created
            isFrontShown = activity.getShownSidePosition() == cardPosition ? activity.isShownSideFront() : true;
        }

        backRecordState = RecordingView.RecordingState.Idle;
        frontRecordState = RecordingView.RecordingState.Idle;
    }

    //事件总线
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisplayModeChange(DisplayModeChangeEvent event) {
        // Unlike the other handlers this one has no position filter: every page applies the mode
        // to its own loaded pages.
        applyDisplayMode(event.mode);
    }

    /**
     * Delivered on the posting thread. Only the page with matching itemId and libraryId queues
     * the file.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onDetailZipDownload(CourseFile courseFile) {
        if (cardItem != null && courseFile.itemId == cardItem.itemId && courseFile.libraryId == cardItem.libraryId) {
            queueContentExtract(courseFile.file, courseFile.owner);
        }
    }

    /**
     * Needs both an item and a host; the host builds the extract task, and its Disposable joins
     * disposables so it is disposed with the view.
     */
    private void queueContentExtract(File file, CourseDescriptor owner) {
        if (cardItem != null && host != null) {
            disposables.add(host.createExtractTask(file, owner, cardItem, cardPosition));
        }
    }

    /**
     * Every page receives this event; the selected one hands its visible WebView to the activity
     * and records its side, and all pages, selected or not, stop recording and playback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageSelect(PageSelectedEvent event) {
        if (event.position == cardPosition) {
            //bind currently selected webview to activity
            refreshActiveCard();

            activity.setShownSide(cardPosition, isFrontShown);
        }
        resetRecorders();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTurnClick(TurnClickEvent event) {
        // Only a page with a back card flips, and a flip also stops recording and playback.
        if (event.position == cardPosition && cardItem.hasBackCard()) {
            flipCard();
            resetRecorders();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentReady(ContentEvent event) {
        if (event.position == cardPosition) {
            // Posted rather than applied at once, so the WebView loads run after the current event
            // dispatch.
            handler.post(() -> showContent(event));
        }
    }

    /**
     * Implemented by the hosting activity, which onAttach casts to this type. loadCardContent
     * calls getCourseCard, downloadDetailZip, showNoNetwork and, through queueContentExtract,
     * createExtractTask from the io thread.
     */
    public interface CardHost {
        void showNoNetwork();

        void downloadDetailZip(
                File zipFile,
                String fPref,
                int itemId,
                int libraryId,
                int courseId,
                CourseDescriptor owner);

        Disposable createExtractTask(File zipFile,
                                    CourseDescriptor descriptor,
                                    CourseCardItem cardItem,
                                    int cardPosition);

        /**
         * Called with false as a flip starts and with true when it ends.
         */
        void onCardFlipped(boolean flipFinished);

        CourseDescriptor getCourseCard();

        CardDisplayMode getDisplayMode();
    }
}
