/*
 * ButterKnife binder for the debts row holder. bind looks up each of the six views in the source
 * by its id and casts it into the matching holder field. A missing view fails with the quoted
 * field name in the error. unbind clears the same fields so the holder no longer keeps the views.
 */
package com.prirolin.android.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prirolin.android.R;
import com.rey.material.widget.Button;

public class DebtsAdapter$Holder$$ViewBinder<T extends DebtsAdapter.Holder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is fetched and cast under the same id. The description string only shapes the error
   * text when a required view is missing or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_item_debt_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_item_debt_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_item_debt_subtitle, "field 'tvSubtitle'");
    target.tvSubtitle = finder.castView(view, R.id.tv_item_debt_subtitle, "field 'tvSubtitle'");
    view = finder.findRequiredView(source, R.id.tv_item_debt_msg, "field 'tvMsg'");
    target.tvMsg = finder.castView(view, R.id.tv_item_debt_msg, "field 'tvMsg'");
    view = finder.findRequiredView(source, R.id.btn_item_debt_reminder, "field 'btnReminder'");
    target.btnReminder = finder.castView(view, R.id.btn_item_debt_reminder, "field 'btnReminder'");
    view = finder.findRequiredView(source, R.id.btn_item_debt_pdf_reminder, "field 'btnPdfReminder'");
    target.btnPdfReminder = finder.castView(view, R.id.btn_item_debt_pdf_reminder, "field 'btnPdfReminder'");
    view = finder.findRequiredView(source, R.id.btn_item_miss_flat, "field 'btnMissFlat'");
    target.btnMissFlat = finder.castView(view, R.id.btn_item_miss_flat, "field 'btnMissFlat'");
  }

  /**
   * Resets exactly the six fields set in bind; a field added to one method must be added to the
   * other.
   */
  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.tvSubtitle = null;
    target.tvMsg = null;
    target.btnReminder = null;
    target.btnPdfReminder = null;
    target.btnMissFlat = null;
  }
}
