/*
 * Empty bodies for both DialogListener clicks, so a subclass overrides only the click it needs.
 */
package com.bravano.vvportal.callback;

import android.view.View;

import com.bravano.vvportal.fragment.dialog.ConfirmDialogFragment;

public abstract class DialogCallbackAdapter implements ConfirmDialogFragment.DialogListener {

    @Override
    public void onPositiveClick(String tag, View dialogView) {
    }

    @Override
    public void onNegativeClick(String tag, View dialogView) {
    }
}
