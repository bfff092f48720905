/*
 * Fills and clears the three row views of LeDeviceListAdapter.ViewHolder for ButterKnife.
 */
package com.norvatra.spike.app.connection;

import android.view.View;

import butterknife.ButterKnife;

import com.norvatra.spike.app.R;

public class LeDeviceListAdapter$ViewHolder$$ViewBinder<T extends LeDeviceListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is required: findRequiredView fails with the quoted field description if the id is
   * missing, and castView converts the view to the field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.device_name, "field 'deviceName'");
    target.deviceName = finder.castView(view, R.id.device_name, "field 'deviceName'");
    view = finder.findRequiredView(source, R.id.signal_strength, "field 'signalStrength'");
    target.signalStrength = finder.castView(view, R.id.signal_strength, "field 'signalStrength'");
    view = finder.findRequiredView(source, R.id.connection_progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.connection_progress, "field 'progressBar'");
  }

  /**
   * Nulls the references so the holder stops holding the row views.
   */
  @Override public void unbind(T target) {
    target.deviceName = null;
    target.signalStrength = null;
    target.progressBar = null;
  }
}
