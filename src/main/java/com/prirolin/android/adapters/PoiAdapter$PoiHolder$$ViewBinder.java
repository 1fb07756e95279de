/*
 * Binds PoiAdapter.PoiHolder's one text field to the row view with id tv_item_poi_content, failing
 * if the row lacks it; unbind sets the field back to null.
 */
package com.prirolin.android.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prirolin.android.R;

public class PoiAdapter$PoiHolder$$ViewBinder<T extends PoiAdapter.PoiHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_item_poi_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tv_item_poi_content, "field 'tvContent'");
  }

  @Override public void unbind(T target) {
    target.tvContent = null;
  }
}
