/*
 * Fills DebtsFragment's four package-visible view fields from views found by id in the given
 * source, and clears the same fields on unbind. bind looks up each id as required and then casts
 * the view to the field's declared type. unbind nulls exactly those fields, so the fragment keeps
 * no view references after teardown. Adding a @Bind field means adding a matching pair of lines
 * here and a null assignment in unbind.
 */
package com.prirolin.android.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.prirolin.android.R;

// Generated code from Butter Knife. Do not modify!
public class DebtsFragment$$ViewBinder<T extends com.prirolin.android.fragments.DebtsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the inflated layout, and the quoted field
    // name is included in its error message.
    view = finder.findRequiredView(source, R.id.rv_fragment_debts, "field 'rv'");
    // castView turns the found View into the type of the target field, here the RecyclerView.
    target.rv = finder.castView(view, R.id.rv_fragment_debts, "field 'rv'");
    view = finder.findRequiredView(source, R.id.tv_fragment_debts_empty, "field 'tvEmpty'");
    target.tvEmpty = finder.castView(view, R.id.tv_fragment_debts_empty, "field 'tvEmpty'");
    view = finder.findRequiredView(source, R.id.srl_fragment_debts, "field 'srl'");
    target.srl = finder.castView(view, R.id.srl_fragment_debts, "field 'srl'");
    view = finder.findRequiredView(source, R.id.fab_fragment_debts_refresh, "field 'fabRefresh'");
    target.fabRefresh = finder.castView(view, R.id.fab_fragment_debts_refresh, "field 'fabRefresh'");
  }

  /**
   * Must list the same fields as bind, so that every view reference is dropped.
   */
  @Override public void unbind(T target) {
    target.rv = null;
    target.tvEmpty = null;
    target.srl = null;
    target.fabRefresh = null;
  }
}
