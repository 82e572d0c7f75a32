/*
 * Shows a two-button AlertDialog whose texts come from the fragment arguments, so the same Bundle
 * rebuilds it when the fragment is recreated. newInstance packs the texts and cancel settings;
 * onCreateDialog reads them back and sends each button click, along with the tag and the dialog's
 * decor view, to the listener given to setListener.
 */
package com.bravano.vvportal.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

/**
 * 确认对话框：标题、内容、确定/取消按钮，点击结果交给 DialogListener。
 */
public class ConfirmDialogFragment extends DialogFragment {

    public interface DialogListener {
        void onPositiveClick(String tag, View dialogView);

        void onNegativeClick(String tag, View dialogView);
    }

    /**
     * Kept only in a field, not in the arguments, so after the fragment is recreated it is null
     * until set again, and clicks are ignored until then.
     */
    private DialogListener listener;

    public static ConfirmDialogFragment newInstance(String tag, String title, String message,
                                                    String positive, String negative,
                                                    boolean cancelable, boolean cancelOnTouchOutside) {
        Bundle args = new Bundle();
        args.putString("tag", tag);
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positive", positive);
        args.putString("negative", negative);
        args.putBoolean("outside", cancelOnTouchOutside);
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.setArguments(args);
        // setCancelable controls back-press dismissal and belongs to the fragment; the
        // touch-outside flag is kept in the arguments because it applies to the Dialog, which does
        // not exist yet.
        fragment.setCancelable(cancelable);
        return fragment;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // Read from the arguments rather than from the fragment's FragmentManager tag; it is
        // handed back unchanged to the listener.
        String tag = args.getString("tag");
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getString("positive"), (d, w) -> {
                    // The listener is checked at click time, so it can be set or replaced after
                    // the dialog is built.
                    if (listener != null) listener.onPositiveClick(tag, decorView(d));
                })
                .setNegativeButton(args.getString("negative"), (d, w) -> {
                    if (listener != null) listener.onNegativeClick(tag, decorView(d));
                })
                .create();
        dialog.setCanceledOnTouchOutside(args.getBoolean("outside"));
        return dialog;
    }

    private static View decorView(DialogInterface d) {
        // The view passed to the listener is the dialog window's whole decor view, not just its
        // content area.
        return ((Dialog) d).getWindow().getDecorView();
    }
}
