/*
 * Connects CourseSelectPageFragment to its inflated layout. The constructor looks up each
 * annotated view by id, stores it in the fragment's fields, attaches click listeners that call the
 * fragment's handlers, and reads the two colours and the one dimension. unbind reverses this by
 * clearing the fragment's view fields and detaching the listeners. ButterKnife.bind in the
 * fragment's onCreateView creates this object, and the fragment's onDestroyView calls unbind.
 */
package com.bravano.vvportal.course.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.ecnup.awnSBp2.R;
import com.bravano.vvportal.customview.CircleProgressBar;

public class CourseSelectPageFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind call is detected.
     */
    private CourseSelectPageFragment target;

    /**
     * The clickable views are kept here so that unbind can remove their listeners after the
     * fragment's own fields are cleared.
     */
    private View viewCpbLesson;
    private View viewTvLesson2;
    private View viewTvLesson3;
    private View viewTvLesson4;
    private View viewIcLesson2;
    private View viewIcLesson3;
    private View viewIcLesson4;

    public CourseSelectPageFragment_ViewBinding(final CourseSelectPageFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails when the id is missing from the layout; the description string
        // names the field and method for that error message.
        view = butterknife.internal.Utils.findRequiredView(source, R.id.cpb_course_select_lesson, "field 'cpb' and method 'onFirstClick'");
        target.cpb = butterknife.internal.Utils.castView(view, R.id.cpb_course_select_lesson, "field 'cpb'", CircleProgressBar.class);
        viewCpbLesson = view;
        // DebouncingOnClickListener ignores clicks that arrive in quick succession after one has
        // fired, so a double tap calls onFirstClick once.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onFirstClick(clickedView);
            }
        });
        target.tvFirst = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_course_select_1, "field 'tvFirst'", TextView.class);
        // Fields declared as plain View are not cast, so any view type in the layout fits them.
        target.ivFirst = butterknife.internal.Utils.findRequiredView(source, R.id.ic_course_select_1, "field 'ivFirst'");
        target.ivCover = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_course_select_page, "field 'ivCover'", ImageView.class);
        target.rootView = butterknife.internal.Utils.findRequiredView(source, R.id.root_course_select_page, "field 'rootView'");
        target.groupCPB = butterknife.internal.Utils.findRequiredView(source, R.id.group_course_select_cpb, "field 'groupCPB'");
        target.tvLessonName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_course_select_lesson_name, "field 'tvLessonName'", TextView.class);
        // Slots 2 to 4 bind both their text and their icon to the same handler, so tapping either
        // one acts the same way.
        view = butterknife.internal.Utils.findRequiredView(source, R.id.tv_course_select_2, "field 'tvLesson2' and method 'onLesson2Click'");
        target.tvLesson2 = butterknife.internal.Utils.castView(view, R.id.tv_course_select_2, "field 'tvLesson2'", TextView.class);
        viewTvLesson2 = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onLesson2Click();
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.tv_course_select_3, "field 'tvLesson3' and method 'onLesson3Click'");
        target.tvLesson3 = butterknife.internal.Utils.castView(view, R.id.tv_course_select_3, "field 'tvLesson3'", TextView.class);
        viewTvLesson3 = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onLesson3Click();
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.tv_course_select_4, "field 'tvLesson4' and method 'onLesson4Click'");
        target.tvLesson4 = butterknife.internal.Utils.castView(view, R.id.tv_course_select_4, "field 'tvLesson4'", TextView.class);
        viewTvLesson4 = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onLesson4Click();
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.ic_course_select_2, "field 'ivLesson2' and method 'onLesson2Click'");
        target.ivLesson2 = butterknife.internal.Utils.castView(view, R.id.ic_course_select_2, "field 'ivLesson2'", ImageView.class);
        viewIcLesson2 = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onLesson2Click();
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.ic_course_select_3, "field 'ivLesson3' and method 'onLesson3Click'");
        target.ivLesson3 = butterknife.internal.Utils.castView(view, R.id.ic_course_select_3, "field 'ivLesson3'", ImageView.class);
        viewIcLesson3 = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onLesson3Click();
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.ic_course_select_4, "field 'ivLesson4' and method 'onLesson4Click'");
        target.ivLesson4 = butterknife.internal.Utils.castView(view, R.id.ic_course_select_4, "field 'ivLesson4'", ImageView.class);
        viewIcLesson4 = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onLesson4Click();
            }
        });
        target.lessonDivider = butterknife.internal.Utils.findRequiredView(source, R.id.bl_course_select, "field 'lessonDivider'");

        Context context = source.getContext();
        Resources res = context.getResources();
        // Colours are resolved through ContextCompat with the view's context, filling the fields
        // marked @BindColor on the fragment.
        target.defColor = androidx.core.content.ContextCompat.getColor(context, R.color.course_blue);
        target.buyColor = androidx.core.content.ContextCompat.getColor(context, R.color.course_red);
        // The dimension is read as whole pixels, converted from the resource value.
        target.cpbTranslate = res.getDimensionPixelSize(R.dimen.course_cpb_translate_y);
    }

    @Override
    public void unbind() {
        CourseSelectPageFragment target = this.target;
        if (target == null) {
            // A second unbind is rejected rather than silently ignored.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.cpb = null;
        target.tvFirst = null;
        target.ivFirst = null;
        target.ivCover = null;
        target.rootView = null;
        target.groupCPB = null;
        target.tvLessonName = null;
        target.tvLesson2 = null;
        target.tvLesson3 = null;
        target.tvLesson4 = null;
        target.ivLesson2 = null;
        target.ivLesson3 = null;
        target.ivLesson4 = null;
        target.lessonDivider = null;

        // Clearing the listeners means the views no longer reach back to the fragment through its
        // click handlers.
        viewCpbLesson.setOnClickListener(null);
        viewCpbLesson = null;
        viewTvLesson2.setOnClickListener(null);
        viewTvLesson2 = null;
        viewTvLesson3.setOnClickListener(null);
        viewTvLesson3 = null;
        viewTvLesson4.setOnClickListener(null);
        viewTvLesson4 = null;
        viewIcLesson2.setOnClickListener(null);
        viewIcLesson2 = null;
        viewIcLesson3.setOnClickListener(null);
        viewIcLesson3 = null;
        viewIcLesson4.setOnClickListener(null);
        viewIcLesson4 = null;
    }
}
