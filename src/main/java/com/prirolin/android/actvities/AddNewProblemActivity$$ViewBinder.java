/*
 * Binds six views of the add-problem screen into the activity's package-private fields. bind looks
 * up each view with findRequiredView, which fails rather than leaving a field null when the id is
 * missing from the source. It then casts the view to the field's declared type, and the quoted
 * string names the field in any error. unbind nulls the same six fields so the target no longer
 * holds the views.
 */
package com.prirolin.android.actvities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.prirolin.android.R;
import com.rey.material.widget.Spinner;

public class AddNewProblemActivity$$ViewBinder<T extends AddNewProblemActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_activity_add_problem, "field 'toolbar'");
    // The target field is assigned only after the required lookup has succeeded, and each of the
    // other five fields follows the same pattern.
    target.toolbar = finder.castView(view, R.id.toolbar_activity_add_problem, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.fl_activity_add_problem, "field 'pv'");
    target.pv = finder.castView(view, R.id.fl_activity_add_problem, "field 'pv'");
    view = finder.findRequiredView(source, R.id.spinner_activity_add_problem_priority, "field 'spinnerPriority'");
    target.spinnerPriority = finder.castView(view, R.id.spinner_activity_add_problem_priority, "field 'spinnerPriority'");
    view = finder.findRequiredView(source, R.id.spinner_activity_add_problem_type, "field 'spinnerType'");
    target.spinnerType = finder.castView(view, R.id.spinner_activity_add_problem_type, "field 'spinnerType'");
    view = finder.findRequiredView(source, R.id.tv_activity_add_problem_custom_type, "field 'etCustomType'");
    target.etCustomType = finder.castView(view, R.id.tv_activity_add_problem_custom_type, "field 'etCustomType'");
    view = finder.findRequiredView(source, R.id.tv_activity_add_problem_descr, "field 'etDescription'");
    target.etDescription = finder.castView(view, R.id.tv_activity_add_problem_descr, "field 'etDescription'");
  }

  /**
   * Clears every field that bind set, and no more; a field added to bind also needs clearing here.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.pv = null;
    target.spinnerPriority = null;
    target.spinnerType = null;
    target.etCustomType = null;
    target.etDescription = null;
  }
}
