/*
 * Drives start-up as a chain of broadcasts whose actions carry this screen's suffix. onCreate
 * registers for them and requests a token. Token success starts the app-info check, and any
 * app-info result loads the member. The member then comes either from the local database or from
 * the member success broadcast, and either way the course selection fragment is added. Network or
 * server failure only shows a toast. The fragment is added at most once under TAG_SELECT, back
 * presses reach it first, and the receiver is unregistered in onDestroy.
 */
package com.bravano.vvportal.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.course.ui.CourseSelectFragment;
import com.bravano.vvportal.database.connection.main.DbConnection;
import com.bravano.vvportal.database.connection.main.DbManager;
import com.bravano.vvportal.database.connection.main.CourseDbManager;
import com.bravano.vvportal.database.connection.main.DbSession;
import com.bravano.vvportal.database.dao.course.CourseDao;
import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.settings.SettingsStore;
import com.bravano.vvportal.util.AppInitHelper;
import com.bravano.vvportal.util.FragmentTransactionHelper;
import com.ecnup.awnSBp2.R;

/**
 * 启动界面：取令牌、检查应用信息、读取（或从服务器取回）用户，然后显示课程的课时选择。
 * 课程由 intent 的 EXTRA_COURSE_ID 指定，缺省为设置中的默认课程。
 */
public class BookStoreActivity extends BaseActivity {

    public static final String EXTRA_COURSE_ID = "course_id";

    // 广播后缀，区分本界面发起的调用
    private static final String TAG = "BookStoreActivity";
    private static final String TAG_SELECT = "COURSE_SELECT";
    private static final String TOKEN_METHOD = "init";
    private static final String MEMBER_ACTION = "info";
    private static final long APP_ID = 1L;

    /**
     * Passes each registered action to onInitBroadcast. It is registered in onCreate and removed
     * in onDestroy.
     */
    private final BroadcastReceiver initReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onInitBroadcast(intent.getAction());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_store);
        IntentFilter filter = new IntentFilter();
        filter.addAction("APP_INIT_TOKEN_SUCCESS" + TAG);
        filter.addAction("app_get_app_info_success" + TAG);
        filter.addAction("app_get_app_info_fail" + TAG);
        filter.addAction("APP_INIT_MEMBER_SUCCESS" + TAG);
        filter.addAction("APP_INIT_NET_FAIL" + TAG);
        filter.addAction("APP_INIT_SERVER_FAIL" + TAG);
        BroadcastHelper.register(initReceiver, filter);
        // After recreation the fragment manager restores the selection fragment, so the start-up
        // chain is not run a second time.
        if (getSupportFragmentManager().findFragmentByTag(TAG_SELECT) == null) {
            AppInitHelper.initAppToken(TOKEN_METHOD, APP_ID, TAG);
        }
    }

    private void onInitBroadcast(String action) {
        if (action.equals("APP_INIT_TOKEN_SUCCESS" + TAG)) {
            AppInitHelper.checkAppInfo(TAG, TAG);
        } else if (action.startsWith("app_get_app_info_")) {
            // 应用信息失败（如一小时内已同步）不影响启动
            loadMember();
        } else if (action.equals("APP_INIT_MEMBER_SUCCESS" + TAG)) {
            showCourseSelect();
        } else {
            // Any other registered action, that is the net or server failure one, ends here with
            // only the network error toast.
            showNetworkError();
        }
    }

    private void loadMember() {
        boolean cached;
        DbConnection connection = DbManager.getInstance().openDatabase();
        try {
            // When no cached member is found, nothing is shown here, and the selection then
            // depends on the member success broadcast.
            cached = AppInitHelper.loadCachedMember(connection, MEMBER_ACTION, TAG, false);
        } finally {
            // Closed in finally so the connection is released even if the lookup throws.
            DbManager.getInstance().closeDatabase();
        }
        if (cached) {
            showCourseSelect();
        }
    }

    private void showCourseSelect() {
        FragmentManager fm = getSupportFragmentManager();
        // Stops a second fragment being added when both the cached path and the member broadcast
        // reach here. It also skips committing on a finishing activity.
        if (isFinishing() || fm.findFragmentByTag(TAG_SELECT) != null) {
            return;
        }
        // Falls back to the default course from settings when the intent carries no course id.
        int courseId = getIntent().getIntExtra(EXTRA_COURSE_ID, SettingsStore.getDefaultCourseId());
        CourseInfo course;
        DbSession session = CourseDbManager.getInstance().openDatabase();
        DbConnection connection = DbManager.getInstance().openDatabase();
        try {
            course = CourseDao.getInstance().getCourse(connection, session, courseId);
        } finally {
            // Both databases are closed in finally, even if getCourse throws.
            CourseDbManager.getInstance().closeDatabase();
            DbManager.getInstance().closeDatabase();
        }
        if (course == null) {
            // 本地还没有这本教材：课时选择界面会向服务器取回
            course = new CourseInfo();
            course.bookId = courseId;
        }
        // commitAllowingStateLoss lets the add go through when the broadcast arrives after state
        // was saved. newInstance receives null, -1 and -1 for its extra arguments.
        FragmentTransactionHelper.beginTransaction(fm)
                .add(R.id.container_book_store, CourseSelectFragment.newInstance(course, null, -1, -1), TAG_SELECT)
                .commitAllowingStateLoss();
    }

    // 课时选择界面的返回
    public void onCourseSelectBack() {
        finish();
    }

    @Override
    public void onBackPressed() {
        CourseSelectFragment fragment = (CourseSelectFragment) getSupportFragmentManager().findFragmentByTag(TAG_SELECT);
        // The fragment handles back first. The activity's default handling runs only when the
        // fragment is absent or returns false.
        if (fragment == null || !fragment.handleBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        BroadcastHelper.unregister(initReceiver);
        super.onDestroy();
    }
}
