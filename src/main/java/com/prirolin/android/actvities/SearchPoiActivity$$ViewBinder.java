/*
 * Wires the search screen's toolbar, search field, list, progress view and empty-state text into a
 * SearchPoiActivity and clears them again. bind finds each view by id in the source and casts it
 * to the field type, failing with the quoted field name when a view is missing or has another
 * type. unbind nulls the same five fields, so both methods must change together.
 */
package com.prirolin.android.actvities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prirolin.android.R;
import com.rey.material.widget.EditText;
import com.rey.material.widget.ProgressView;

public class SearchPoiActivity$$ViewBinder<T extends SearchPoiActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_activity_search_poi, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar_activity_search_poi, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.et_activity_search_poi, "field 'etSearch'");
    target.etSearch = finder.castView(view, R.id.et_activity_search_poi, "field 'etSearch'");
    view = finder.findRequiredView(source, R.id.rv_activity_search_poi, "field 'rv'");
    target.rv = finder.castView(view, R.id.rv_activity_search_poi, "field 'rv'");
    view = finder.findRequiredView(source, R.id.pv_activity_search_poi, "field 'pv'");
    target.pv = finder.castView(view, R.id.pv_activity_search_poi, "field 'pv'");
    view = finder.findRequiredView(source, R.id.tv_activity_search_poi_empty, "field 'tvEmpty'");
    target.tvEmpty = finder.castView(view, R.id.tv_activity_search_poi_empty, "field 'tvEmpty'");
  }

  /**
   * Only the references are cleared; the views themselves are left as they are.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.etSearch = null;
    target.rv = null;
    target.pv = null;
    target.tvEmpty = null;
  }
}
