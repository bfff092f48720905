/*
 * Connects a GalleryMapFragment to its layout: bind finds the view with id mapview, casts it and
 * stores it in mapView, and unbind sets that field back to null.
 */
package com.norvatra.spike.app.gallery.map;

import android.view.View;

import butterknife.ButterKnife;

import com.google.android.gms.maps.MapView;
import com.norvatra.spike.app.R;

public class GalleryMapFragment$$ViewBinder<T extends GalleryMapFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mapview, "field 'mapView'");
    view = finder.castView(view, R.id.mapview, "field 'mapView'");
    target.mapView = (MapView) view;
  }

  @Override
  public void unbind(T target) {
    target.mapView = null;
  }
}
