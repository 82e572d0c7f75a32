/*
 * A full-screen fragment hosted by CourseCardActivity that offers sharing of a course.
 * onCreateView loads the course for the bookId argument on an I/O thread. Back on the main thread
 * it sets the title, prepares the WeChat API or hides its share buttons, and caches the share
 * description and cover path. Each share click records a shareType, statistics and a point, then
 * requests a share URL on the app executor. The fragment then waits on EventBus: a FileUrlEvent's
 * url is sent to WeChat or copied to the clipboard according to the stored shareType, and an
 * ErrorEvent shows an error toast.
 */
package com.bravano.vvportal.course.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ecnup.awnSBp2.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.common.ViewUtil;
import com.bravano.vvportal.database.connection.main.DbConnection;
import com.bravano.vvportal.database.connection.main.DbManager;
import com.bravano.vvportal.database.connection.main.CourseDbManager;
import com.bravano.vvportal.database.connection.main.DbSession;
import com.bravano.vvportal.database.dao.course.CourseDao;
import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.event.ErrorEvent;
import com.bravano.vvportal.event.FileUrlEvent;
import com.bravano.vvportal.event.ShareSuccessEvent;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.network.ApiCallback;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.point.PointIntentService;
import com.bravano.vvportal.share.wx.WxHelper;
import com.bravano.vvportal.statistic.ExamStatistics;
import com.bravano.vvportal.util.AgeUtil;
import com.bravano.vvportal.util.AppInitHelper;
import com.bravano.vvportal.util.ShareTextHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseCardFinishFragment extends BaseFragment {
    private String title;
    private long recordId;
    private int bookId;

    @BindView(R.id.tv_course_card_finish_title)
    TextView tvTitle;

    @BindView(R.id.iv_course_card_finish_share_wx_friends)
    View ivWXFriend;
    @BindView(R.id.tv_course_card_finish_share_wx_friends)
    View tvWXFriend;
    @BindView(R.id.iv_course_card_finish_share_wx_group)
    View ivWXTimeline;
    @BindView(R.id.tv_course_card_finish_share_wx_group)
    View tvWXTimeline;

    private Unbinder unbinder;
    private View rootView;
    /**
     * Null until loadCourse succeeds, and stays null if the query throws. It is written on an I/O
     * thread and read on the main thread after the load completes.
     */
    private CourseInfo course;

    /**
     * Created only when WeChat sharing is enabled; otherwise the WeChat share views are hidden.
     */
    private IWXAPI wxApi;
    private CompositeDisposable disposables;
    private CourseCardActivity activity;
    private boolean wxAvailable;

    /**
     * Set by the latest share click (0 friend, 1 timeline, 2 copy link) and read only when the URL
     * event arrives later, so the most recent click decides what happens to the URL.
     */
    private int shareType;
    private String shareUrl;
    private String shareDescription;
    private String thumbPath;
    private int backgroundColor;

    /**
     * Arguments are keyed "1" to "4". recordId travels as a String and is parsed in onCreate. Key "3"
     * is read only there, and key "2" holds bookId, which is the value used to query the
     * course.
     */
    public static CourseCardFinishFragment newInstance(String title, int bookId, String recordId, int backgroundColor) {
        Bundle args = new Bundle();
        args.putString("1", title);
        args.putInt("2", bookId);
        args.putString("3", recordId);
        args.putInt("4", backgroundColor);
        CourseCardFinishFragment fragment = new CourseCardFinishFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_course_card_finish, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        disposables = new CompositeDisposable();

        rootView.setOnTouchListener((view, motionEvent) -> consumeTouch(view, motionEvent));
        // onCreate runs before onCreateView, so the colour from the arguments is already loaded
        // here.
        rootView.setBackgroundColor(backgroundColor);

        // Registered here and unregistered in onDestroyView, so the @Subscribe methods below run only while
        // this view exists.
        EventBus.getDefault().register(this);

        // The database read runs on an I/O thread. reloadContent runs on the main thread only
        // after it completes, because setupViews reads course. Keeping the subscription in
        // disposables lets onDestroyView cancel it, so a late completion cannot reach unbound
        // views; any error goes to AppLogger.
        disposables.add(Completable.create(emitter -> {
                    loadCourse();
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    reloadContent();
                }, AppLogger::logError)
        );

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (null != args) {
            title = args.getString("1");
            // Missing keys fall back to Bundle defaults: a null title, bookId 0 and
            // backgroundColor 0.
            bookId = args.getInt("2");
            backgroundColor = args.getInt("4");
            try {
                // Long.parseLong throws NumberFormatException for a missing (null) or non-numeric
                // id. In that case recordId stays 0.
                recordId = Long.parseLong(args.getString("3"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a CourseCardActivity; any other host throws ClassCastException here.
        // The reference is used for toasts, the network error and closing.
        activity = (CourseCardActivity) getActivity();
    }

    private void reloadContent() {
        setupViews();
    }

    private void loadCourse() {
        // Both managers are closed in finally whether getCourse succeeds or throws, so a failed
        // query leaves course unchanged and still releases the two connections.
        DbSession dbSession = CourseDbManager.getInstance().openDatabase();
        DbConnection readCourseConn = DbManager.getInstance().openDatabase();

        try {
            course = CourseDao.getInstance().getCourse(readCourseConn, dbSession, bookId);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            CourseDbManager.getInstance().closeDatabase();
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * 分享初始化
     */
    private void setupViews() {
        ViewUtil.setText(tvTitle, title);

        // When WeChat sharing is disabled, the four WeChat icon and text views are hidden while
        // the copy-link views stay visible.
        wxAvailable = WxHelper.isWxShareEnabled();
        if (wxAvailable) {
            wxApi = WXAPIFactory.createWXAPI(VVPApplication.instance, "-1", true);
            wxApi.registerApp("-1");
        } else {
            ivWXFriend.setVisibility(View.GONE);
            tvWXFriend.setVisibility(View.GONE);
            ivWXTimeline.setVisibility(View.GONE);
            tvWXTimeline.setVisibility(View.GONE);
        }

        shareDescription = ShareTextHelper.getShareText(course);
        // Longer descriptions are cut to their first 100 chars: a 130-char text keeps indices
        // 0–99, and 100 chars or fewer is kept whole.
        if (shareDescription.length() > 100) {
            shareDescription = shareDescription.substring(0, 100);
        }

        thumbPath = ImageHelper.getCoverPath(course);
    }

    @Override
    public void onDestroyView() {
        // Unregistering, disposing and unbinding happen before super.onDestroyView, so no event,
        // pending load or click reaches views being released; unbind also nulls the @BindView
        // fields.
        EventBus.getDefault().unregister(this);
        disposables.dispose();
        unbinder.unbind();
        super.onDestroyView();
    }

    @OnClick(R.id.iv_course_card_finish_close)
    public void onCloseClick() {
        activity.closeFinishFragment();
    }

    // 拦截所有触摸事件，防止穿透到下层视图
    private static boolean consumeTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * 分享到微信
     *
     * @param flag 0:分享给好友 1:分享到朋友圈
     * @param url  网页连接
     */
    private void shareToWeixin(int flag, String url) {
        // Without the app installed, a toast is shown and nothing is sent.
        if (!wxApi.isWXAppInstalled()) {
            activity.showToast(R.string.sts_13053);
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = course.title;
        msg.description = shareDescription;

        // The thumbnail is optional; a null bitmap sends the message without one.
        Bitmap thumbBmp = WxHelper.loadThumbBitmap(thumbPath);
        if (thumbBmp != null) {
            msg.setThumbImage(thumbBmp);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A random UUID followed by the millisecond clock gives each request a distinct
        // transaction string.
        req.transaction = createTransaction(UUID.randomUUID().toString());
        req.message = msg;

        // Flag 0 targets a chat session; any other value, including 1, targets the timeline.
        if (0 == flag) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        // Application-wide share state is set just before sendReq hands the request over.
        VVPApplication.instance.shareType = 1;
        VVPApplication.instance.isSharing = true;

        wxApi.sendReq(req);
    }

    /**
     * A null prefix yields just the millisecond clock as a string.
     */
    public String createTransaction(String prefix) {
        // With prefix "x" and a clock reading of 5000, the result is "x5000".
        return prefix == null ? String.valueOf(System.currentTimeMillis()) : prefix + System.currentTimeMillis();
    }

    @OnClick({R.id.iv_course_card_finish_share_wx_friends, R.id.tv_course_card_finish_share_wx_friends})
    public void clickWeixinFriend() {
        // A restricted age returns before shareType changes, so nothing is recorded, no point is
        // added and no URL is requested.
        if (AgeUtil.isRestricted()) return;
        shareType = 0;

        // Statistics are recorded only when the course loaded; the point and the URL request go
        // ahead either way.
        if (course != null) ExamStatistics.recordAction(course.contentId, course.contentType, 0, recordId, 301);

        PointIntentService.startAddPoint(1, 0L);
        checkNetworkAndRequestUrl();
    }

    @OnClick({R.id.iv_course_card_finish_share_wx_group, R.id.tv_course_card_finish_share_wx_group})
    public void clickWeixinTimeline() {
        if (AgeUtil.isRestricted()) return;
        shareType = 1;

        if (course != null) ExamStatistics.recordAction(course.contentId, course.contentType, 0, recordId, 301);

        PointIntentService.startAddPoint(1, 0L);
        checkNetworkAndRequestUrl();
    }

    @OnClick({R.id.iv_course_card_finish_share_copy_link, R.id.tv_course_card_finish_share_copy_link})
    public void clickCopyLink() {
        if (AgeUtil.isRestricted()) return;
        shareType = 2;

        // Copy link records the action with code 304 instead of 301, and otherwise follows the
        // same path as the WeChat clicks.
        if (course != null) ExamStatistics.recordAction(course.contentId, course.contentType, 0, recordId, 304);

        PointIntentService.startAddPoint(1, 0L);
        checkNetworkAndRequestUrl();
    }

    private void showShareSuccess() {
        activity.showToast(R.string.sts_19029);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareSuccess(ShareSuccessEvent event) {
        showShareSuccess();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareUrlSuccess(FileUrlEvent event) {
        // The URL is kept in shareUrl, and shareType from the latest click chooses the action; a
        // value other than 0, 1 or 2 does nothing.
        shareUrl = event.url;

        switch (shareType) {
            case 0:
                shareToWeixin(shareType, event.url);
                break;
            case 1:
                shareToWeixin(shareType, event.url);
                break;
            case 2:
                // The URL goes onto the system clipboard as plain text, labelled with the
                // copy_link string, and a toast confirms it.
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getString(R.string.copy_link), event.url));
                activity.showToast(R.string.sts_19035);
                break;
        }
    }

    /**
     * 检查网络，无网络时提示错误；
     * 否则在后台请求分享URL，结果通过事件返回
     */
    private void checkNetworkAndRequestUrl() {
        // Without a network, the activity shows its network error and no request starts.
        if (!ApiClient.isNetworkAvailable()) {
            activity.showNetworkError();
            return;
        }

        // The request runs on the application's executor, so the click handler returns at once.
        VVPApplication.instance.executor.execute(this::requestShareUrl);
    }

    private void requestShareUrl() {
        try {
            // Success only passes the returned resource path to
            // AppInitHelper.loadResourcePathAsync, and no URL is delivered from here;
            // onShareUrlSuccess acts only when a FileUrlEvent arrives. Both the failure callback
            // and a thrown exception end in the same error toast.
            ApiClient.getShareUrl(false, -1, -1, 1, course.path, course.contentId, course.companyId, course.title, "COURSE_FINISH_TAG", new ApiCallback() {
                @Override
                public void onSuccess(String resourcePath, Map<String, String> resourceMap) {
                    AppInitHelper.loadResourcePathAsync(resourcePath);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    showShareUrlError();
                }
            });

        } catch (Exception e) {
            showShareUrlError();
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareUrlFail(ErrorEvent event) {
        showShareUrlError();
    }

    private void showShareUrlError() {
        activity.showToast(R.string.sts_19030);
    }
}
