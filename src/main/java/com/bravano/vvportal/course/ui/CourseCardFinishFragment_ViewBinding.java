/*
 * Binds CourseCardFinishFragment's share screen. The constructor finds each required view by id,
 * stores five of them in fragment fields and gives seven views debounced click listeners. The icon
 * and the text of each option call the same handler: clickWeixinFriend, clickWeixinTimeline or
 * clickCopyLink. The close icon calls onCloseClick. ButterKnife.bind in the fragment's
 * onCreateView builds this object, and onDestroyView calls unbind, which may run only once.
 */
package com.bravano.vvportal.course.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ecnup.awnSBp2.R;

public class CourseCardFinishFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind; that null is how a second unbind is detected.
     */
    private CourseCardFinishFragment target;

    private View wxFriendIconView;
    private View wxFriendTextView;
    private View wxTimelineIconView;
    private View wxTimelineTextView;
    /**
     * The copy-link and close views have no fragment field; these references exist only so unbind
     * can detach their listeners.
     */
    private View copyLinkIconView;
    private View copyLinkTextView;
    private View closeView;

    /**
     * 将视图绑定到 fragment 的字段并设置点击事件
     *
     * @param target 目标 fragment
     * @param source 根视图
     */
    public CourseCardFinishFragment_ViewBinding(final CourseCardFinishFragment target, View source) {
        this.target = target;
        // A missing id or wrong view type throws here, naming the field in the message, so the
        // layout must contain every view bound below.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_course_card_finish_title, "field 'tvTitle'", TextView.class);

        View view = Utils.findRequiredView(source, R.id.iv_course_card_finish_share_wx_friends, "field 'ivWXFriend' and method 'clickWeixinFriend'");
        target.ivWXFriend = view;
        wxFriendIconView = view;
        // Debouncing ignores a repeat click that comes before the first has been processed, so one
        // quick double tap starts one share flow.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickWeixinFriend();
            }
        });

        view = Utils.findRequiredView(source, R.id.tv_course_card_finish_share_wx_friends, "field 'tvWXFriend' and method 'clickWeixinFriend'");
        target.tvWXFriend = view;
        wxFriendTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickWeixinFriend();
            }
        });

        view = Utils.findRequiredView(source, R.id.iv_course_card_finish_share_wx_group, "field 'ivWXTimeline' and method 'clickWeixinTimeline'");
        target.ivWXTimeline = view;
        wxTimelineIconView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickWeixinTimeline();
            }
        });

        view = Utils.findRequiredView(source, R.id.tv_course_card_finish_share_wx_group, "field 'tvWXTimeline' and method 'clickWeixinTimeline'");
        target.tvWXTimeline = view;
        wxTimelineTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickWeixinTimeline();
            }
        });

        // Only a listener is bound here: the fragment reaches copy link through clickCopyLink and
        // never holds the view itself.
        view = Utils.findRequiredView(source, R.id.iv_course_card_finish_share_copy_link, "method 'clickCopyLink'");
        copyLinkIconView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCopyLink();
            }
        });

        view = Utils.findRequiredView(source, R.id.tv_course_card_finish_share_copy_link, "method 'clickCopyLink'");
        copyLinkTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCopyLink();
            }
        });

        view = Utils.findRequiredView(source, R.id.iv_course_card_finish_close, "method 'onCloseClick'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseClick();
            }
        });
    }

    @Override
    public void unbind() {
        CourseCardFinishFragment target = this.target;
        // On a second call the target is already null, so this throws IllegalStateException.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // The fragment's view fields are nulled before the listeners are removed. Each
            // listener holds the fragment, so clearing them stops the views from keeping the
            // fragment reachable after its view is gone.
            this.target = null;
            target.tvTitle = null;
            target.ivWXFriend = null;
            target.tvWXFriend = null;
            target.ivWXTimeline = null;
            target.tvWXTimeline = null;
            wxFriendIconView.setOnClickListener(null);
            wxFriendIconView = null;
            wxFriendTextView.setOnClickListener(null);
            wxFriendTextView = null;
            wxTimelineIconView.setOnClickListener(null);
            wxTimelineIconView = null;
            wxTimelineTextView.setOnClickListener(null);
            wxTimelineTextView = null;
            copyLinkIconView.setOnClickListener(null);
            copyLinkIconView = null;
            copyLinkTextView.setOnClickListener(null);
            copyLinkTextView = null;
            closeView.setOnClickListener(null);
            closeView = null;
        }
    }
}
