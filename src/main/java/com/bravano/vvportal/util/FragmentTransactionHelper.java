/*
 * Starts a transaction on the given manager; callers still add operations and commit it
 * themselves.
 */
package com.bravano.vvportal.util;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public final class FragmentTransactionHelper {

    private FragmentTransactionHelper() {
    }

    public static FragmentTransaction beginTransaction(FragmentManager manager) {
        return manager.beginTransaction();
    }
}
