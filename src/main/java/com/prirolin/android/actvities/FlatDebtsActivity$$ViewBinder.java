/*
 * Connects the nine view fields of FlatDebtsActivity to the views in its layout by resource id,
 * and clears them again on unbind. bind looks up each id in source through the ButterKnife Finder
 * and casts the found view to the field's type. unbind sets the same nine fields back to null.
 */
package com.prirolin.android.actvities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prirolin.android.R;
import com.rey.material.widget.Button;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.ProgressView;

/**
 * The type parameter lets the binder fill any FlatDebtsActivity subclass, since it writes only the
 * fields declared on FlatDebtsActivity.
 */
public class FlatDebtsActivity$$ViewBinder<T extends FlatDebtsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two steps that share one view variable: a required lookup, which fails with
   * the quoted field description if the id is missing, and then a cast to the field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_activity_flat_debts, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar_activity_flat_debts, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.ll_activity_flat_debts_content, "field 'llContent'");
    target.llContent = finder.castView(view, R.id.ll_activity_flat_debts_content, "field 'llContent'");
    view = finder.findRequiredView(source, R.id.rv_activity_flat_debts, "field 'rv'");
    target.rv = finder.castView(view, R.id.rv_activity_flat_debts, "field 'rv'");
    view = finder.findRequiredView(source, R.id.pv_activity_flat_debts, "field 'pv'");
    target.pv = finder.castView(view, R.id.pv_activity_flat_debts, "field 'pv'");
    view = finder.findRequiredView(source, R.id.tv_activity_flat_debts_empty, "field 'tvEmpty'");
    target.tvEmpty = finder.castView(view, R.id.tv_activity_flat_debts_empty, "field 'tvEmpty'");
    view = finder.findRequiredView(source, R.id.tv_activity_flat_debts_amount, "field 'tvAmount'");
    target.tvAmount = finder.castView(view, R.id.tv_activity_flat_debts_amount, "field 'tvAmount'");
    view = finder.findRequiredView(source, R.id.btn_activity_flat_debts_pay, "field 'btnPay'");
    target.btnPay = finder.castView(view, R.id.btn_activity_flat_debts_pay, "field 'btnPay'");
    // The cast target is the field's type, so the view at this id must be a LinearLayout whatever
    // its id prefix says.
    view = finder.findRequiredView(source, R.id.tv_activity_flat_debts_cardPayment_layout, "field 'llCardPayment'");
    target.llCardPayment = finder.castView(view, R.id.tv_activity_flat_debts_cardPayment_layout, "field 'llCardPayment'");
    view = finder.findRequiredView(source, R.id.cb_activity_flat_debts_cardPayment, "field 'cardPayment'");
    target.cardPayment = finder.castView(view, R.id.cb_activity_flat_debts_cardPayment, "field 'cardPayment'");
  }

  /**
   * Dropping the references lets the views be collected once the activity no longer needs them;
   * reading any of these fields afterwards gives null.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.llContent = null;
    target.rv = null;
    target.pv = null;
    target.tvEmpty = null;
    target.tvAmount = null;
    target.btnPay = null;
    target.llCardPayment = null;
    target.cardPayment = null;
  }
}
