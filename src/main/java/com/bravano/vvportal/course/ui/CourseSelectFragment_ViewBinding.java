/*
 * Connects CourseSelectFragment's annotated view fields and click handlers to the inflated layout,
 * following ButterKnife's pattern of one _ViewBinding class per target. The constructor finds each
 * view by id and stores it in the fragment. It wires the left icon and text to onLeftClick, the
 * right icon and text to onRightClick, and the option button to onOptClick. unbind reverses this
 * and may run only once.
 */
package com.bravano.vvportal.course.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ecnup.awnSBp2.R;
import com.bravano.vvportal.customview.FlexibleViewPager;
import com.bravano.vvportal.customview.RoundRectProgressBar;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;

public class CourseSelectFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound. It is set to null in unbind, which marks the bindings as cleared.
   */
  private CourseSelectFragment target;

  /**
   * Clickable views are kept here so that unbind can remove their listeners.
   */
  private View viewLeftIcon;

  private View viewRightIcon;

  private View viewLeftText;

  private View viewRightText;

  private View viewOpt;

  public CourseSelectFragment_ViewBinding(final CourseSelectFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout, and the quoted text names
    // the field in that error.
    target.stb = Utils.findRequiredViewAsType(source, R.id.stb_course_select, "field 'stb'", SuperTitleBar.class);
    target.rootView = Utils.findRequiredView(source, R.id.root_course_select, "field 'rootView'");
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb_course_select, "field 'pb'", RoundRectProgressBar.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_course_select_progress, "field 'tvProgress'", TextView.class);
    target.pbLoading = Utils.findRequiredView(source, R.id.course_select_pb, "field 'pbLoading'");
    view = Utils.findRequiredView(source, R.id.ic_course_select_left, "field 'ivLeft' and method 'onLeftClick'");
    target.ivLeft = view;
    viewLeftIcon = view;
    // DebouncingOnClickListener ignores clicks that come right after another one, so a quick
    // double tap moves only one unit.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLeftClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ic_course_select_right, "field 'ivRight' and method 'onRightClick'");
    target.ivRight = view;
    viewRightIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRightClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_course_select_left, "field 'tvLeft' and method 'onLeftClick'");
    // The view is looked up once, then cast and checked against TextView for the field while the
    // untyped view keeps the listener.
    target.tvLeft = Utils.castView(view, R.id.tv_course_select_left, "field 'tvLeft'", TextView.class);
    viewLeftText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLeftClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_course_select_right, "field 'tvRight' and method 'onRightClick'");
    target.tvRight = Utils.castView(view, R.id.tv_course_select_right, "field 'tvRight'", TextView.class);
    viewRightText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRightClick();
      }
    });
    target.pager = Utils.findRequiredViewAsType(source, R.id.vp_course_select, "field 'pager'", FlexibleViewPager.class);
    target.loadLeft = Utils.findRequiredView(source, R.id.group_course_select_load_left, "field 'loadLeft'");
    target.loadRight = Utils.findRequiredView(source, R.id.group_course_select_load_right, "field 'loadRight'");
    target.tvLoadLeft = Utils.findRequiredViewAsType(source, R.id.tv_course_select_load_left, "field 'tvLoadLeft'", TextView.class);
    target.tvLoadRight = Utils.findRequiredViewAsType(source, R.id.tv_course_select_load_right, "field 'tvLoadRight'", TextView.class);
    target.mPuppet = Utils.findRequiredView(source, R.id.course_card_puppet, "field 'mPuppet'");
    // The option button has no field in the fragment. Only its click handler is bound.
    view = Utils.findRequiredView(source, R.id.btn_course_select_opt, "method 'onOptClick'");
    viewOpt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOptClick();
      }
    });

    Context context = source.getContext();
    // Reads the dimension in whole pixels at bind time, rather than through a view lookup.
    target.pagerPadding = context.getResources().getDimensionPixelSize(R.dimen.course_select_page_margin);
  }

  @Override
  public void unbind() {
    CourseSelectFragment target = this.target;
    // A second unbind throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields leaves the fragment without references to views that are being
    // destroyed.
    target.stb = null;
    target.rootView = null;
    target.pb = null;
    target.tvProgress = null;
    target.pbLoading = null;
    target.ivLeft = null;
    target.ivRight = null;
    target.tvLeft = null;
    target.tvRight = null;
    target.pager = null;
    target.loadLeft = null;
    target.loadRight = null;
    target.tvLoadLeft = null;
    target.tvLoadRight = null;
    target.mPuppet = null;

    viewLeftIcon.setOnClickListener(null);
    viewLeftIcon = null;
    viewRightIcon.setOnClickListener(null);
    viewRightIcon = null;
    viewLeftText.setOnClickListener(null);
    viewLeftText = null;
    viewRightText.setOnClickListener(null);
    viewRightText = null;
    viewOpt.setOnClickListener(null);
    viewOpt = null;
  }
}
