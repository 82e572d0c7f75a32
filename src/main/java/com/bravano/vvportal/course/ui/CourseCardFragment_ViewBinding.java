/*
 * Looks up CourseCardFragment's two card groups in the given root view and sets them on the
 * fragment, then clears both again on unbind.
 */
package com.bravano.vvportal.course.ui;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ecnup.awnSBp2.R;

public class CourseCardFragment_ViewBinding implements Unbinder {
  private CourseCardFragment target;

  public CourseCardFragment_ViewBinding(CourseCardFragment target, View source) {
    this.target = target;

    // Throws, naming the field, if a required view is missing or of the wrong type.
    target.groupFront = Utils.findRequiredViewAsType(source, R.id.course_card_group_right, "field 'groupFront'", ViewGroup.class);
    target.groupBack = Utils.findRequiredViewAsType(source, R.id.course_card_group_left, "field 'groupBack'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    CourseCardFragment target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupFront = null;
    target.groupBack = null;
  }
}
