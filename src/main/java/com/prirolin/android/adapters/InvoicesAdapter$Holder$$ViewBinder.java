/*
 * Connects InvoicesAdapter.Holder fields to the title, message and print button of an invoice row.
 * bind finds each required view by id in the row and casts it, and unbind sets every field back to
 * null.
 */
package com.prirolin.android.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prirolin.android.R;
import com.rey.material.widget.Button;

public class InvoicesAdapter$Holder$$ViewBinder<T extends InvoicesAdapter.Holder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A row layout missing any of these ids fails during bind, naming the quoted field.
    view = finder.findRequiredView(source, R.id.tv_item_invoice_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_item_invoice_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_item_invoice_msg, "field 'tvMsg'");
    target.tvMsg = finder.castView(view, R.id.tv_item_invoice_msg, "field 'tvMsg'");
    view = finder.findRequiredView(source, R.id.btn_item_invoice_print, "field 'btnPrint'");
    target.btnPrint = finder.castView(view, R.id.btn_item_invoice_print, "field 'btnPrint'");
  }

  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.tvMsg = null;
    target.btnPrint = null;
  }
}
