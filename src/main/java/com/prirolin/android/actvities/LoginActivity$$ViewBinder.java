/*
 * Fills the login screen's view fields for ButterKnife. bind looks up each required view by id in
 * the source, casts it to the field's type and stores it on the target. unbind sets the same six
 * fields back to null so the target no longer holds those views.
 */
package com.prirolin.android.actvities;

import android.view.View;

import butterknife.ButterKnife;

import com.prirolin.android.R;

public class LoginActivity$$ViewBinder<T extends com.prirolin.android.actvities.LoginActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup and cast use the same id. The quoted field name is the text ButterKnife puts in
   * its error when a required view is absent or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_activity_login, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar_activity_login, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.et_activity_login_username, "field 'etUsername'");
    target.etUsername = finder.castView(view, R.id.et_activity_login_username, "field 'etUsername'");
    view = finder.findRequiredView(source, R.id.et_activity_login_password, "field 'etPassword'");
    target.etPassword = finder.castView(view, R.id.et_activity_login_password, "field 'etPassword'");
    view = finder.findRequiredView(source, R.id.pv_activity_login, "field 'pv'");
    target.pv = finder.castView(view, R.id.pv_activity_login, "field 'pv'");
    view = finder.findRequiredView(source, R.id.btn_activity_login, "field 'btnLogin'");
    target.btnLogin = finder.castView(view, R.id.btn_activity_login, "field 'btnLogin'");
    view = finder.findRequiredView(source, R.id.tv_activity_login_error, "field 'tvError'");
    target.tvError = finder.castView(view, R.id.tv_activity_login_error, "field 'tvError'");
  }

  /**
   * Clears exactly the fields that bind filled, in the same order.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.etUsername = null;
    target.etPassword = null;
    target.pv = null;
    target.btnLogin = null;
    target.tvError = null;
  }
}
