/*
 * Fills the four view fields of ProblemsFragment from a view tree by their ids, and clears them
 * again on unbind.
 */
package com.prirolin.android.fragments;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prirolin.android.R;
import com.rey.material.widget.ProgressView;

public class ProblemsFragment$$ViewBinder<T extends com.prirolin.android.fragments.ProblemsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup needs its view to exist and to cast to the field's type; the field name passed in
   * is what ButterKnife reports when either check fails.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_fragment_problems, "field 'rv'");
    target.rv = (RecyclerView) finder.castView(view, R.id.rv_fragment_problems, "field 'rv'");
    view = finder.findRequiredView(source, R.id.pv_fragment_problems, "field 'pv'");
    target.pv = (ProgressView) finder.castView(view, R.id.pv_fragment_problems, "field 'pv'");
    view = finder.findRequiredView(source, R.id.tv_fragment_problems_empty, "field 'tvEmpty'");
    target.tvEmpty = (TextView) finder.castView(view, R.id.tv_fragment_problems_empty, "field 'tvEmpty'");
    view = finder.findRequiredView(source, R.id.fab_fragment_problems_add, "field 'fabAddProblem'");
    target.fabAddProblem = (FloatingActionButton) finder.castView(view, R.id.fab_fragment_problems_add, "field 'fabAddProblem'");
  }

  /**
   * Nulling the fields means the fragment keeps no references to views after unbinding.
   */
  @Override public void unbind(T target) {
    target.rv = null;
    target.pv = null;
    target.tvEmpty = null;
    target.fabAddProblem = null;
  }
}
