/*
 * Binds the three view fields of SetupUrlFragment from an inflated view and clears them again on
 * unbind. Each field takes two steps: findRequiredView looks up the id and fails if it is absent,
 * and castView then converts the view to the field's declared type.
 */
package com.prirolin.android.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.prirolin.android.R;
import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;
import com.rey.material.widget.ProgressView;

// Generated code from Butter Knife. Do not modify!
public class SetupUrlFragment$$ViewBinder<T extends SetupUrlFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_fragment_setup_url, "field 'et'");
    target.et = finder.castView(view, R.id.et_fragment_setup_url, "field 'et'");
    view = finder.findRequiredView(source, R.id.pv_fragment_setup_url, "field 'pv'");
    target.pv = finder.castView(view, R.id.pv_fragment_setup_url, "field 'pv'");
    view = finder.findRequiredView(source, R.id.btn_fragment_setup_url_save, "field 'btnSave'");
    target.btnSave = finder.castView(view, R.id.btn_fragment_setup_url_save, "field 'btnSave'");
  }

  /**
   * Nulls every bound field, so the fragment keeps no references to views that belong to a
   * discarded layout.
   */
  @Override public void unbind(T target) {
    target.et = null;
    target.pv = null;
    target.btnSave = null;
  }
}
