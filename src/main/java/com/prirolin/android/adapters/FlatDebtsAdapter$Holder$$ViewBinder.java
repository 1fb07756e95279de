/*
 * Connects FlatDebtsAdapter.Holder fields to the views of one debt row. ButterKnife.bind in the
 * holder's constructor reaches bind here, which looks up each view by id and casts it to the
 * field's type, and unbind clears the fields again.
 */
package com.prirolin.android.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prirolin.android.R;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.EditText;

public class FlatDebtsAdapter$Holder$$ViewBinder<T extends FlatDebtsAdapter.Holder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a row layout lacking one of these ids fails at bind time; the
    // quoted field name is the text given in that failure.
    view = finder.findRequiredView(source, R.id.tv_item_flat_debt_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_item_flat_debt_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_item_flat_debt_msg, "field 'tvMsg'");
    target.tvMsg = finder.castView(view, R.id.tv_item_flat_debt_msg, "field 'tvMsg'");
    view = finder.findRequiredView(source, R.id.et_item_flat_debt_amount, "field 'etAmount'");
    target.etAmount = finder.castView(view, R.id.et_item_flat_debt_amount, "field 'etAmount'");
    view = finder.findRequiredView(source, R.id.cb_item_flat_debt_selected, "field 'cbSelected'");
    target.cbSelected = finder.castView(view, R.id.cb_item_flat_debt_selected, "field 'cbSelected'");
  }

  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.tvMsg = null;
    target.etAmount = null;
    target.cbSelected = null;
  }
}
