/*
 * Binds the deposits fragment's list, progress view and empty-state text. bind finds each required
 * view by id in the source and casts it into the matching field of the target. unbind sets those
 * same three fields back to null, so the target keeps no views after it.
 */
package com.prirolin.android.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prirolin.android.R;
import com.rey.material.widget.ProgressView;

public class DepositsFragment$$ViewBinder<T extends DepositsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is found with findRequiredView, so if a layout lacks one of these ids, binding
    // fails with an error instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.rv_fragment_deposits, "field 'rv'");
    target.rv = finder.castView(view, R.id.rv_fragment_deposits, "field 'rv'");
    view = finder.findRequiredView(source, R.id.pv_fragment_deposits, "field 'pv'");
    target.pv = finder.castView(view, R.id.pv_fragment_deposits, "field 'pv'");
    view = finder.findRequiredView(source, R.id.tv_fragment_deposits_empty, "field 'tvEmpty'");
    target.tvEmpty = finder.castView(view, R.id.tv_fragment_deposits_empty, "field 'tvEmpty'");
  }

  @Override public void unbind(T target) {
    target.rv = null;
    target.pv = null;
    target.tvEmpty = null;
  }
}
