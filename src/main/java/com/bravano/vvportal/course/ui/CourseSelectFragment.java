/*
 * Shows one unit of a course as swipeable pages, with a title bar, a progress bar and controls for
 * moving to the previous or next unit. When the view is created, course data is read from the
 * local database on an IO thread, and the starting unit and lesson come from the arguments, the
 * saved state or the stored lesson record. The pager for that unit is then built on the main
 * thread. EventBus events from the menu, the option panel and lesson taps drive unit choice,
 * showing and hiding the menu, and launching CourseCardActivity. unitIndex and lessonIndex are the
 * shared position: refreshPage and restorePage read them, page changes write them back to the
 * lesson record, and they are kept across instance-state saves.
 */
package com.bravano.vvportal.course.ui;

import io.reactivex.CompletableEmitter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ecnup.awnSBp2.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.BaseActivity;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.course.db.LessonRecordDao;
import com.bravano.vvportal.course.db.LessonRecord;
import com.bravano.vvportal.course.model.CourseFavClickEvent;
import com.bravano.vvportal.course.model.CourseMenuClickEvent;
import com.bravano.vvportal.course.model.CourseMenuReturnEvent;
import com.bravano.vvportal.course.model.CourseOptCancelEvent;
import com.bravano.vvportal.course.model.LessonTapEvent;
import com.bravano.vvportal.course.model.UnitMenuSelectEvent;
import com.bravano.vvportal.customview.FlexibleViewPager;
import com.bravano.vvportal.customview.RoundRectProgressBar;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.customview.commontitlebar.TitleClickListener;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.database.dao.course.CourseDataLoader;
import com.bravano.vvportal.database.connection.main.CourseDbManager;
import com.bravano.vvportal.database.connection.main.DbSession;
import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.event.BookInfoEvent;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.multimedia.model.CourseCardInfo;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.model.MediaTrack;
import com.bravano.vvportal.multimedia.util.UnitListUtil;
import com.bravano.vvportal.network.ApiCallback;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.remote.parser.BookInfoParser;
import com.bravano.vvportal.util.FragmentTransactionHelper;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseSelectFragment extends BaseFragment {

    /**
     * Created in initViews. refreshPage detaches it before replacing the adapter and restorePage
     * attaches it again, so a page change while the pager is rebuilt is neither counted nor saved.
     */
    private CourseSelectFragment.PageChangeListener pageListener;
    /**
     * Passed as true to the menu fragment only on the first showMenu call. It is cleared
     * afterwards even when a menu was already showing.
     */
    private boolean firstMenuOpen = true;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /* ==================== 声明 =================== */

    @BindView(R.id.stb_course_select)
    SuperTitleBar stb;

    @BindView(R.id.root_course_select)
    View rootView;

    @BindView(R.id.pb_course_select)
    RoundRectProgressBar pb;

    @BindView(R.id.tv_course_select_progress)
    TextView tvProgress;

    @BindView(R.id.course_select_pb)
    View pbLoading;

    @BindView(R.id.ic_course_select_left)
    View ivLeft;

    @BindView(R.id.ic_course_select_right)
    View ivRight;

    @BindView(R.id.tv_course_select_left)
    TextView tvLeft;

    @BindView(R.id.tv_course_select_right)
    TextView tvRight;

    @BindView(R.id.vp_course_select)
    FlexibleViewPager pager;

    @BindView(R.id.group_course_select_load_left)
    View loadLeft;

    @BindView(R.id.group_course_select_load_right)
    View loadRight;

    @BindView(R.id.tv_course_select_load_left)
    TextView tvLoadLeft;

    @BindView(R.id.tv_course_select_load_right)
    TextView tvLoadRight;

    @BindDimen(R.dimen.course_select_page_margin)
    public int pagerPadding;

    @BindView(R.id.course_card_puppet)
    View mPuppet;

    private Unbinder unbinder;

    private io.reactivex.disposables.CompositeDisposable disposables;

    // 界面状态
    private BaseActivity activity;

    /**
     * Course data loaded with the last loader flag false. Its units drive the pager and its theme
     * colour tints the background and the card screen.
     */
    private CourseCardInfo mediaData;
    /**
     * The same course loaded with the last loader flag true. It is only handed to the menu
     * fragment.
     */
    private CourseCardInfo menuData;
    /**
     * Stored position for this course and the current user. It stays null until queryData finds a
     * record or saveProgress creates one.
     */
    private LessonRecord lessonRecord;

    private CourseInfo course;
    private MediaTrack userSelect;

    /**
     * Position asked for through the arguments, or -1 when an argument is absent.
     */
    private int requestedUnit;
    private int requestedLesson;

    /**
     * Both set by refreshPage. lessonCount is 1 for a track that is not a unit.
     */
    private int unitCount;
    private int lessonCount;

    /**
     * Current position. It is set from the saved state, the arguments or lesson record, menu
     * events, unit navigation and page swipes.
     */
    private int unitIndex;
    private int lessonIndex;
    private MediaTrack currentUnit;

    // 其他变量
    private AlphaAnimation fadeAnim;

    /**
     * Created in readArguments during onCreate. It defers restorePage and reload, and
     * onDestroyView clears its pending callbacks.
     */
    private Handler handler;

    /**
     * True only when the view is created without saved state. queryData applies the requested or
     * recorded position only in that case, so a restored position is not overwritten.
     */
    public boolean firstLaunch = true;


    /**
     * readArguments reads these keys back. The unit and lesson are read with a default of -1.
     */
    public static CourseSelectFragment newInstance(CourseInfo course, MediaTrack userSelect, int unit, int lesson) {
        Bundle args = new Bundle();
        args.putSerializable("2", course);
        args.putSerializable("USER_SELECT", userSelect);
        args.putSerializable("USER_SELECT_UNIT", unit);
        args.putSerializable("USER_SELECT_LESSON", lesson);

        CourseSelectFragment fragment = new CourseSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /* ==================== event =================== */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectUnitClick(UnitMenuSelectEvent event) {
        selectUnit(event.unitIndex, event.lessonIndex);
    }

    /**
     * When the unit is unchanged, only the pager moves, and the page listener updates and saves
     * progress if it is attached. Otherwise refreshPage rebuilds the pager for the new unit and
     * restorePage then jumps to lessonIndex.
     */
    private void selectUnit(int unit, int lesson) {
        hideMenu();

        lessonIndex = lesson;

        if (unitIndex == unit) {
            pager.setCurrentItem(lessonIndex);
        }
        else {
            unitIndex = unit;
            refreshPage();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenCardAct(LessonTapEvent event) {
        // The lesson passed on is the fragment's current lessonIndex, not a value taken from the
        // event.
        openCourseCard(lessonIndex, event.pivotX, event.pivotY, event.course, event.media, event.lessonSlot, event.title);
    }

    private void openCourseCard(int lesson, int pivotX, int pivotY, CourseInfo course, MediaItem media,
        int lessonSlot, String title) {
        Intent it = new Intent(activity, CourseCardActivity.class);
        // The time is sent in whole seconds as text. For example, 12345678 ms becomes "12345".
        it.putExtra("a1", String.valueOf(System.currentTimeMillis() / 1000));
        it.putExtra("a2", lesson);
        it.putExtra("a3", pivotX);
        it.putExtra("a4", pivotY);
        it.putExtra("a9", String.valueOf(course.companyId));
        it.putExtra("a10", course.companyIdentifier);
        it.putExtra("a6", course.bookId);
        it.putExtra("a11", course.bookIdentifier);
        it.putExtra("a7", media);
        // Without loaded course data the card screen keeps its default colour.
        if (mediaData != null && mediaData.theme != null) it.putExtra("a8", mediaData.theme.color);
        it.putExtra("a13", lessonSlot);
        it.putExtra("a14", title);
        startActivity(it);
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOptCancel(CourseOptCancelEvent cancelEvent) {
        dismissOption();
    }

    /**
     * Removes the option panel without a back-stack entry. When no panel is tagged "OPT", nothing
     * happens.
     */
    private void dismissOption() {
        FragmentManager fm = getChildFragmentManager();
        Fragment optPanel = fm.findFragmentByTag("OPT");

        if (optPanel != null) {
            FragmentTransactionHelper.beginTransaction(fm)
                .remove(optPanel)
                .commit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCourseMenuReturnClick(CourseMenuReturnEvent returnEvent) {
        hideMenu();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavClick(CourseFavClickEvent favEvent) {
        dismissOption();
        openFavCard();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenuClick(CourseMenuClickEvent menuEvent) {
        dismissOption();
        showMenu();
    }

    /**
     * The menu is added to the child back stack so that hideMenu and handleBack can pop it. The
     * tag check stops a second menu from being stacked on the first.
     */
    private void showMenu() {
        FragmentManager fm = getChildFragmentManager();
        if (fm.findFragmentByTag("MENU") == null) {
            Fragment menuPanel = CourseDetailMenuFragment.newInstance(course, menuData, null, firstMenuOpen);
            FragmentTransactionHelper.beginTransaction(fm)
                .add(R.id.container_course_select_frag, menuPanel, "MENU")
                .addToBackStack(null)
                .commit();
        }
        firstMenuOpen = false;
    }

    /**
     * Pops the newest child back-stack entry, but only while a fragment tagged "MENU" exists.
     */
    private void hideMenu() {
        FragmentManager fm = getChildFragmentManager();
        if (fm.findFragmentByTag("MENU") != null) {
            fm.popBackStack();
        }
    }

    /**
     * Opens the card screen with the course extras only, with no lesson, pivot or media, and with
     * the "a12" flag set to true.
     */
    private void openFavCard() {
        Intent it = new Intent(activity, CourseCardActivity.class);
        it.putExtra("a1", String.valueOf(System.currentTimeMillis() / 1000));
        it.putExtra("a9", String.valueOf(course.companyId));
        it.putExtra("a10", course.companyIdentifier);
        it.putExtra("a6", course.bookId);
        it.putExtra("a11", course.bookIdentifier);
        if (mediaData != null && mediaData.theme != null) it.putExtra("a8", mediaData.theme.color);
        it.putExtra("a12", true);
        startActivity(it);
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /* ==================== 加载课程 ==================== */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetBookInfo(BookInfoEvent evt) {
        // Reloads from the database without asking the network again. Events with no book are
        // ignored.
        if (evt.book != null) {
            loadData(false);
        }
    }

    /* ==================== 查询资源 =================== */

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vCurrent = inflater.inflate(R.layout.fragment_course_select, container, false);
        // Views are bound before startLoading, because it touches pbLoading. disposables must exist
        // before loadData adds to it.
        unbinder = ButterKnife.bind(this, vCurrent);
        disposables = new io.reactivex.disposables.CompositeDisposable();

        // A null savedInstanceState means this is a fresh start rather than a re-creation.
        firstLaunch = savedInstanceState == null;

        // Registered here and unregistered in onDestroyView, so events only arrive while the bound
        // views exist.
        EventBus.getDefault().register(this);

        startLoading();

        initAnimation();

        initViews();

        // 屏蔽点击事件，避免穿透到下层界面
        vCurrent.setOnTouchListener(CourseSelectFragment::consumeTouch);

        return vCurrent;
    }

    /**
     * Returning true marks every touch on the root as handled.
     */
    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * The spinner stays visible until reload hides it after the data has been queried.
     */
    private void startLoading() {
        pbLoading.setVisibility(View.VISIBLE);
        loadData(true);
    }

    /**
     * queryData runs on the io scheduler. Its completion moves to the main thread and goes through
     * reloadDelayed. queryData catches Exceptions itself before completing, so the error path only
     * logs failures outside that try block. The subscription is disposed in onDestroyView.
     */
    private void loadData(final boolean shouldFetch) {
        disposables.add(
            io.reactivex.Completable.create(callback -> queryData(shouldFetch, callback))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::reloadDelayed, AppLogger::logError)
        );
    }

    /**
     * Opens a session and closes it in the finally block. The starting position is chosen in
     * order: an explicit request, which needs userSelect and both indexes other than -1, then the
     * stored record, and otherwise the restored or default 0 values are kept. For example,
     * requestedUnit 2 with requestedLesson -1 falls through to the record.
     */
    private void queryData(boolean shouldFetch, CompletableEmitter callback) {
        DbSession session = CourseDbManager.getInstance().openDatabase();
        try {
            mediaData = CourseDataLoader.getInstance().loadCourseData(session, course.bookId, 10, false, false, false);
            if (mediaData != null) {
                // Units are prepared only for the data that feeds the pager. menuData is loaded
                // separately after this call.
                UnitListUtil.initUnits(mediaData.units, true);
                menuData = CourseDataLoader.getInstance().loadCourseData(session, course.bookId, 10, false, false, true);
                // The record is keyed by the loaded course data id and the logged-in user id.
                lessonRecord = CourseCardDatabase.getInstance(activity).lessonRecordDao().findRecord(mediaData.id, VVPApplication.instance.user.id);
            }

            if (firstLaunch) {
                if (userSelect != null && requestedUnit != -1 && requestedLesson != -1) {
                    unitIndex = requestedUnit;
                    lessonIndex = requestedLesson;
                }
                else if (lessonRecord != null) {
                    unitIndex = lessonRecord.unitIndex;
                    lessonIndex = lessonRecord.pageIndex;
                }
            }

            // Only the first load (from startLoading) asks the network. The reload from
            // onGetBookInfo passes false, so a course that is still missing does not start another
            // request.
            if (mediaData == null && shouldFetch) {
                fetchCourseInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CourseDbManager.getInstance().closeDatabase();
        }

        callback.onComplete();
    }

    /**
     * Three paths end in showNetworkError: no network, an Exception thrown while issuing the
     * request, or the onFailure callback. The return after a successful dispatch skips the error
     * call that follows.
     */
    private void fetchCourseInfo() {
        if (ApiClient.isNetworkAvailable()) {
            try {
                ApiClient.requestBookInfo(false, course.companyId, course.companyIdentifier, course.bookIdentifier, course.bookId,
                    null, new ApiCallback() {
                        @Override
                        public void onSuccess(String response, Map<String, String> params) {
                            // The response is handed to the parser. A BookInfoEvent with a book
                            // later leads to onGetBookInfo reloading the data.
                            BookInfoParser.handle(response);
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            activity.showNetworkError();
                        }
                    });
                return;
            } catch (Exception ignored) {
            }
        }
        activity.showNetworkError();
    }

    // 初始化
    private void initViews() {
        stb.setTitleTextColor(Color.WHITE);
        // Tapping the title acts as back. BookStoreActivity handles it itself, and any other
        // activity pops its own fragment back stack.
        stb.setTitleClickListener(new TitleClickListener() {
            @Override
            public void onTitleClick() {
                if (activity instanceof BookStoreActivity) {
                    ((BookStoreActivity) activity).onCourseSelectBack();
                }
                else {
                    activity.getSupportFragmentManager().popBackStack();
                }
            }
        });

        // Keeps three pages on each side of the current one alive.
        pager.setOffscreenPageLimit(3);
        pager.setPageTransformer(true, new PageTransformer());

        pageListener = new CourseSelectFragment.PageChangeListener();
        setupPagerListener();
    }

    /**
     * Returns early, with the page listener still detached, when there is no data, when unitIndex
     * is past the last unit, or when the unit has no lesson list.
     */
    private void refreshPage() {
        pager.removeOnPageChangeListener(pageListener);

        if (mediaData == null || mediaData.units == null) return;

        if (mediaData.theme != null) {
            rootView.setBackgroundColor(mediaData.theme.color);
        }

        // With 4 units, the last unitIndex is 3.
        unitCount = mediaData.units.size();
        if (unitIndex >= unitCount) return;

        currentUnit = mediaData.units.get(unitIndex);
        if (currentUnit.lessons == null) return;

        // A unit shows all of its lessons as pages and uses its name as the title. Any other track
        // is treated as a single page with an empty title.
        if (currentUnit.isUnit()) {
            lessonCount = currentUnit.lessons.size();
            stb.setTitle(currentUnit.name);
        }
        else {
            lessonCount = 1;
            stb.setTitle("");
        }

        updateProgress(lessonIndex, lessonCount);
        tvLeft.setText(getString(R.string.pre_unit));
        tvRight.setText(getString(R.string.next_unit));

        // A new adapter is made for each unit, and the pager fades in over the animation from
        // initAnimation.
        pager.setAdapter(new UnitPagerAdapter(getChildFragmentManager(), currentUnit, course));
        pager.startAnimation(fadeAnim);

        // Posted, so the jump to lessonIndex and the re-attachment of the listener happen on a
        // later main-loop turn, after the new adapter is set.
        handler.post(this::restorePage);
    }

    /**
     * Converts the zero-based page to a one-based count. For example, current 2 with total 5 shows
     * 3 of 5 and sets the bar to 60.
     */
    private void updateProgress(int current, int total) {
        int index = current + 1;
        tvProgress.setText(String.format(getString(R.string.course_unit_progress), index, total));
        pb.setProgress(((float) index) * 100 / total);
    }

    /**
     * With unitCount 4, a next unit exists for unitIndex 0 to 2.
     */
    private boolean hasNextUnit() {
        return unitIndex < unitCount - 1;
    }

    private boolean hasPrevUnit() {
        return unitIndex > 0;
    }

    /**
     * Moves the database write onto the application executor, off the main thread.
     */
    private void saveProgressAsync() {
        VVPApplication.instance.executor.execute(this::saveProgress);
    }

    /**
     * The first save creates the record with the current position and -1 as its last value. Later
     * saves update the same object. Exceptions are printed and dropped.
     */
    private void saveProgress() {
        try {
            LessonRecordDao dao = CourseCardDatabase.getInstance(VVPApplication.instance).lessonRecordDao();
            if (lessonRecord == null) {
                lessonRecord = new LessonRecord(mediaData.id, VVPApplication.instance.user.id, unitIndex, lessonIndex, -1);
            }
            else {
                lessonRecord.unitIndex = unitIndex;
                lessonRecord.pageIndex = lessonIndex;
            }
            dao.save(lessonRecord);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * restorePage also calls it directly, so the restored position is shown and saved even when
     * setCurrentItem does not report a change.
     */
    class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            lessonIndex = position;
            updateProgress(lessonIndex, lessonCount);
            saveProgressAsync();
        }
    }

    /**
     * FlexibleViewPager shows loadLeft and loadRight when the user drags past either end. On
     * release, the unit changes only if a neighbouring unit exists, and the ready callbacks
     * refresh the hint texts.
     */
    private void setupPagerListener() {
        pager.setLoadViews(loadLeft, loadRight);
        pager.setOnRefreshListener(new FlexibleViewPager.RefreshListener() {
            @Override
            public void onLeftRefresh() {
                if (hasPrevUnit()) {
                    goPrevUnit();
                }
            }

            @Override
            public void onLeftReady(boolean atFirstPage, boolean hasSecondPage) {
                updateReleaseHints(R.string.course_select_release_left, R.string.course_select_release_right);
                setRefreshing(false);
            }

            @Override
            public void onRightRefresh() {
                if (hasNextUnit()) {
                    goNextUnit();
                }
            }

            @Override
            public void onRightReady() {
                updateReleaseHints(R.string.course_select_release_left, R.string.course_select_release_right);
                setRefreshing(true);
            }
        });
    }

    private void setRefreshing(boolean refreshing) {
    }

    /**
     * l and r are string resource ids for the release hints. At the first or last unit, that side
     * shows the no-more-data text and hides its arrow and label with INVISIBLE, which keeps their
     * layout space.
     */
    private void updateReleaseHints(int l, int r) {
        if (hasPrevUnit()) {
            tvLoadLeft.setText(l);
            tvLeft.setVisibility(View.VISIBLE);
            ivLeft.setVisibility(View.VISIBLE);
        }
        else {
            tvLoadLeft.setText(R.string.course_no_more_data);
            tvLeft.setVisibility(View.INVISIBLE);
            ivLeft.setVisibility(View.INVISIBLE);
        }

        if (hasNextUnit()) {
            tvLoadRight.setText(r);
            tvRight.setVisibility(View.VISIBLE);
            ivRight.setVisibility(View.VISIBLE);
        }
        else {
            tvLoadRight.setText(R.string.course_no_more_data);
            tvRight.setVisibility(View.INVISIBLE);
            ivRight.setVisibility(View.INVISIBLE);
        }
    }

    /* ==================== 按钮 =================== */

    @OnClick({R.id.ic_course_select_left, R.id.tv_course_select_left})
    public void onLeftClick() {
        goPrevUnit();
    }

    /**
     * A unit change always starts at the first page of the new unit.
     */
    private void goPrevUnit() {
        unitIndex--;
        lessonIndex = 0;
        refreshPage();
    }

    @OnClick({R.id.ic_course_select_right, R.id.tv_course_select_right})
    public void onRightClick() {
        goNextUnit();
    }

    private void goNextUnit() {
        unitIndex++;
        lessonIndex = 0;
        refreshPage();
    }

    @OnClick(R.id.btn_course_select_opt)
    public void onOptClick() {
        // The tag check stops a second option panel from opening while one is shown.
        FragmentManager fm = getChildFragmentManager();
        if (fm.findFragmentByTag("OPT") == null) {
            CourseOptionFragment.newInstance().show(fm, "OPT");
        }
    }

    // 参数
    private void readArguments() {
        // Runs in onCreate before restoreState. The requested position goes into separate fields,
        // so saved indexes and requests do not overwrite each other here.
        Bundle args = getArguments();
        assert args != null;

        // Key "2" matches the one used in newInstance.
        course    = (CourseInfo)    args.getSerializable("2");

        userSelect = (MediaTrack)   args.getSerializable("USER_SELECT");
        requestedUnit = args.getInt("USER_SELECT_UNIT", -1);
        requestedLesson = args.getInt("USER_SELECT_LESSON", -1);

        handler = new Handler();
    }

    /* ==================== 生命周期 =================== */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must be a BaseActivity, or this cast throws.
        activity = (BaseActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        restoreState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys "1" and "3" are read back in restoreState.
        outState.putInt("1", lessonIndex);
        outState.putInt("3", unitIndex);
    }

    @Override
    public void onDestroyView() {
        // Pending handler callbacks and the load subscription are stopped before unbinding, so no
        // late reload or restorePage runs against views that unbind has set to null.
        handler.removeCallbacksAndMessages(null);
        disposables.dispose();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }

    /* ==================== 还原状态 =================== */
    private void initAnimation() {
        // Fades from transparent to opaque over 500 ms, and runs on the pager after each
        // refreshPage.
        fadeAnim = new AlphaAnimation(0, 1);
        fadeAnim.setDuration(500);
    }

    private void restorePage() {
        pager.setCurrentItem(lessonIndex);
        pager.addOnPageChangeListener(pageListener);

        pageListener.onPageSelected(lessonIndex);

        updateReleaseHints(R.string.course_select_release_left, R.string.course_select_release_right);
    }

    /**
     * Waits 300 ms on the main thread before hiding the spinner and building the pages.
     */
    private void reloadDelayed() {
        handler.postDelayed(this::reload, 300);
    }

    private void reload() {
        pbLoading.setVisibility(View.GONE);
        refreshPage();
    }

    /**
     * Without saved state, both indexes keep their default of 0 unless queryData sets them.
     */
    private void restoreState(Bundle savedState) {
        if (savedState != null) {
            // 恢复进度
            lessonIndex = savedState.getInt("1");
            unitIndex = savedState.getInt("3");
        }
    }

    /**
     * Returns true after popping a child back-stack entry, such as the menu. It returns false when
     * the stack is empty, so the caller handles back itself.
     */
    public boolean handleBack() {
        FragmentManager fm = getChildFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return true;
        }
        return false;
    }
}
