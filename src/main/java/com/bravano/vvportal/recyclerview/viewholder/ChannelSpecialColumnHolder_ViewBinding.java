/*
 * Looks up the holder's title bar and list views in an item view and clears them again. Construct
 * it with the inflated root, then call unbind at most once.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ecnup.awnSBp2.R;
import com.bravano.vvportal.customview.ChannelTitleBar;

public class ChannelSpecialColumnHolder_ViewBinding implements Unbinder {
    private ChannelSpecialColumnHolder target;

    public ChannelSpecialColumnHolder_ViewBinding(ChannelSpecialColumnHolder target, View source) {
        this.target = target;

        // Fails if the id is absent or has the wrong type; the quoted text names the field in that
        // error.
        target.ctb = Utils.findRequiredViewAsType(source, R.id.ctb_special_column, "field 'ctb'", ChannelTitleBar.class);
        target.rv = Utils.findRequiredViewAsType(source, R.id.rv_special_column, "field 'rv'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ChannelSpecialColumnHolder target = this.target;
        // The target is nulled just below, so a second unbind always throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ctb = null;
        target.rv = null;
    }
}
