/*
 * Fills the main screen's view fields for ButterKnife. bind finds each required view by id in the
 * source, casts it to the field's type and assigns it to the target. unbind clears those same six
 * fields so the activity stops referencing the views.
 */
package com.prirolin.android.actvities;

import android.view.View;

import butterknife.ButterKnife;

import com.prirolin.android.R;

public class MainActivity$$ViewBinder<T extends com.prirolin.android.actvities.MainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup and cast share one id. The quoted field name is the text ButterKnife reports when
   * a required view is absent or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_activity_main, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar_activity_main, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.spinner_activity_main_pois, "field 'spinner'");
    target.spinner = finder.castView(view, R.id.spinner_activity_main_pois, "field 'spinner'");
    view = finder.findRequiredView(source, R.id.tab_l_activity_main, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tab_l_activity_main, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.vp_activity_main, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.vp_activity_main, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.pv_activity_main, "field 'pv'");
    target.pv = finder.castView(view, R.id.pv_activity_main, "field 'pv'");
    view = finder.findRequiredView(source, R.id.tv_activity_main_empty, "field 'tvEmpty'");
    target.tvEmpty = finder.castView(view, R.id.tv_activity_main_empty, "field 'tvEmpty'");
  }

  /**
   * Resets every field that bind assigned to null.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.spinner = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.pv = null;
    target.tvEmpty = null;
  }
}
