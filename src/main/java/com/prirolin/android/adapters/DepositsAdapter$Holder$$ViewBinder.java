/*
 * ButterKnife binder for the deposits row holder. It fills its single title field from the view
 * with the deposit title id, and clears that field again on unbind.
 */
package com.prirolin.android.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prirolin.android.R;

public class DepositsAdapter$Holder$$ViewBinder<T extends DepositsAdapter.Holder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_item_deposit_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_item_deposit_title, "field 'tvTitle'");
  }

  @Override public void unbind(T target) {
    target.tvTitle = null;
  }
}
