/*
 * Base for activities here. After creation it runs initData and then initListeners, and it wraps
 * each visible period with the statistic hooks. It provides toast helpers that post to the UI
 * thread from any caller. It shows a permission rationale dialog that passes the user's choice to
 * a RequestExecutor. openPurchase and openLogin only show a toast.
 */
package com.bravano.vvportal.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bravano.vvportal.entity.CourseInfo;
import com.ecnup.awnSBp2.R;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

/**
 * 所有界面的基类：提示、权限说明、统计时机。
 * openPurchase 与 openLogin 是计费与登录服务的替身（stand-in）：购买一律答复未支付，登录一律答复未登录，
 * 课程保持锁定。
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after onCreate and onStart, so the subclass hooks can rely on the
        // layout set in onCreate.
        initData();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onStatisticStart();
    }

    @Override
    protected void onPause() {
        // The end hook runs before super.onPause, which mirrors onResume where the start hook runs
        // after super.
        onStatisticEnd();
        super.onPause();
    }

    protected void initData() {
    }

    protected void initListeners() {
    }

    // 界面开始时的统计
    protected void onStatisticStart() {
    }

    // 界面结束时的统计
    protected void onStatisticEnd() {
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    // 可在任意线程调用
    public void showToast(String text) {
        // Null or empty text shows nothing. runOnUiThread runs the toast at once when already on
        // the UI thread, otherwise it posts it there.
        if (!TextUtils.isEmpty(text)) {
            runOnUiThread(() -> Toast.makeText(this, text, Toast.LENGTH_SHORT).show());
        }
    }

    public void showMessage(int resId) {
        showToast(resId);
    }

    public void showErrorToast() {
        showToast(R.string.start_error);
    }

    public void showNetworkError() {
        showToast(R.string.start_network_error);
    }

    public void showEmptyExamTip() {
        showToast(R.string.start_empty_exam);
    }

    public void showRecordError() {
        showToast(R.string.start_record_error);
    }

    /**
     * 权限说明：用户同意后继续申请，否则取消。
     */
    public void requestPermission(int rationaleRes, Context context, List<String> permissions, RequestExecutor executor) {
        // The dialog is not cancelable, so it closes only through one of its two buttons, and the
        // executor always gets either execute or cancel.
        new AlertDialog.Builder(context)
                .setMessage(rationaleRes)
                .setCancelable(false)
                .setPositiveButton(R.string.start_permission_continue, (d, w) -> executor.execute())
                .setNegativeButton(R.string.start_permission_cancel, (d, w) -> executor.cancel())
                .show();
    }

    /**
     * 计费替身：不连接任何支付服务，答复未支付，不发送 PaySuccessEvent。
     */
    public void openPurchase(CourseInfo course, String source) {
        // Neither argument is read; the toast is the only effect.
        showToast(R.string.start_purchase_unpaid);
    }

    /**
     * 登录替身：不连接任何登录服务，答复未登录，不发送 LoginNotifyEvent。
     */
    public void openLogin() {
        // No login is attempted; the toast is the only effect.
        showToast(R.string.start_login_unavailable);
    }
}
