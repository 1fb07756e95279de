/*
 * Connects ProblemsAdapter.Holder fields to a problem row's title, creation time and description
 * views. bind finds each required view by id and casts it to the field's type, and unbind nulls
 * all three.
 */
package com.prirolin.android.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prirolin.android.R;

public class ProblemsAdapter$Holder$$ViewBinder<T extends ProblemsAdapter.Holder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Binding throws for a row layout lacking any of these ids, quoting the field name given here.
    view = finder.findRequiredView(source, R.id.tv_item_problem_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_item_problem_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_item_problem_created_time, "field 'tvCreatedTime'");
    target.tvCreatedTime = finder.castView(view, R.id.tv_item_problem_created_time, "field 'tvCreatedTime'");
    view = finder.findRequiredView(source, R.id.tv_item_problem_descr, "field 'tvDescr'");
    target.tvDescr = finder.castView(view, R.id.tv_item_problem_descr, "field 'tvDescr'");
  }

  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.tvCreatedTime = null;
    target.tvDescr = null;
  }
}
