/*
 * Binds the single toolbar view of the URL setup screen into a SetupUrlActivity, failing with the
 * quoted field name if it is missing or not a Toolbar. unbind sets that field back to null.
 */
package com.prirolin.android.actvities;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.prirolin.android.R;

public class SetupUrlActivity$$ViewBinder<T extends SetupUrlActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_activity_setup_url, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar_activity_setup_url, "field 'toolbar'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
  }
}
