/*
 * Wires a CourseCardActivity to its inflated layout. The constructor looks up each required view
 * by id and stores it in a field of the activity. It attaches debounced click listeners that
 * forward to the activity's page-switch, favourite, page-turn and return handlers, and resolves
 * two colours from the root view's context. The four clickable views are also kept here so that
 * unbind can detach their listeners; unbind clears the activity's view fields and may run only
 * once.
 */
package com.bravano.vvportal.course.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ecnup.awnSBp2.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.vvportal.customview.FlexibleViewPager;
import com.bravano.vvportal.customview.RoundRectProgressBar;

public class CourseCardActivity_ViewBinding implements Unbinder {

    /**
     * Non-null from construction until unbind; unbind uses null here to detect a second call.
     */
    private CourseCardActivity activity;

    /**
     * Kept only so unbind can remove the listener again; the activity's own field is nulled
     * separately.
     */
    private View switchPageView;

    private View favView;

    private View turnPageView;

    /**
     * The return button has no matching activity field, so this reference is its only holder and
     * exists just for listener removal in unbind.
     */
    private View returnView;

    /**
     * 将视图绑定到 activity 的字段并设置点击事件
     *
     * @param activity 目标活动
     * @param source   根视图
     */
    public CourseCardActivity_ViewBinding(final CourseCardActivity activity, View source) {
        this.activity = activity;
        // Each lookup throws if the id is absent or the view has the wrong type, and the quoted
        // text only names the field in that exception's message. A layout mismatch therefore fails
        // here instead of leaving a null field for later.
        activity.pager = Utils.findRequiredViewAsType(source, R.id.vp_course_card, "field 'pager'", FlexibleViewPager.class);
        activity.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", ViewGroup.class);
        activity.srl = Utils.findRequiredViewAsType(source, R.id.srl_course_card, "field 'srl'", SmartRefreshLayout.class);
        activity.titleGroup = Utils.findRequiredView(source, R.id.group_course_card_title, "field 'titleGroup'");
        activity.mPuppet = Utils.findRequiredView(source, R.id.course_card_puppet, "field 'mPuppet'");

        View view;
        // For a view that is both a field and a click target, it is found once and cast into the
        // field, and the same reference is then stored locally and given the listener.
        view = Utils.findRequiredView(source, R.id.tv_course_card_switch_page, "field 'tvSwitch' and method 'onSwitchPageClick'");
        activity.tvSwitch = Utils.castView(view, R.id.tv_course_card_switch_page, "field 'tvSwitch'", TextView.class);
        switchPageView = view;
        // DebouncingOnClickListener ignores a second click that arrives before the first has been
        // processed, so a fast double tap calls onSwitchPageClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onSwitchPageClick();
            }
        });

        activity.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_course_card_title, "field 'tvTitle'", TextView.class);

        view = Utils.findRequiredView(source, R.id.btn_course_card_fav, "field 'btnFav' and method 'onFavClick'");
        activity.btnFav = Utils.castView(view, R.id.btn_course_card_fav, "field 'btnFav'", ImageView.class);
        favView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onFavClick();
            }
        });

        activity.tvLoadRight = Utils.findRequiredViewAsType(source, R.id.tv_course_card_load_right, "field 'tvLoadRight'", TextView.class);
        activity.tvLoadLeft = Utils.findRequiredViewAsType(source, R.id.tv_course_card_load_left, "field 'tvLoadLeft'", TextView.class);

        view = Utils.findRequiredView(source, R.id.btn_course_card_turn, "field 'btnTurn' and method 'onTurnPageClick'");
        activity.btnTurn = Utils.castView(view, R.id.btn_course_card_turn, "field 'btnTurn'", ImageView.class);
        turnPageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onTurnPageClick();
            }
        });

        activity.tvPage = Utils.findRequiredViewAsType(source, R.id.tv_course_card_page, "field 'tvPage'", TextView.class);
        activity.rpb = Utils.findRequiredViewAsType(source, R.id.pb_course_card, "field 'rpb'", RoundRectProgressBar.class);
        activity.progressBar = Utils.findRequiredViewAsType(source, R.id.course_card_pb, "field 'progressBar'", ProgressBar.class);
        activity.tvNoFav = Utils.findRequiredView(source, R.id.tv_card_no_fav, "field 'tvNoFav'");
        activity.gv = Utils.findRequiredViewAsType(source, R.id.gesture_course_card, "field 'gv'", GestureViewCourseCard.class);

        view = Utils.findRequiredView(source, R.id.btn_course_card_return, "method 'onReturnClick'");
        returnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onReturnClick();
            }
        });

        // Colours are resolved from the root view's context at bind time; as plain ints they are
        // left untouched by unbind.
        Context context = source.getContext();
        activity.primaryColor = androidx.core.content.ContextCompat.getColor(context, R.color.c_f3f3f3);
        activity.secondaryColor = androidx.core.content.ContextCompat.getColor(context, R.color.common_title_color);
    }

    @Override
    public void unbind() {
        // The field is copied to a local and nulled first, so a second unbind throws
        // IllegalStateException instead of touching the views again.
        CourseCardActivity activity = this.activity;
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.activity = null;
            activity.pager = null;
            activity.rootView = null;
            activity.srl = null;
            activity.titleGroup = null;
            activity.mPuppet = null;
            activity.tvSwitch = null;
            activity.tvTitle = null;
            activity.btnFav = null;
            activity.tvLoadRight = null;
            activity.tvLoadLeft = null;
            activity.btnTurn = null;
            activity.tvPage = null;
            activity.rpb = null;
            activity.progressBar = null;
            activity.tvNoFav = null;
            activity.gv = null;
            // Removing the listeners drops the anonymous classes' references to the activity, so a
            // view that outlives the activity cannot call back into it.
            this.switchPageView.setOnClickListener(null);
            this.switchPageView = null;
            this.favView.setOnClickListener(null);
            this.favView = null;
            this.turnPageView.setOnClickListener(null);
            this.turnPageView = null;
            this.returnView.setOnClickListener(null);
            this.returnView = null;
        }
    }
}
