/*
 * Shows one page of a course selection pager: a cover image, a large circular button for the
 * group's first lesson, and up to three smaller lesson slots. The book id and the lesson group
 * arrive in the fragment arguments. onCreateView loads the course from the local databases on an
 * IO thread, and refreshView then fills the slots on the main thread. resolveState decides whether
 * the first lesson shows as new, in progress or finished, or is locked behind purchase or login. A
 * tap either redirects to purchase or login, opens a test, or posts a LessonTapEvent, while login,
 * payment and lesson-closed events from EventBus update the page.
 */
package com.bravano.vvportal.course.ui;

import io.reactivex.CompletableEmitter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ecnup.awnSBp2.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BaseActivity;
import com.bravano.vvportal.course.CourseLoader;
import com.bravano.vvportal.course.db.CourseCardProgress;
import com.bravano.vvportal.course.model.LessonCardClosedEvent;
import com.bravano.vvportal.course.model.LessonTapEvent;
import com.bravano.vvportal.customview.CircleProgressBar;
import com.bravano.vvportal.database.dao.course.CourseDao;
import com.bravano.vvportal.database.connection.main.DbConnection;
import com.bravano.vvportal.database.connection.main.DbManager;
import com.bravano.vvportal.database.connection.main.CourseDbManager;
import com.bravano.vvportal.database.connection.main.DbSession;
import com.bravano.vvportal.display.ScreenMetrics;
import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.util.AgeUtil;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.multimedia.event.LoginNotifyEvent;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.model.MediaTrack;
import com.bravano.vvportal.payment.PaySuccessEvent;
import com.bravano.vvportal.util.ChargeStatusUtil;
import com.bravano.vvportal.util.ElevationUtil;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class CourseSelectPageFragment extends BaseFragment {
    
    /**
     * Only the book id goes into the arguments; the full course is read from the database later.
     * The keys "1", "2" and "3" must match the ones read back in onCreate(Bundle).
     */
    public static CourseSelectPageFragment newInstance(int pageIndex, MediaTrack lessonGroup, CourseInfo courseInfo) {
        Bundle args = new Bundle();
        args.putInt("1", pageIndex);
        args.putSerializable("2", lessonGroup);
        args.putInt("3", courseInfo.bookId);
        CourseSelectPageFragment fragment = new CourseSelectPageFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Holds the pending course loads. It is created in onCreateView and disposed in onDestroyView,
     * so loadCourseAsync must only run between those two calls.
     */
    private io.reactivex.disposables.CompositeDisposable disposable = null;
    
    private Unbinder unbinder;
    
    /**
     * Result of resolveState for the first lesson. BUY and LOGIN turn every lesson tap into a
     * purchase or login screen, while NEW, WIP and OVER only change how the circular button looks.
     */
    public enum PageState {
        NEW, WIP, OVER, BUY, LOGIN
    }
    
    @BindView(R.id.cpb_course_select_lesson)
    CircleProgressBar cpb;
    
    @BindView(R.id.tv_course_select_1)
    TextView tvFirst;
    
    @BindView(R.id.ic_course_select_1)
    View ivFirst;
    
    @BindView(R.id.iv_course_select_page)
    ImageView ivCover;
    
    @BindView(R.id.root_course_select_page)
    View rootView;
    
    @BindView(R.id.group_course_select_cpb)
    View groupCPB;
    
    @BindView(R.id.tv_course_select_lesson_name)
    TextView tvLessonName;
    
    @BindView(R.id.tv_course_select_2)
    TextView tvLesson2;
    
    @BindView(R.id.tv_course_select_3)
    TextView tvLesson3;
    
    @BindView(R.id.tv_course_select_4)
    TextView tvLesson4;
    
    @BindView(R.id.ic_course_select_2)
    ImageView ivLesson2;
    
    @BindView(R.id.ic_course_select_3)
    ImageView ivLesson3;
    
    @BindView(R.id.ic_course_select_4)
    ImageView ivLesson4;
    
    @BindView(R.id.bl_course_select)
    View lessonDivider;
    
    @BindColor(R.color.course_blue)
    int defColor;
    
    @BindColor(R.color.course_red)
    int buyColor;
    
    @BindDimen(R.dimen.course_cpb_translate_y)
    int cpbTranslate;
    
    /**
     * Filled from lessonGroup.tracks by refreshLessons; a slot the group has no lesson for stays
     * null.
     */
    private MediaTrack firstLesson;
    private MediaTrack lesson2;
    private MediaTrack lesson3;
    private MediaTrack lesson4;
    
    private BaseActivity activity;
    
    private MediaTrack lessonGroup;
    
    private int pageIndex;
    
    private CourseInfo course;
    
    private int bookId;
    
    /**
     * Set by resolveState after each refresh and read by updateState and onLessonTap; it is null
     * until a first lesson has been resolved.
     */
    public PageState state;
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_course_select_page, container, false);
        unbinder = ButterKnife.bind(this, v);
        // Must exist before loadCourseIfReady runs, because that call adds the load to it.
        disposable = new io.reactivex.disposables.CompositeDisposable();
        // Consumes touches that reach the root, so they do not pass through to views lying beneath
        // this page.
        v.setOnTouchListener((view, motionEvent) -> true);
        loadCourseIfReady();
        // Unregistered in onDestroyView(); each page instance receives every progress, login and payment
        // event.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        return v;
    }
    
    private int getIconRes(MediaItem item) {
        // A test item gets the test icon even if it also reports isLearn.
        if (item.isTest()) {
            return R.mipmap.ic_course_select_test;
        } else if (item.isLearn()) {
            return R.mipmap.ic_course_select_learn;
        } else {
            return R.mipmap.ic_course_lesson_def;
        }
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity; onLessonTap uses it to open the purchase, login and
        // exam screens.
        this.activity = (BaseActivity) getActivity();
    }
    
    public void updateState() {
        // The circular button group is hidden when the lesson group is empty, so there is no first
        // lesson to style.
        if (groupCPB.getVisibility() != View.VISIBLE) return;
        switch (state) {
            case BUY:
                // BUY and LOGIN share the red locked styling and differ only in the button text.
                tvFirst.setText(R.string.sts_13011);
                showBuyState();
                break;
            case LOGIN:
                tvFirst.setText(R.string.sts_12006);
                showBuyState();
                break;
            case NEW:
                cpb.hideProgress();
                showNewState();
                break;
            case WIP:
                cpb.showProgress();
                showNewState();
                // Percent of pages reached, counting the current one: page index 4 of 10 pages
                // gives (4 + 1) * 100 / 10 = 50.
                cpb.setProgress((firstLesson.item.progress.pageIndex + 1) * 100f / firstLesson.item.progress.pageCount);
                break;
            case OVER:
                cpb.hideProgress();
                showOverState();
                break;
        }
    }
    
    private void showBuyState() {
        cpb.setViewBgColor(buyColor);
        cpb.hideProgress();
        tvFirst.setVisibility(View.VISIBLE);
        ivFirst.setVisibility(View.INVISIBLE);
    }
    
    private void showOverState() {
        cpb.setViewBgColor(defColor);
        tvFirst.setVisibility(View.GONE);
        ivFirst.setVisibility(View.VISIBLE);
    }
    
    private void showNewState() {
        cpb.setViewBgColor(defColor);
        if (firstLesson != null && firstLesson.item != null) {
            tvFirst.setText(firstLesson.item.title);
        }
        tvFirst.setVisibility(View.VISIBLE);
        ivFirst.setVisibility(View.INVISIBLE);
    }
    
    @OnClick(R.id.cpb_course_select_lesson)
    public void onFirstClick(View v) {
        int[] location = new int[2];
        ivCover.getLocationInWindow(location);
        // The pivot is the horizontal centre and bottom edge of the cover, moved up by
        // ScreenMetrics.getTopOffset(). Slot 1 is the circular button.
        onLessonTap(location[0] + ivCover.getWidth() / 2, location[1] + ivCover.getHeight() - ScreenMetrics.getTopOffset(), firstLesson.item, 1,firstLesson.title);
    }
    
    @OnClick({R.id.tv_course_select_2, R.id.ic_course_select_2})
    public void onLesson2Click() {
        // A group without lessons shows this slot empty.
        if (lesson2 == null) return;
        int[] location = getCenterInWindow(ivLesson2);
        onLessonTap(location[0], location[1],lesson2.item, 2,lesson2.title);
    }
    
    @OnClick({R.id.tv_course_select_3, R.id.ic_course_select_3})
    public void onLesson3Click() {
        int[] location = getCenterInWindow(ivLesson3);
        onLessonTap(location[0], location[1],lesson3.item, 3,lesson3.title);
    }
    
    @OnClick({R.id.tv_course_select_4, R.id.ic_course_select_4})
    public void onLesson4Click() {
        int[] location = getCenterInWindow(ivLesson4);
        onLessonTap(location[0], location[1],lesson4.item, 4,lesson4.title);
    }
    
    private void onLessonTap(int pivotX, int pivotY, MediaItem item, int lessonSlot,String title) {
        // While AgeUtil reports a restriction, taps do nothing at all, including the purchase and
        // login redirects.
        if (AgeUtil.isRestricted()) {
            return;
        }
        if (state == PageState.BUY) {
            activity.openPurchase(course, "");
            return;
        }
        if (state == PageState.LOGIN) {
            activity.openLogin();
            return;
        }
        // Tests open directly; other lessons are posted as a LessonTapEvent carrying the tap
        // pivot and lesson slot number.
        if (item.isTest()) {
            CourseLoader.openExam(activity, item, course);
        } else {
            org.greenrobot.eventbus.EventBus.getDefault().post(new LessonTapEvent(pivotX, pivotY, item, course, lessonSlot,title));
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            pageIndex = bundle.getInt("1");
            lessonGroup = (MediaTrack) bundle.getSerializable("2");
            bookId = bundle.getInt("3");
        }
    }
    
    /**
     * Requires course and lessonGroup to be non-null; refreshViewIfCourseLoaded checks course.
     */
    private void refreshView() {
        refreshLessons();
        String url = ImageLoader.getCoverUrl(course.folder, course.coverFile, course.version, lessonGroup.image);
        ImageLoader.loadImage(R.mipmap.ic_course_lesson_def, this, ivCover, url);
        ElevationUtil.setLowElevation(rootView);
        ElevationUtil.setHighElevation(groupCPB);
    }
    
    private void refreshLessons() {
        int lessonCount = lessonGroup.tracks.size();
        tvLessonName.setText(lessonCount == 0 ? "" : lessonGroup.title);
        // The divider only shows when there is more than one lesson.
        if (lessonCount <= 1) {
            lessonDivider.setVisibility(View.INVISIBLE);
        } else {
            lessonDivider.setVisibility(View.VISIBLE);
        }
        setLesson2Visibility(View.GONE);
        setLesson3Visibility(View.GONE);
        setLesson4Visibility(View.GONE);
        // The cases fall through on purpose: a count of 3 sets lesson3, then lesson2, then
        // firstLesson. Any count of 4 or more takes default and uses only the first four tracks.
        // The switch only makes slots visible, after all three were hidden above.
        switch (lessonCount) {
            case 0:
                // An empty group hides the circular button but shows the empty second slot, which
                // onLesson2Click ignores.
                setGroupCPBVisibility(View.INVISIBLE);
                setLesson2Visibility(View.VISIBLE);
                setLesson3Visibility(View.GONE);
                setLesson4Visibility(View.GONE);
                break;
            default:
                lesson4 = lessonGroup.tracks.get(3);
                setLesson4Visibility(View.VISIBLE);
            case 3:
                lesson3 = lessonGroup.tracks.get(2);
                setLesson3Visibility(View.VISIBLE);
            case 2:
                lesson2 = lessonGroup.tracks.get(1);
                setLesson2Visibility(View.VISIBLE);
            case 1:
                firstLesson = lessonGroup.tracks.get(0);
                setGroupCPBVisibility(View.VISIBLE);
                break;
        }
        // firstLesson is only assigned for a non-empty group; without it the state is left
        // unresolved.
        if (firstLesson != null) {
            state = resolveState();
            updateState();
        }
        loadLessonImages();
    }
    
    private void loadLessonImages() {
        // Only visible slots that have an item are filled; the mipmap chosen by getIconRes shows
        // until the URL image loads.
        if (ivLesson2.getVisibility() == View.VISIBLE && lesson2 != null && lesson2.item != null) {
            ImageLoader.loadImage(getIconRes(lesson2.item), this, ivLesson2, ImageLoader.getItemIconUrl(lesson2.item));
            tvLesson2.setText(lesson2.item.title);
        }
        if (ivLesson3.getVisibility() == View.VISIBLE && lesson3 != null && lesson3.item != null) {
            ImageLoader.loadImage(getIconRes(lesson3.item), this, ivLesson3, ImageLoader.getItemIconUrl(lesson3.item));
            tvLesson3.setText(lesson3.item.title);
        }
        if (ivLesson4.getVisibility() == View.VISIBLE && lesson4 != null && lesson4.item != null) {
            ImageLoader.loadImage(getIconRes(lesson4.item), this, ivLesson4, ImageLoader.getItemIconUrl(lesson4.item));
            tvLesson4.setText(lesson4.item.title);
        }
    }
    
    /**
     * Returns the centre in window coordinates. A 80x40 view at (100, 200) gives
     * (140, 220).
     */
    public int[] getCenterInWindow(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        location[0] += view.getWidth() / 2;
        location[1] += view.getHeight() / 2;
        return location;
    }
    
    @Override
    public void onDestroyView() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        // Cancels pending loads before unbinding, so refreshViewIfCourseLoaded cannot reach views that
        // have been cleared.
        disposable.dispose();
        unbinder.unbind();
        super.onDestroyView();
    }
    
    private PageState resolveState() {
        if (course != null) {
            // The group's status is recomputed from the course's user and course types on every
            // call and written back into lessonGroup.
            lessonGroup.status = ChargeStatusUtil.getChargeStatus(course.userType, course.courseType);
            // statuses 1 and 2 allow lessons up to the free count
            final boolean canRead = (lessonGroup.status == 2 || lessonGroup.status == 1) && firstLesson.item.order <= course.freeCount;
            // Status 0 never needs buying. For example, status 2 with freeCount 3 and a first
            // lesson of order 5 cannot read, so the page is BUY; with status 1 it would be LOGIN.
            final boolean needBuy = lessonGroup.status != 0 && !canRead;
            if (needBuy) {
                if (lessonGroup.status == 1) {
                    return PageState.LOGIN;
                } else {
                    return PageState.BUY;
                }
            } else {
                if (firstLesson != null && firstLesson.item != null) {
                    CourseCardProgress progress = firstLesson.item.progress;
                    if (progress == null) {
                        return PageState.NEW;
                    } else {
                        // Reaching the last page counts as finished: page index 9 of 10 gives
                        // OVER, while index 3 gives WIP.
                        boolean isOver = progress.pageCount - 1 == progress.pageIndex;
                        if (isOver) {
                            return PageState.OVER;
                        } else {
                            return PageState.WIP;
                        }
                    }
                }
            }
        }
        // Without a loaded course the page falls back to NEW.
        return PageState.NEW;
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLessonCardClosed(LessonCardClosedEvent event) {
        // The event targets one page by index. lessonSlot picks the slot, and -1 means no slot.
        if (event.lessonIndex != pageIndex) return;
        if (event.progress == null) return;
        if (event.lessonSlot == -1) return;
        // Only slot 1 drives the page state, so only that slot re-resolves and redraws; the other
        // slots just keep the new progress for their next tap.
        if (event.lessonSlot == 1) {
            firstLesson.item.progress = event.progress;
            state = resolveState();
            updateState();
        } else if (event.lessonSlot == 2) {
            lesson2.item.progress = event.progress;
        } else if (event.lessonSlot == 3) {
            lesson3.item.progress = event.progress;
        } else if (event.lessonSlot == 4) {
            lesson4.item.progress = event.progress;
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyLogin(LoginNotifyEvent event) {
        // The course is read again so that resolveState sees its current user and course types.
        loadCourseAsync();
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PaySuccessEvent event) {
        // As with login, the reload lets the page leave the BUY state once the course data
        // changes.
        loadCourseAsync();
    }
    
    private void loadCourse(CompletableEmitter callback) {
        // Both database handles are opened before the read and closed in finally, even when
        // getCourse throws.
        DbSession session = CourseDbManager.getInstance().openDatabase();
        DbConnection connection = DbManager.getInstance().openDatabase();
        try {
            // Runs on an IO thread; course is read back on the main thread once the emitter
            // completes.
            course = CourseDao.getInstance().getCourse(connection, session, bookId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CourseDbManager.getInstance().closeDatabase();
            DbManager.getInstance().closeDatabase();
        }
        callback.onComplete();
    }
    
    private void refreshViewIfCourseLoaded() {
        if (course != null) {
            refreshView();
        }
    }
    
    private void loadCourseIfReady() {
        // Without a lesson group from the arguments there is nothing to draw, so no load starts.
        if (lessonGroup != null) {
            loadCourseAsync();
        }
    }
    
    private void loadCourseAsync() {
        // The read runs on Schedulers.io() and the refresh on the main thread; adding it to
        // disposable lets onDestroyView cancel a load that is still pending.
        disposable.add(io.reactivex.Completable.create(this::loadCourse)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::refreshViewIfCourseLoaded, AppLogger::logError));
    }
    
    /**
     * A slot's text and icon change visibility together.
     */
    private void setLesson4Visibility(int visibility) {
        tvLesson4.setVisibility(visibility);
        ivLesson4.setVisibility(visibility);
    }
    
    private void setLesson3Visibility(int visibility) {
        tvLesson3.setVisibility(visibility);
        ivLesson3.setVisibility(visibility);
    }
    
    private void setLesson2Visibility(int visibility) {
        tvLesson2.setVisibility(visibility);
        ivLesson2.setVisibility(visibility);
    }
    
    private void setGroupCPBVisibility(int visibility) {
        groupCPB.setVisibility(visibility);
    }
}
