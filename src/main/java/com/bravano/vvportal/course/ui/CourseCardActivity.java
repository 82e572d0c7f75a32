/*
 * Shows one lesson's course cards, or in fav mode the user's collected cards, in a paged view.
 * onCreate reads the launch extras and any saved state, then loadCourseDataAsync works on an io
 * thread through course data, the card descriptor and the card items. Those items come from the
 * local database or a downloaded detail file, with at most one network fetch of a missing
 * descriptor followed by a single reload. Each page change posts a PageSelectedEvent, refreshes
 * the progress display, reads that item's collect record and saves reading progress on the shared
 * executor. Statistics asked for before the study record loads wait in pending flags until
 * loadCourseData flushes them.
 */
package com.bravano.vvportal.course.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ecnup.awnSBp2.R;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.bravano.vvportal.activity.BaseActivity;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.callback.DialogCallbackAdapter;
import com.bravano.vvportal.course.CardDisplayMode;
import com.bravano.vvportal.course.CourseCardHelper;
import com.bravano.vvportal.course.data.db.CardItemDao;
import com.bravano.vvportal.course.data.db.CollectItemDao;
import com.bravano.vvportal.course.db.CourseCardItem;
import com.bravano.vvportal.course.db.CourseCardProgress;
import com.bravano.vvportal.course.db.CourseCardRef;
import com.bravano.vvportal.course.db.CourseDescriptor;
import com.bravano.vvportal.course.data.db.CourseDescriptorDao;
import com.bravano.vvportal.course.db.CourseItem;
import com.bravano.vvportal.course.db.CourseItemRef;
import com.bravano.vvportal.course.data.db.CourseProgressDao;
import com.bravano.vvportal.course.db.ItemGroupDao;
import com.bravano.vvportal.course.db.LessonGroupDao;
import com.bravano.vvportal.course.model.TurnClickEvent;
import com.bravano.vvportal.course.model.PageSelectedEvent;
import com.bravano.vvportal.course.model.DisplayModeChangeEvent;
import com.bravano.vvportal.course.model.CollectSaveEvent;
import com.bravano.vvportal.course.model.CollectDeleteEvent;
import com.bravano.vvportal.course.model.LessonCardClosedEvent;
import com.bravano.vvportal.customview.CourseCardWebView;
import com.bravano.vvportal.customview.FlexibleViewPager;
import com.bravano.vvportal.customview.RoundRectProgressBar;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.database.dao.course.CourseDataLoader;
import com.bravano.vvportal.database.dao.main.StudyRecordLoader;
import com.bravano.vvportal.database.connection.main.DbSession;
import com.bravano.vvportal.database.connection.main.CourseDbManager;
import com.bravano.vvportal.database.connection.main.DbConnection;
import com.bravano.vvportal.database.connection.main.DbManager;
import com.bravano.vvportal.entity.StudyRecord;
import com.bravano.vvportal.fragment.dialog.ConfirmDialogFragment;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.manager.CourseManager;
import com.bravano.vvportal.multimedia.model.CourseCardInfo;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.net.CourseRequest;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.net.ResponseParser;
import com.bravano.vvportal.net.download.FileDownloader;
import com.bravano.vvportal.point.PointIntentService;
import com.bravano.vvportal.statistic.StatisticHelper;
import com.bravano.vvportal.statistic.StatisticService;
import com.bravano.vvportal.util.CollectionUtil;
import com.bravano.vvportal.util.FileUtil;
import com.bravano.vvportal.util.FragmentTransactionHelper;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseCardActivity extends BaseActivity implements CourseCardFragment.CardHost {

    /**
     * Lower and upper scale bounds handed to ScalePageTransformer in initViews.
     */
    private static final float DOWN_SCALE = 0.9F;
    private static final float UP_SCALE = 1F;
    /**
     * Passed unchanged as the fourth ScalePageTransformer argument.
     */
    private static final int PIVOT_Y_TYPE = 3;

    // 教材信息
    private CourseCardInfo courseInfo;
    // 课文信息
    private MediaItem courseMedia;
    // 学习记录数据
    private StudyRecord studyRecord;
    /**
     * Read from extra a1. It is parsed with Long.parseLong whenever start or end statistics are
     * sent, and it is passed to the finish fragment.
     */
    private String recordId;
    // 卡片信息
    private CourseDescriptor courseCard;
    /**
     * Set on the main thread in onCardItemsLoaded. getCurrentItem and onPageChanged index it by
     * currentPage, so it must be the same list the pager adapter was built from.
     */
    private List<CourseCardItem> cardItems;
    // 进度
    private CourseCardProgress progressRecord;
    // 启动动画参数
    private int lessonIndex;
    /**
     * Centre of the circular reveal and hide animations, read from extras a3 and a4 with a default
     * of 0.
     */
    private int revealX;
    private int revealY;
    /**
     * Read from extra a8. It paints the puppet overlay, the root and the title bar, and it is
     * passed to the finish fragment.
     */
    private int backgroundColor;
    /**
     * Read from extra a13 with default -1. The reveal on launch and the circular hide on exit run
     * only when it equals 1, and it is posted back in LessonCardClosedEvent.
     */
    private int lessonSlot;
    // 其他
    private int courseId;
    private String courseTitle;
    private String bookIdentifier;
    private String companyId;
    private String companyIdentifier;
    /**
     * Read from extra a12. It selects between the lesson path and the collected-cards path in
     * loading, refresh, statistics, navigation and exit.
     */
    private boolean favMode;

    // 展示模式
    private CardDisplayMode displayMode;
    // 当前所在的单元的位置
    private int currentPage;
    // 当前卡片显示的面
    private boolean shownSideFront = true;
    /**
     * Together with shownSideFront, set through setShownSide and read back through the two public
     * getters.
     */
    private int shownSidePosition = 0;

    // 界面元素
    private CourseCardWebView webView;
    /**
     * Stays null until bindPager first runs with a non-empty list. goNextPage and handleBackAction
     * check for that case.
     */
    private CourseCardPagerAdapter pagerAdapter;

    // 滚动至指定位置
    private boolean pendingPageScroll;

    // 首次进入
    private boolean firstLaunch;

    // 数据未就绪时挂起的统计
    private boolean pendingStartStat;
    /**
     * Each of the four flags is set when its statistic is asked for while studyRecord is still
     * null. The flags are saved in onSaveInstanceState and restored in onCreate, and
     * flushPendingStats clears them once loadCourseData has read the record.
     */
    private boolean pendingEndStat;
    private boolean pendingStudyStat;
    private boolean pendingPageStat;

    /**
     * Holds the download, fetch and collect-record subscriptions. It is disposed in onDestroy, so
     * their callbacks stop once the activity is destroyed.
     */
    private CompositeDisposable disposables;

    /**
     * updateProgress sets its value as a percentage of the pages seen.
     */
    @BindView(R.id.rv_progress_course_card_act)
    RoundRectProgressBar rpb;
    @BindView(R.id.tv_page_course_card_act)
    TextView tvPage;
    @BindView(R.id.tv_switch_course_card_act)
    TextView tvSwitch;
    @BindView(R.id.tv_title_course_card)
    TextView tvTitle;
    @BindView(R.id.vp_course_card_act)
    FlexibleViewPager pager;
    @BindView(R.id.vp_root_course_card_act)
    ViewGroup rootView;
    /**
     * The two colours given to the pull-to-refresh header in initViews.
     */
    @BindColor(R.color.gallery_blue)
    int primaryColor;
    @BindColor(R.color.course_card_background)
    int secondaryColor;
    @BindView(R.id.btn_fav_course_card_act)
    ImageView btnFav;
    @BindView(R.id.pb_course_card)
    ProgressBar progressBar;
    @BindView(R.id.srl_course_card)
    SmartRefreshLayout srl;
    @BindView(R.id.iv_turn_course_card_act)
    ImageView btnTurn;
    @BindView(R.id.tv_load_left)
    TextView tvLoadLeft;
    @BindView(R.id.tv_load_right)
    TextView tvLoadRight;
    @BindView(R.id.tv_no_favorite)
    View tvNoFav;
    /**
     * Overlay made visible when the launch reveal starts and faded out when it ends.
     */
    @BindView(R.id.v_puppet_course_card_act)
    View mPuppet;
    /**
     * bindGestureCallback routes its left taps to goPrevPage and its right taps to goNextPage.
     */
    @BindView(R.id.gv_course_card_act)
    GestureViewCourseCard gv;
    @BindView(R.id.rl_title_course_card_act)
    View titleGroup;

    /**
     * Created in onCreate. It delays restorePagerPosition after each bind, and onDestroy drops its
     * pending callbacks.
     */
    private Handler handler;

    // 线程通信任务
    private CourseCardRetainFragment taskFragment;

    /**
     * Reuses the retained fragment tagged b1 when the fragment manager already holds one, as after
     * recreation, so that only one is added. Extraction and detail-zip downloads are handed to it.
     */
    private void initTaskFragment() {
        FragmentManager fm = getSupportFragmentManager();
        taskFragment = (CourseCardRetainFragment) fm.findFragmentByTag("b1");
        if (taskFragment == null) {
            taskFragment = new CourseCardRetainFragment();
            fm.beginTransaction().add(taskFragment, "b1").commit();
        }
    }

    public CourseCardRetainFragment getTaskFragment() {
        return taskFragment;
    }

    /**
     * Runs on an io thread from loadAllData. It reads the course info from one database and the
     * study record from another. Any exception is printed and leaves courseInfo null, so
     * loadAllData skips card loading.
     */
    private void loadCourseData() {
        DbSession session = CourseDbManager.getInstance().openDatabase();
        DbConnection connection = DbManager.getInstance().openDatabase();
        try {
            courseInfo = CourseDataLoader.getInstance().loadCourseData(session, this.courseId,
                    10, false, false, false);
            studyRecord = StudyRecordLoader.getInstance().loadStudyRecord(connection, session, this.courseId);
            // studyRecord may have just become non-null, so any statistic requested earlier can be
            // sent now.
            flushPendingStats();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes both managers whether or not loading succeeded.
            CourseDbManager.getInstance().closeDatabase();
            DbManager.getInstance().closeDatabase();
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
    }

    /**
     * Fragments read the current mode through CardHost so each page renders the same sections.
     */
    @Override
    public CardDisplayMode getDisplayMode() {
        return displayMode;
    }

    @Override
    public CourseDescriptor getCourseCard() {
        return courseCard;
    }

    /**
     * srl is checked for null before it is used, while progressBar is not.
     */
    private void hideLoading() {
        if (null != srl) {
            srl.finishRefresh();
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Applies only in non-fav mode with a lesson. It looks up the card refs by book id and lesson
     * id, then loads the descriptor named by the first ref's group id and library id. When no ref
     * is found, courseCard keeps its current value.
     */
    private void loadCourseCard() {
        if (!favMode && courseMedia != null) {
            CourseCardDatabase db = CourseCardDatabase.getInstance(VVPApplication.instance);
            LessonGroupDao dao = db.lessonGroupDao();
            // saveCourseCard replaces every ref for this book and lesson with a single ref, so the
            // first one is the most recently saved.
            List<CourseCardRef> refList = dao.findByBookAndLesson(courseInfo.id, courseMedia.lessonId);
            if (CollectionUtil.isNotEmpty(refList)) {
                CourseCardRef ref = refList.get(0);
                CourseDescriptorDao courseDao = db.courseDescriptorDao();
                courseCard = courseDao.find(ref.groupId, ref.libraryId);
            }
        }
    }

    /**
     * Runs as the completion action of every data load. In non-fav mode it starts a background
     * descriptor refresh with refreshOnly true.
     */
    private void fetchFromNetwork() {
        if (!favMode) {
            fetchCourseCardAsync(true);
        }
    }

    /**
     * Fav mode reads the collected items from the database, with a network retry allowed. Lesson
     * mode uses the detail file of the card.
     */
    private void loadCardItems() {
        if (favMode) {
            loadCardItemsFromDb(true);
        } else {
            loadLocalOrDownload();
        }
    }

    /**
     * The detail URL is baseUrl plus detailPath, and FileUtil maps it to a local file. Cached rows
     * are used only when that file exists and the database holds items for the card. Otherwise
     * downloadCardFile runs. For example, when the file exists but holds no rows, the existing
     * file is parsed without a new download.
     */
    private void loadLocalOrDownload() {
        assert courseCard != null;
        String url = courseCard.baseUrl + courseCard.detailPath;
        File detailFile = FileUtil.getCardFile(courseInfo.id, url, "i");
        if (detailFile.exists()) {
            CourseCardDatabase db = CourseCardDatabase.getInstance(VVPApplication.instance);
            CardItemDao dao = db.cardItemDao();
            List<CourseCardItem> items = dao.findByCard(courseCard.libraryId, courseCard.id);
            if (CollectionUtil.isNotEmpty(items)) {
                showCardItems(items);
                return;
            }
        }
        // 下载文件
        downloadCardFile(url, detailFile);
    }

    @Override
    public Disposable createExtractTask(File zipFile, CourseDescriptor courseCard,
                                        CourseCardItem item, int index) {
        // Wraps the extraction in a Completable subscribed on the io scheduler. The returned
        // Disposable lets the calling fragment cancel it.
        return Completable.create(emitter -> runExtractTask(zipFile, courseCard,
                item, index, emitter))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    private void fetchCollectionsAsync() {
        // Moves the collection fetch off the main thread onto the application's shared executor.
        VVPApplication.instance.executor.execute(this::fetchCollectionsTask);
    }

    /**
     * A 300 ms fade from opaque to clear, played on the puppet when the reveal ends.
     */
    private AlphaAnimation createFadeOutAnimation() {
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(300);
        fadeOut.setInterpolator(new AccelerateDecelerateInterpolator());
        return fadeOut;
    }

    /**
     * 初始化各种View
     */
    private void initViews() {
        // 刷新控件设置
        ClassicsHeader header = new ClassicsHeader(this);
        // Header text and icon sizes. The last-refresh time line is turned off.
        header.setTextSizeTitle(14.0F);
        header.setTextSizeTime(12.0F);
        header.setDrawableSize(14.0F);
        header.setEnableLastTime(false);
        header.setSpinnerStyle(SpinnerStyle.FixedBehind);
        header.setPrimaryColors(primaryColor, secondaryColor);
        srl.setRefreshHeader(header);
        srl.setEnableLoadMore(false);
        // A pull-to-refresh may begin only when the card web view is scrolled to its top, or when
        // no web view has been set yet. Load-more is off both here and through setEnableLoadMore.
        srl.setScrollBoundaryDecider(new ScrollBoundaryDecider() {
            @Override
            public boolean canRefresh(View view) {
                return getWebScrollY() <= 0;
            }

            @Override
            public boolean canLoadMore(View view) {
                return false;
            }
        });
        // Refresh is enabled only in fav mode, where onRefreshStart fetches the collections again.
        if (favMode) {
            srl.setEnableRefresh(true);
        } else {
            srl.setEnableRefresh(false);
        }
        srl.setOnRefreshListener(this::onRefreshStart);
        mPuppet.setBackgroundColor(backgroundColor);
        rootView.setBackgroundColor(backgroundColor);
        titleGroup.setBackgroundColor(backgroundColor);
        // Pages scale between DOWN_SCALE and UP_SCALE as they scroll.
        pager.setPageTransformer(true, new ScalePageTransformer(pager, DOWN_SCALE, UP_SCALE, PIVOT_Y_TYPE));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // currentPage is updated first, so updateProgress and onPageChanged both read the
                // newly selected index.
                currentPage = position;
                updateProgress();
                onPageChanged(currentPage);
            }
        });
        // These two labels are shown when the pager is pulled past either end.
        pager.setLoadTextViews(this.tvLoadLeft, this.tvLoadRight);
        pager.setOnRefreshListener(new FlexibleViewPager.RefreshListener() {
            @Override
            public void onPullStart() {
                // do nothing
            }

            @Override
            public void onPulling(boolean aboveThreshold, boolean exceedEnd) {
                // While the pager is pulled past its end, the right label reads no-more-data in
                // fav mode and shows a release prompt otherwise. onReset restores the same text.
                if (favMode) {
                    tvLoadRight.setText(R.string.course_no_more_data);
                } else {
                    tvLoadRight.setText(R.string.course_card_release_right);
                }
            }

            @Override
            public void onRelease() {
                // Releasing a pull on the last page opens the finish fragment, but only in lesson
                // mode.
                if (!favMode) {
                    int count = pagerAdapter.getCount();
                    if (currentPage == count - 1) {
                        showFinishFragment();
                    }
                }
            }

            @Override
            public void onReset() {
                if (favMode) {
                    tvLoadRight.setText(R.string.course_no_more_data);
                } else {
                    tvLoadRight.setText(R.string.course_card_release_right);
                }
            }
        });
        // Wires the gesture view's side taps to page navigation.
        bindGestureCallback();
    }

    /**
     * Returns 0 before a web view is set, which lets canRefresh allow the pull.
     */
    private float getWebScrollY() {
        if (webView != null) {
            return webView.getWebScrollY();
        } else {
            return 0;
        }
    }

    /**
     * 取消按钮上的点击
     */
    private void disableFavButton() {
        // Clicks stay blocked from onFavClick or a page change until a collect event or a
        // collect-record read calls enableFavButton or updateFavButton.
        btnFav.setClickable(false);
    }

    /**
     * 启用按钮上的点击事件
     */
    private void enableFavButton() {
        btnFav.setClickable(true);
    }

    /**
     * Runs on the main thread through onCardItemsLoaded. It returns early on a null or empty list,
     * so the adapter is built only from real items. A fresh adapter replaces any earlier one on
     * each rebind, such as after a refresh.
     */
    private void bindPager() {
        if (!CollectionUtil.isNotEmpty(cardItems)) {
            return;
        }
        if (favMode) {
            tvTitle.setText(R.string.fav);
        } else {
            if (!TextUtils.isEmpty(courseTitle)) {
                tvTitle.setText(courseTitle);
            }
        }
        pagerAdapter = new CourseCardPagerAdapter(getSupportFragmentManager(),
                cardItems, courseInfo.id, favMode);
        pager.setAdapter(pagerAdapter);
        this.updateProgress();
        updateSwitchButton();
        // After 300 ms, restorePagerPosition moves the pager to currentPage. That value may come
        // from saved state, from the clamping in showCardItems or from before a refresh.
        handler.postDelayed(this::restorePagerPosition, 300L);
    }

    /**
     * The label names the mode the next tap switches to. For example, in SHOW_ALL it reads
     * hide_top, and onSwitchPageClick then moves to HIDE_TOP. The button is hidden when cardConfig
     * is null or switching is disabled.
     */
    private void updateSwitchButton() {
        if (courseInfo.cardConfig != null && courseInfo.cardConfig.isSwitchEnabled()) {
            tvSwitch.setVisibility(View.VISIBLE);
            switch (displayMode) {
                case SHOW_ALL:
                    tvSwitch.setText(R.string.hide_top);
                    break;
                case HIDE_TOP:
                    tvSwitch.setText(R.string.hide_bot);
                    break;
                case HIDE_BOT:
                    tvSwitch.setText(R.string.show_all);
                    break;
            }
        } else {
            tvSwitch.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through handleBackAction, so the exit dialog or the hide animation runs
        // instead of the default finish.
        handleBackAction();
    }

    private void showFinishFragment() {
        FragmentManager manager = getSupportFragmentManager();
        // Both a pull release and a tap on the last page can reach this method. The TAG_1 check
        // keeps a second finish fragment from being added.
        if (manager.findFragmentByTag("TAG_1") != null) {
            return;
        }
        CourseCardFinishFragment fragment = CourseCardFinishFragment.newInstance(courseTitle, courseId, recordId, backgroundColor);
        FragmentTransactionHelper.beginTransaction(manager)
                .add(R.id.container_course_card_act, fragment, "TAG_1")
                .commit();
    }

    /**
     * Removes the finish fragment tagged TAG_1 and does nothing when none is attached.
     */
    public void closeFinishFragment() {
        FragmentManager manager = getSupportFragmentManager();
        androidx.fragment.app.Fragment fragment = manager.findFragmentByTag("TAG_1");
        if (fragment != null) {
            FragmentTransactionHelper.beginTransaction(manager).remove(fragment).commit();
        }
    }

    private void updateProgress() {
        int count = pagerAdapter.getCount();
        // For example, page index 2 of 10 gives 3 / 10 * 100 = 30, and the label shows 3 and 10.
        float progress = (currentPage + 1) * 1.0f / count * 100f;
        rpb.setProgress(progress);
        tvPage.setText(String.format(getString(R.string.course_unit_progress),
                currentPage + 1, count));
    }

    /**
     * Returns null when cardItems is null or currentPage is out of range, because the exception is
     * caught. onFavClick, onSaveCollectEvent and onDelCollectEvent all check for null.
     */
    private CourseCardItem getCurrentItem() {
        CourseCardItem item = null;
        try {
            item = cardItems.get(currentPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    private void bindGestureCallback() {
        gv.setCallback(new GestureViewCourseCard.SideTapListener() {
            @Override
            public void onLeftTap() {
                goPrevPage();
            }

            @Override
            public void onRightTap() {
                goNextPage();
            }
        });
    }

    private void tryFinish() {
        // Uses the same conditions as the launch reveal. The circular hide calls
        // finishWithAnimation when it ends, and every other case finishes at once with a fade.
        if (!favMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && lessonSlot == 1) {
            startHideRevealAnimation(CourseCardActivity.this.revealX, CourseCardActivity.this.revealY);
        } else {
            finishWithAnimation();
        }
    }

    private void finishWithAnimation() {
        if (!favMode) {
            // In lesson mode the caller learns which lesson closed and its latest progress record.
            EventBus.getDefault().post(
                    new LessonCardClosedEvent(lessonIndex, courseMedia, progressRecord, lessonSlot)
            );
        }
        sendEndStatistic();
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        // CourseManager is told this course closed right after finish is requested.
        CourseManager.onCourseClose(courseId);
    }

    /**
     * 记录开始的统计
     */
    private void sendStartStatistic() {
        // Fav mode sends no study statistics. When onCreate calls this before loading, studyRecord
        // is still null, so only pendingStartStat is set and flushPendingStats sends the statistic
        // later.
        if (favMode) {
            return;
        }
        if (studyRecord != null) {
            // The start flag is true here and false in sendEndStatistic. recordId must parse as a
            // long.
            StatisticHelper.sendStudyStatistic(true, studyRecord.bookId,
                    studyRecord.companyId, 0, Long.parseLong(recordId), studyRecord.bookIdentifier);
            PointIntentService.reportPoint(12, 0L);
        } else {
            pendingStartStat = true;
        }
    }

    /**
     * 记录结束的统计
     */
    private void sendEndStatistic() {
        if (favMode) {
            return;
        }
        if (studyRecord != null) {
            StatisticHelper.sendStudyStatistic(false, studyRecord.bookId,
                    studyRecord.companyId, 0, Long.parseLong(recordId), studyRecord.bookIdentifier);
        } else {
            pendingEndStat = true;
        }
    }

    /**
     * Base-class hook that sends the page statistic with courseMedia. It is deferred through
     * pendingPageStat until studyRecord is available.
     */
    @Override
    protected void onStatisticEnd() {
        if (favMode) {
            return;
        }
        if (studyRecord != null) {
            StatisticService.sendStatistic(CourseCardActivity.this, studyRecord, null,
                    recordId, courseMedia);
        } else {
            pendingPageStat = true;
        }
    }

    @Override
    protected void onStatisticStart() {
        if (favMode) {
            return;
        }
        if (studyRecord != null) {
            StatisticService.sendStatistic(this, studyRecord, (StudyRecord) null, recordId);
            if (courseMedia != null) {
                StatisticService.sendStatistic(this, studyRecord, courseMedia, recordId);
            }
        } else {
            pendingStudyStat = true;
        }
    }

    private void startRevealOnLaunch(Bundle savedInstanceState) {
        // The reveal runs only on a fresh launch, outside fav mode, with lessonSlot 1.
        // createCircularReveal needs API 21.
        if (!favMode && savedInstanceState == null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && lessonSlot == 1) {
            // The reveal waits for the first global layout so rootView has the width and height
            // its radius needs. The listener then removes itself, so the reveal runs once.
            final ViewTreeObserver observer = rootView.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        CourseCardActivity.this.startRevealAnimation(CourseCardActivity.this.revealX, CourseCardActivity.this.revealY);
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }
    }

    /**
     * Whatever the fetch result, the list is reloaded from the database with retry false. A null
     * result, as from a failed request, or a parse error still shows the local items, and an empty
     * list shows the no-favorite view instead of fetching again.
     */
    private void onCollectionsFetched(Pair result, Throwable error) {
        try {
            if (result != null) {
                List<CourseItem> list = ResponseParser.parseCollectItems(result, courseId);
                CourseCardDatabase db = CourseCardDatabase.getInstance(VVPApplication.instance);
                db.collectItemDao().insertAll(list);
            }
            loadCardItemsFromDb(false);
        } catch (JSONException e) {
            loadCardItemsFromDb(false);
            e.printStackTrace();
        }
    }

    private void onRefreshStart(RefreshLayout refreshLayout) {
        // 重新加载item 和 收藏信息
        pendingPageScroll = true;
        fetchCollectionsAsync();
    }

    /**
     * Saves the descriptor, then points this book and lesson at it with exactly one ref.
     */
    private void saveCourseCard(CourseDescriptor card) {
        assert courseMedia != null;
        CourseCardDatabase db = CourseCardDatabase.getInstance(VVPApplication.instance);
        CourseDescriptorDao descriptorDao = db.courseDescriptorDao();
        descriptorDao.insert(card);
        LessonGroupDao lessonGroupDao = db.lessonGroupDao();
        // Old refs for this book and lesson are deleted before the insert, so loadCourseCard,
        // which reads only the first ref, finds the card just saved.
        lessonGroupDao.deleteByBookAndLesson(courseInfo.id, courseMedia.lessonId);
        lessonGroupDao.saveAll(new CourseCardRef(courseInfo.id, courseMedia.lessonId,
                card.id, card.libraryId));
    }

    private void updateTurnButton(CourseCardItem item) {
        // INVISIBLE rather than GONE keeps the button's layout space when the item cannot turn.
        btnTurn.setVisibility(item.canTurn() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Runs on the io scheduler. It attaches the collect record for this course, user, library and
     * item, which may be null, then always emits true.
     */
    private void loadCollectRecord(CourseCardItem item, SingleEmitter<Boolean> emitter) {
        CourseCardDatabase db = CourseCardDatabase.getInstance(VVPApplication.instance);
        CollectItemDao dao = db.collectItemDao();
        item.collectItem = dao.find(courseId, VVPApplication.instance.user.id,
                item.libraryId, item.itemId);
        emitter.onSuccess(true);
    }

    /**
     * Runs on the main thread. Only a true result refreshes the button. On an error, result is
     * null and the button stays disabled.
     */
    private void onFavUpdated(CourseCardItem item, Boolean result, Throwable e) {
        if (null != result && result) {
            updateFavButton(item);
        }
    }

    private void parseCardItems(File target) {
        assert courseCard != null;
        // Reads the item JSON text for this card out of the downloaded file.
        String itemsJson = CourseCardHelper.readCardFile(courseCard, target, true);
        List<CourseCardItem> cardItems = new ArrayList<>();
        List<CourseItemRef> itemRefs = new ArrayList<>();
        try {
            // An archive that cannot be read gives null, which parses as the empty text does.
            JSONArray array = new JSONArray(itemsJson != null ? itemsJson : "");
            int len = array.length();
            int itemId;
            JSONObject itemObj, posObj, frontObj, reverseObj;
            String position;
            for (int i = 0; i < len; i++) {
                itemObj = array.optJSONObject(i);
                posObj = itemObj.optJSONObject("position");
                // position stays empty unless both front and reverse are present. For example,
                // front start 10 length 5 and reverse start 0 length 8 give "10,5;0,8".
                position = "";
                frontObj = posObj != null ? posObj.optJSONObject("front") : null;
                reverseObj = posObj != null ? posObj.optJSONObject("reverse") : null;
                if (frontObj != null && reverseObj != null) {
                    position = frontObj.optLong("start") +
                            "," + frontObj.optLong("length") + ";" +
                            reverseObj.optLong("start") +
                            "," + reverseObj.optLong("length");
                }
                // optInt and optString fall back to 0 and the empty string for missing keys, so a
                // sparse item still builds.
                itemId = itemObj.optInt("item_id");
                CourseCardItem cardItem = new CourseCardItem(
                        courseCard.libraryId,
                        itemId,
                        itemObj.optString("item_name"),
                        itemObj.optString("item_identify"),
                        itemObj.optString("sign_idf"),
                        position,
                        itemObj.optString("zip_url"),
                        itemObj.optInt("front_listen_status"),
                        itemObj.optInt("front_record_time"),
                        itemObj.optString("front_listen_file"),
                        itemObj.optInt("reverse_listen_status"),
                        itemObj.optInt("reverse_record_time"),
                        itemObj.optString("reverse_listen_file"),
                        itemObj.optInt("front"),
                        itemObj.optInt("reverse"),
                        courseCard.baseUrl
                );
                // Each item also gets a ref linking it to this card's library id and id.
                cardItems.add(cardItem);
                itemRefs.add(new CourseItemRef(
                        courseCard.libraryId,
                        courseCard.id,
                        itemId
                ));
            }
        } catch (JSONException e) {
            // Items parsed before the error stay in the list, and the non-empty check below still
            // stores and shows them.
            e.printStackTrace();
            // A broken file is dropped, so the next open downloads it again.
            target.delete();
            showErrorToast();
        }
        // An empty list stores and shows nothing.
        if (CollectionUtil.isNotEmpty(cardItems)) {
            CourseCardDatabase db = CourseCardDatabase.getInstance(VVPApplication.instance);
            CardItemDao cardItemDao = db.cardItemDao();
            cardItemDao.insertAll(cardItems);
            ItemGroupDao dao = db.itemGroupDao();
            // This card's old refs are deleted before the new ones are inserted, so refs from an
            // earlier file do not remain.
            dao.deleteByGroupAndLibrary(courseCard.id, courseCard.libraryId);
            dao.insertAll(itemRefs);
            showCardItems(cardItems);
        }
    }

    private void runExtractTask(File zipFile, CourseDescriptor card, CourseCardItem item, int index,
                                CompletableEmitter emitter) {
        // Nothing runs when the retained fragment is missing.
        if (null != taskFragment) {
            taskFragment.extractCardContent(zipFile, card, item, index);
        }
    }

    private void onDownloadResult(File target, String result, Throwable e) {
        // Only the result string "OK" counts as a finished download. Any other result, or an
        // error, shows the error toast.
        if (null != result && result.equals("OK")) {
            parseCardItems(target);
        } else {
            showErrorToast();
        }
    }

    private void downloadCardFile(String url, File target) {
        // An existing file is parsed directly. Otherwise the file is downloaded when a network is
        // available, and an error toast is shown when none is.
        if (!target.exists()) {
            // 下载文件
            if (ApiClient.isNetworkAvailable()) {
                disposables.add(FileDownloader.download(url, target.getAbsolutePath())
                        .subscribe((result, error) -> onDownloadResult(target, result, error)));
            } else {
                showErrorToast();
            }
        } else {
            parseCardItems(target);
        }
    }

    /**
     * Called from background threads. In lesson mode it takes the progress record from courseMedia
     * or, failing that, from the database.
     */
    private void showCardItems(List<CourseCardItem> cardItemList) {
        if (!favMode && courseMedia != null) {
            progressRecord = courseMedia.progress;
            if (progressRecord == null) {
                CourseCardDatabase db = CourseCardDatabase.getInstance(VVPApplication.instance);
                CourseProgressDao collectDao = db.courseProgressDao();
                progressRecord = collectDao.find(
                        courseInfo.id,
                        VVPApplication.instance.user.id,
                        courseMedia.lessonId);
            }
            // Every caller passes a non-empty list, so maxIndex is at least 0. A saved page beyond
            // the list is clamped; for example, page 12 with 8 items becomes 7.
            int maxIndex = cardItemList.size() - 1;
            if (currentPage > maxIndex) {
                currentPage = maxIndex;
            }
        }
        // Binding touches views, so it is posted to the main thread.
        runOnUiThread(() -> onCardItemsLoaded(cardItemList));
    }

    /**
     * Runs on an io thread. If courseInfo could not be loaded, nothing more is done. When a
     * lesson's card is missing, the first round fetches it from the network, and the second round,
     * with retry false, shows an error instead.
     */
    private void loadAllData(boolean retry, CompletableEmitter emitter) {
        loadCourseData();
        loadCourseCard();
        if (courseInfo != null) {
            if (courseCard == null && !favMode) {
                if (retry) {
                    fetchCourseCardAsync(false);
                } else {
                    showErrorToast();
                }
            } else {
                loadCardItems();
            }
        }
        // The emitter completes as soon as these steps return, while any network fetch started
        // above carries on by itself.
        emitter.onComplete();
    }

    private void loadCourseDataAsync(boolean retry) {
        progressBar.setVisibility(View.VISIBLE);
        // The completion handler runs fetchFromNetwork after every load. In non-fav mode that
        // refreshes the card descriptor in the background with refreshOnly true, which never
        // triggers another reload.
        disposables.add(Completable.create(emitter -> loadAllData(retry, emitter))
                .subscribeOn(Schedulers.io())
                .subscribe(this::fetchFromNetwork,
                        AppLogger::logError));
    }

    /**
     * A parse exception is printed. finishLoadStep runs whether or not the fetch or the parse
     * succeeded, so a missing card still ends in one reload.
     */
    private void onCourseCardFetched(boolean refreshOnly, Pair response, Throwable e) {
        if (response != null) {
            try {
                CourseDescriptor courseCard = ResponseParser.parseCourseCard(response);
                if (courseCard != null) {
                    // With refreshOnly false the card was missing locally, so the descriptor is
                    // saved and the lesson is re-pointed at it. With refreshOnly true, the
                    // background refresh after a load, only the descriptor row is updated.
                    if (!refreshOnly) {
                        saveCourseCard(courseCard);
                    } else {
                        CourseCardDatabase db = CourseCardDatabase.getInstance(VVPApplication.instance);
                        CourseDescriptorDao descriptorDao = db.courseDescriptorDao();
                        descriptorDao.insert(courseCard);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        finishLoadStep(refreshOnly);
    }

    /**
     * 一次性冲刷所有挂起的统计
     */
    private void flushPendingStats() {
        // The flags are left as they are in fav mode or while the record is missing, so a later
        // call can send them.
        if (favMode || studyRecord == null) {
            return;
        }
        if (pendingStudyStat) {
            // Each flag is cleared before its sender runs. The sender then finds studyRecord set
            // and sends at once rather than setting the flag again.
            pendingStudyStat = false;
            onStatisticStart();
        }

        if (pendingPageStat) {
            pendingPageStat = false;
            onStatisticEnd();
        }

        if (pendingStartStat) {
            pendingStartStat = false;
            sendStartStatistic();
        }

        if (pendingEndStat) {
            pendingEndStat = false;
            sendEndStatistic();
        }
    }

    /**
     * Tag used to find a dialog already showing, including one restored after recreation.
     */
    private static final String TAG_EXIT = "b7";

    //退出阅读dialog
    private void showExitDialog() {
        FragmentManager fm = getSupportFragmentManager();
        // A dialog that already exists is left alone, so repeated back presses do not stack
        // dialogs.
        ConfirmDialogFragment dialog = (ConfirmDialogFragment) fm.findFragmentByTag(TAG_EXIT);
        if (dialog == null) {
            dialog = ConfirmDialogFragment.newInstance(TAG_EXIT, null,
                    getString(R.string.card_finish),
                    getString(R.string.card_quit),
                    getString(R.string.card_cancel),
                    true,
                    true);
            dialog.show(fm, TAG_EXIT);
            dialog.setListener(dialogListener);
        }
    }

    @Override
    public void showNoNetwork() {
        // Lets fragments show the base activity's error toast.
        super.showErrorToast();
    }

    /**
     * Kept as a field so the same listener can be attached to a restored dialog. Only the positive
     * button acts, by calling tryFinish.
     */
    private ConfirmDialogFragment.DialogListener dialogListener = new DialogCallbackAdapter() {

        @Override
        public void onPositiveClick(String tag, View dialogView) {
            tryFinish();
        }
    };

    private void attachExitDialogListener() {
        FragmentManager fm = getSupportFragmentManager();
        ConfirmDialogFragment dialog = (ConfirmDialogFragment) fm.findFragmentByTag(TAG_EXIT);
        // Reattaches this instance's listener to a dialog restored under TAG_EXIT, so confirming
        // still finishes the new activity.
        if (dialog != null) {
            dialog.setListener(dialogListener);
        }
    }

    public void setWebView(CourseCardWebView webView) {
        // Its scroll position gates pull-to-refresh through getWebScrollY.
        this.webView = webView;
    }

    public boolean isShownSideFront() {
        return shownSideFront;
    }

    public int getShownSidePosition() {
        return shownSidePosition;
    }

    @Override
    public void downloadDetailZip(File zipFile, String fPref, int itemId, int libraryId,
                                  int courseId, CourseDescriptor card) {
        // 开启任务
        VVPApplication.instance.executor.execute(() -> runDetailZipDownload(zipFile, fPref, itemId, libraryId,
                card, courseId));
    }

    private void runDetailZipDownload(File zipFile, String fPref, int itemId,
                                      int libraryId, CourseDescriptor card, int courseId) {
        // The call passes card before courseId, in the order that runDetailZipDownload declares.
        if (null != taskFragment) {
            taskFragment.downloadDetailZip(zipFile, fPref, itemId, libraryId,
                    card, courseId);
        }
    }

    @Override
    public void onCardFlipped(boolean flipFinished) {
        // The turn button is not clickable while a flip runs.
        btnTurn.setClickable(flipFinished);
    }

    public void setShownSide(int position, boolean frontShown) {
        // Records which card position is showing and which of its sides is up, for the two getters
        // above.
        this.shownSidePosition = position;
        this.shownSideFront = frontShown;
    }

    /**
     * 恢复pager当前位置
     */
    private void restorePagerPosition() {
        // After a pull-to-refresh in fav mode, pendingPageScroll is set and the pager is moved
        // without animation. Otherwise setCurrentItem is used. The flag is cleared at the end, so
        // only the first rebind after a refresh takes the first path.
        if (favMode && pendingPageScroll) {
            pager.setCurrentItem(currentPage, false);
        } else {
            pager.setCurrentItem(currentPage);
        }
        // Called directly because setCurrentItem reports no selection when currentPage is already
        // the pager's item.
        onPageChanged(currentPage);
        pendingPageScroll = false;
    }

    /**
     * 保存阅读进度
     */
    private void saveProgressRecord() {
        try {
            if (progressRecord == null) {
                if (courseInfo != null && courseMedia != null) {
                    progressRecord = new CourseCardProgress(
                            courseInfo.id,
                            VVPApplication.instance.user.id,
                            courseMedia.lessonId,
                            currentPage,
                            pagerAdapter.getCount()
                    );
                    courseMedia.progress = progressRecord;
                }
            } else {
                progressRecord.pageIndex = currentPage;
                progressRecord.pageCount = pagerAdapter.getCount();
            }
            if (progressRecord != null) {
                CourseCardDatabase db = CourseCardDatabase.getInstance(VVPApplication.instance);
                CourseProgressDao dao = db.courseProgressDao();
                dao.save(progressRecord);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchCollectionsTask() {
        // When the request is sent, onCollectionsFetched does the local load, so this method
        // returns. With no network or a failed request setup, the local load runs at once.
        if (ApiClient.isNetworkAvailable()) {
            try {
                disposables.add(CourseRequest.fetchCollections(courseId)
                        .subscribeOn(Schedulers.io())
                        .subscribe((result, error) -> onCollectionsFetched(result, error)));
                return;
            } catch (Exception e) {
                AppLogger.logError(e);
            }
        }
        loadCardItemsFromDb(false);
    }

    private void showNoFavorite() {
        // Runs on the main thread. It also stops the refresh header and hides the spinner.
        tvNoFav.setVisibility(View.VISIBLE);
        hideLoading();
    }

    /**
     * 单元改变回调
     *
     * @param position Int
     */
    private void onPageChanged(int position) {
        // The event is posted before any item lookup, so page fragments learn of the change even
        // when cardItems is not set.
        EventBus.getDefault().post(new PageSelectedEvent(position));
        try {
            // 更新收藏状态
            if (cardItems != null) {
                // An out-of-range position throws here. The catch below absorbs it, and progress
                // is still saved.
                CourseCardItem item = cardItems.get(position);
                updateTurnButton(item);
                if (favMode) {
                    // In fav mode every item is collected and already carries its record, so the
                    // button updates at once.
                    updateFavButton(item);
                } else {
                    disableFavButton();
                    // The fav button stays disabled until this item's collect record is read off
                    // the main thread. loadCollectRecord always emits true, so a null result means
                    // the read failed, and then the button stays disabled.
                    disposables.add(Single.<Boolean>create(
                            emitter -> loadCollectRecord(item, emitter))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe((result, error) -> onFavUpdated(item, result, error)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!favMode) {
            // Lesson mode saves progress on every page change, off the main thread.
            VVPApplication.instance.executor.execute(this::saveProgressRecord);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_card);
        // The retained fragment is attached before views are bound, so CardHost callbacks can
        // reach it.
        initTaskFragment();
        ButterKnife.bind(this);
        Intent intent = this.getIntent();
        // 统计记录拿出来备后面用
        recordId = intent.getStringExtra("a1");
        // 获取启动动画参数
        lessonIndex = intent.getIntExtra("a2", -1);
        revealX = intent.getIntExtra("a3", 0);
        revealY = intent.getIntExtra("a4", 0);
        backgroundColor = intent.getIntExtra("a8", -1);
        lessonSlot = intent.getIntExtra("a13", -1);
        courseId = intent.getIntExtra("a6", -1);
        bookIdentifier = intent.getStringExtra("a11");
        companyId = intent.getStringExtra("a9");
        companyIdentifier = intent.getStringExtra("a10");
        // favMode must be read before startRevealOnLaunch and initViews, because both branch on
        // it.
        favMode = intent.getBooleanExtra("a12", false);
        courseMedia = (MediaItem) intent.getSerializableExtra("a7");
        courseTitle = intent.getStringExtra("a14");
        disposables = new CompositeDisposable();
        handler = new Handler();
        // Only registers a layout listener. The reveal itself runs after the first layout.
        startRevealOnLaunch(savedInstanceState);
        firstLaunch = savedInstanceState == null;
        if (savedInstanceState == null) {
            // 第一次进入发送统计
            sendStartStatistic();
            // A fresh launch starts on page 0 with every section shown.
            currentPage = 0;
            // 显示所有模块
            displayMode = CardDisplayMode.SHOW_ALL;
        } else {
            // After recreation, the page, the display mode and the four pending statistic flags
            // come from the bundle.
            currentPage = savedInstanceState.getInt("a5");
            // web展示状态
            displayMode = (CardDisplayMode) savedInstanceState.getSerializable("b2");
            // 统计信息变更
            pendingStartStat = savedInstanceState.getBoolean("b3", false);
            pendingEndStat = savedInstanceState.getBoolean("b4", false);
            pendingStudyStat = savedInstanceState.getBoolean("b5", false);
            pendingPageStat = savedInstanceState.getBoolean("b6", false);
        }
        attachExitDialogListener();
        initViews();
        // retry true allows one network fetch of a missing card before an error is shown.
        loadCourseDataAsync(true);
        // Registered last. Collect events posted before this point are not received.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelCollectEvent(CollectDeleteEvent event) {
        // The button is re-enabled whatever the outcome.
        enableFavButton();
        if (event.collectItem == null) {
            showErrorToast();
        } else {
            CourseCardItem item = getCurrentItem();
            // The delete applies only when page and every identity field of the deleted record
            // match the current item's record. Otherwise the user has moved on and the event is
            // ignored.
            if (event.page != currentPage ||
                    item == null ||
                    event.collectItem.courseId != courseId ||
                    event.collectItem.cardId != item.collectItem.cardId ||
                    event.collectItem.libraryId != item.collectItem.libraryId ||
                    event.collectItem.itemId != item.collectItem.itemId ||
                    event.collectItem.userId != item.collectItem.userId ||
                    event.collectItem.position != item.collectItem.position) {
                return;
            }
            item.collectItem.collected = false;
            updateFavButton(item);
        }
    }

    private void startRevealAnimation(int centerX, int centerY) {
        // The radius is 1.1 times the larger side of rootView. For example, 1080 by 1920 gives
        // 2112.
        float finalRadius = (float) (1.1 * Math.max(rootView.getWidth(), rootView.getHeight()));

        final Animator circularReveal = ViewAnimationUtils.createCircularReveal(rootView,
                centerX, centerY, 0, finalRadius);
        circularReveal.setDuration(700);
        circularReveal.setInterpolator(new AccelerateDecelerateInterpolator());
        circularReveal.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mPuppet.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The puppet fades out over 300 ms and is left invisible once the reveal has
                // covered the screen.
                mPuppet.startAnimation(createFadeOutAnimation());
                mPuppet.setVisibility(View.INVISIBLE);
            }
        });
        circularReveal.start();
    }

    private void startHideRevealAnimation(int centerX, int centerY) {
        float startRadius = (float) (1.1 * Math.max(rootView.getWidth(), rootView.getHeight()));

        // Same radius as the reveal, animated down to 0 over 700 ms.
        final Animator circularHide = ViewAnimationUtils.createCircularReveal(rootView,
                centerX, centerY, startRadius, 0);
        circularHide.setDuration(700);
        circularHide.setInterpolator(new AccelerateDecelerateInterpolator());
        circularHide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The root is hidden before finishing so the closed circle is not redrawn during
                // the exit transition.
                rootView.setVisibility(View.GONE);
                finishWithAnimation();
            }
        });
        circularHide.start();
    }

    private void updateFavButton(CourseCardItem item) {
        // Re-enables clicks blocked by disableFavButton and picks the icon from the item's
        // collected state.
        btnFav.setClickable(true);
        btnFav.setVisibility(View.VISIBLE);
        btnFav.setImageResource(item.isCollected() ?
                R.mipmap.ic_course_card_fav_selected : R.mipmap.ic_course_card_fav);
    }

    private void onCardItemsLoaded(List<CourseCardItem> cardItemList) {
        // Runs on the main thread with the list built by a loader thread.
        this.cardItems = cardItemList;
        bindPager();
        hideLoading();
    }

    @Override
    protected void onDestroy() {
        // Unregistering, disposing and clearing handler callbacks stop any result from reaching
        // views after destruction.
        EventBus.getDefault().unregister(this);
        disposables.dispose();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @OnClick(R.id.btn_fav_course_card_act)
    public void onFavClick() {
        // The button stays blocked until the save or delete event arrives and enableFavButton
        // runs.
        disableFavButton();
        try {
            CourseCardItem item = getCurrentItem();
            if (ApiClient.isNetworkAvailable() && item != null) {
                if (item.isCollected()) {
                    // currentPage is passed so onDelCollectEvent can check that the result still
                    // belongs to the page showing.
                    CourseCardHelper.deleteCollect(courseId, item.collectItem, currentPage);
                } else {
                    // Saving runs on the dedicated favourite executor, and the result returns as a
                    // CollectSaveEvent.
                    VVPApplication.instance.favExecutor.execute(() -> saveFavorite(item));
                }
            } else {
                showErrorToast();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showErrorToast();
        }
    }

    @OnClick(R.id.btn_return_course_card_act)
    public void onReturnClick() {
        handleBackAction();
    }

    public void handleBackAction() {
        // In lesson mode the exit dialog shows unless the last page is showing. Before binding,
        // pagerAdapter is null and the dialog shows too. For example, with 10 cards, page 9
        // finishes at once and page 3 asks first. Fav mode always finishes.
        if (!favMode && (pagerAdapter == null || pagerAdapter.getCount() - 1 != currentPage)) {
            showExitDialog();
        } else {
            tryFinish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveCollectEvent(CollectSaveEvent event) {
        //解开禁用
        enableFavButton();
        if (event.items == null) {
            showErrorToast();
        } else {
            CourseCardItem item = getCurrentItem();
            // A save result is applied only when page equals the current page and an item is
            // shown. Among the returned items, only the one matching this course, library, item
            // and current user marks the item collected.
            if (!CollectionUtil.isNotEmpty(event.items) ||
                    event.page != currentPage ||
                    item == null) {
                return;
            }
            for (CourseItem rItem : event.items) {
                //判断是否匹配当前item
                if (rItem.courseId == courseId &&
                        rItem.libraryId == item.libraryId &&
                        rItem.itemId == item.itemId &&
                        rItem.userId == VVPApplication.instance.user.id) {
                    // The returned record replaces the item's own, so a later delete sends the
                    // server's identifiers.
                    item.collectItem = rItem;
                    item.collectItem.collected = true;
                    updateFavButton(item);
                    break;
                }
            }
        }
    }

    /**
     * 保存收藏
     *
     * @param item CourseCardItem
     */
    private void saveFavorite(CourseCardItem item) {
        // Runs on favExecutor. currentPage is read when the task runs, and it becomes the page
        // that onSaveCollectEvent compares. Exceptions show the error toast.
        try {
            CourseCardHelper.saveCollect(courseId, item, courseCard,
                    VVPApplication.instance.user.id, currentPage, favMode);
        } catch (Exception e) {
            e.printStackTrace();
            showErrorToast();
        }
    }

    /**
     * Runs off the main thread. Each card item takes the first collect record with the same
     * library and item id. That record is then removed from the list, so it is attached at most
     * once; with two equal items and one record, only the first is linked.
     */
    private void loadCardItemsFromDb(boolean retry) {

        CourseCardDatabase db = CourseCardDatabase.getInstance(VVPApplication.instance);
        CardItemDao cardItemDao = db.cardItemDao();
        List<CourseCardItem> cardItemList = cardItemDao.findByCourse(
                courseId, VVPApplication.instance.user.id);
        CollectItemDao collectDao = db.collectItemDao();
        List<CourseItem> collectItems = collectDao.findByCourse(
                courseId, VVPApplication.instance.user.id
        );
        for (CourseCardItem item : cardItemList) {
            for (CourseItem i : collectItems) {
                if (item.libraryId == i.libraryId &&
                        item.itemId == i.itemId) {
                    item.collectItem = i;
                    break;
                }
            }
            if (item.collectItem != null) {
                collectItems.remove(item.collectItem);
            }
        }

        // Items are shown when found. With retry true an empty result fetches collections, which
        // reloads here with retry false. With retry false the no-favorite view is shown.
        if (CollectionUtil.isNotEmpty(cardItemList)) {
            runOnUiThread(() -> tvNoFav.setVisibility(View.GONE));
            showCardItems(cardItemList);
        } else {
            if (retry) {
                fetchCollectionsAsync();
            } else {
                runOnUiThread(this::showNoFavorite);
            }
        }
    }

    private void fetchCourseCardAsync(boolean refreshOnly) {
        // Runs the descriptor request on the shared executor.
        VVPApplication.instance.executor.execute(() -> fetchCourseDataRemote(refreshOnly));
    }

    /**
     * Only the fetch started because the card was missing locally, not the background refresh,
     * reloads the data. The reload passes false, so the loop ends after one round.
     */
    private void finishLoadStep(boolean refreshOnly) {
        // refreshOnly true ends the chain, so the background refresh never reloads.
        if (!refreshOnly) {
            loadCourseDataAsync(false);
        }
    }

    private void fetchCourseDataRemote(boolean refreshOnly) {
        // Needs a network and a lesson. The response is handled in onCourseCardFetched. Otherwise,
        // or when building the request throws, finishLoadStep runs at once, so a missing card
        // still leads to a reload.
        if (ApiClient.isNetworkAvailable() && courseMedia != null) {
            try {
                disposables.add(CourseRequest.fetchCourseCard(String.valueOf(courseMedia.mediaId),
                        String.valueOf(courseInfo.id), bookIdentifier,
                        String.valueOf(courseMedia.mediaType), companyId, companyIdentifier)
                        .subscribeOn(Schedulers.io())
                        .subscribe((result, error) -> onCourseCardFetched(refreshOnly, result, error)));
                return;
            } catch (Exception e) {
                AppLogger.logError(e);
            }
        }
        finishLoadStep(refreshOnly);
    }

    @OnClick(R.id.tv_switch_course_card_act)
    public void onSwitchPageClick() {
        if (!CollectionUtil.isNotEmpty(cardItems)) {
            return;
        }
        // 更新模块显示状态
        switch (displayMode) {
            case SHOW_ALL:
                displayMode = CardDisplayMode.HIDE_TOP;
                break;
            case HIDE_TOP:
                displayMode = CardDisplayMode.HIDE_BOT;
                break;
            case HIDE_BOT:
                displayMode = CardDisplayMode.SHOW_ALL;
                break;
        }
        // The event carries the new mode and the current page. The switch label is then updated to
        // name the following mode.
        EventBus.getDefault().post(new DisplayModeChangeEvent(displayMode, currentPage));
        updateSwitchButton();
    }

    @OnClick(R.id.iv_turn_course_card_act)
    public void onTurnPageClick() {
        // Only the page index is posted. The page fragments decide whether to flip.
        EventBus.getDefault().post(new TurnClickEvent(currentPage));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones onCreate reads when savedInstanceState is not null.
        outState.putInt("a5", currentPage);
        outState.putSerializable("b2", displayMode);
        // 统计信息
        outState.putBoolean("b3", pendingStartStat);
        outState.putBoolean("b4", pendingEndStat);
        outState.putBoolean("b5", pendingStudyStat);
        outState.putBoolean("b6", pendingPageStat);
    }

    public void goPrevPage() {
        // Page 0 has nothing before it, so only a toast is shown.
        if (currentPage == 0) {
            // 没有更多数据
            showToast(R.string.course_no_more_data);
        } else {
            currentPage--;
            if (currentPage <= 0) {
                currentPage = 0;
            }
            // The pager's onPageSelected then runs updateProgress and onPageChanged.
            pager.setCurrentItem(currentPage, true);
        }
    }

    public void goNextPage() {
        // Before the cards are bound there is no page to move to.
        if (pagerAdapter == null) {
            return;
        }
        // On the last page, lesson mode opens the finish fragment and fav mode only shows a toast.
        int max = pagerAdapter.getCount() - 1;
        if (currentPage == max) {
            if (!favMode) {
                showFinishFragment();
            } else {
                // 没有更多数据
                showToast(R.string.course_no_more_data);
            }
        } else {
            currentPage++;
            if (currentPage > max) {
                currentPage = max;
            }
            // The animated move fires onPageSelected, which saves progress and loads the new
            // item's collect state.
            pager.setCurrentItem(currentPage, true);
        }
    }
}
