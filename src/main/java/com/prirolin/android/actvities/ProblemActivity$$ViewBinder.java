/*
 * Wires the views of the problem screen into the fields of a ProblemActivity and clears them
 * again. bind looks up each of the seven views by id in the given source and casts it to the
 * field's type. unbind nulls the same seven fields, so the two methods must change together
 * whenever a field is added or removed.
 */
package com.prirolin.android.actvities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prirolin.android.R;
import com.rey.material.widget.ProgressView;

public class ProblemActivity$$ViewBinder<T extends ProblemActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required. A missing id in the layout makes findRequiredView fail, using the
   * quoted text to name the field, and castView does the same when the view has another type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_activity_problem, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar_activity_problem, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.pv_activity_problem, "field 'pv'");
    target.pv = finder.castView(view, R.id.pv_activity_problem, "field 'pv'");
    view = finder.findRequiredView(source, R.id.sv_activity_problem_content, "field 'svContent'");
    target.svContent = finder.castView(view, R.id.sv_activity_problem_content, "field 'svContent'");
    view = finder.findRequiredView(source, R.id.tv_activity_problem_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_activity_problem_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_activity_problem_created_time, "field 'tvCreatedTime'");
    target.tvCreatedTime = finder.castView(view, R.id.tv_activity_problem_created_time, "field 'tvCreatedTime'");
    view = finder.findRequiredView(source, R.id.tv_activity_problem_priority, "field 'tvPriority'");
    target.tvPriority = finder.castView(view, R.id.tv_activity_problem_priority, "field 'tvPriority'");
    view = finder.findRequiredView(source, R.id.tv_activity_problem_descr, "field 'tvDescr'");
    target.tvDescr = finder.castView(view, R.id.tv_activity_problem_descr, "field 'tvDescr'");
  }

  /**
   * Dropping the references lets the views be collected while the target object lives on.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.pv = null;
    target.svContent = null;
    target.tvTitle = null;
    target.tvCreatedTime = null;
    target.tvPriority = null;
    target.tvDescr = null;
  }
}
