/*
 * Connects an AbstractCameraActivity's annotated view fields to views found in a source by ID, and
 * clears them again. bind resolves each ID through the Finder and casts it to the field's type,
 * and unbind nulls the same five fields.
 */
package com.norvatra.spike.app.camera;

import android.view.View;

import butterknife.ButterKnife;

import com.norvatra.spike.app.R;

public class AbstractCameraActivity$$ViewBinder<T extends com.norvatra.spike.app.camera.AbstractCameraActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.camera_preview_container, "field 'mCameraPreviewContainer'");
    target.mCameraPreviewContainer = finder.castView(view, R.id.camera_preview_container, "field 'mCameraPreviewContainer'");
    view = finder.findRequiredView(source, R.id.preview_layout, "field 'mPreviewLayout'");
    target.mPreviewLayout = finder.castView(view, R.id.preview_layout, "field 'mPreviewLayout'");
    view = finder.findRequiredView(source, R.id.distance_display, "field 'mDistanceDisplay'");
    target.mDistanceDisplay = finder.castView(view, R.id.distance_display, "field 'mDistanceDisplay'");
    // The signal display is looked up as optional. When the layout lacks it, the field is set from
    // a null view and binding does not fail.
    view = finder.findOptionalView(source, R.id.signal_display, null);
    target.laserSignalDisplay = finder.castView(view, R.id.signal_display, "field 'laserSignalDisplay'");
    view = finder.findRequiredView(source, R.id.crosshair, "field 'crosshairView'");
    target.crosshairView = finder.castView(view, R.id.crosshair, "field 'crosshairView'");
  }

  /**
   * Clearing the fields means the target no longer holds its views after unbinding.
   */
  @Override public void unbind(final T target) {
    target.mCameraPreviewContainer = null;
    target.mPreviewLayout = null;
    target.mDistanceDisplay = null;
    target.laserSignalDisplay = null;
    target.crosshairView = null;
  }
}
