/*
 * Binds HomeActivity's five view fields to views in the inflated layout and attaches a debounced
 * click handler to the point-to-point capture button, so bind must run after the layout is set.
 * Each lookup goes through the finder, and the quoted description names the field or method in the
 * error raised when a required view is missing; unbind clears the same fields.
 */
package com.norvatra.spike.app.home;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.widgets.DefaultButton;
import com.norvatra.spike.app.widgets.NotificationBanner;

public class HomeActivity$$ViewBinder<T extends HomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null, so a layout missing any of these ids
    // breaks binding at once rather than leaving a null field behind.
    view = finder.findRequiredView(source, R.id.btn_connection, "field 'mBtnDeviceConnection'");
    target.mBtnDeviceConnection = finder.castView(view, R.id.btn_connection, "field 'mBtnDeviceConnection'");
    view = finder.findRequiredView(source, R.id.notification_banner, "field 'mConnectionStateBanner'");
    target.mConnectionStateBanner = finder.castView(view, R.id.notification_banner, "field 'mConnectionStateBanner'");
    view = finder.findRequiredView(source, R.id.btn_connection_battery_level, "field 'mDeviceBatteryLevel'");
    target.mDeviceBatteryLevel = finder.castView(view, R.id.btn_connection_battery_level, "field 'mDeviceBatteryLevel'");
    view = finder.findRequiredView(source, R.id.btn_capture_p2p, "field 'mCaptureP2PButton' and method 'OnClickCapturePointToPoint'");
    target.mCaptureP2PButton = finder.castView(view, R.id.btn_capture_p2p, "field 'mCaptureP2PButton'");
    // The debouncing listener drops repeat taps that arrive before the first tap has been handled,
    // so a quick double tap starts only one point-to-point capture.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.OnClickCapturePointToPoint();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_capture, "field 'mCaptureButton'");
    target.mCaptureButton = finder.castView(view, R.id.btn_capture, "field 'mCaptureButton'");
  }

  /**
   * Nulls exactly the five fields that bind set, so the activity keeps no view references after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.mBtnDeviceConnection = null;
    target.mConnectionStateBanner = null;
    target.mDeviceBatteryLevel = null;
    target.mCaptureP2PButton = null;
    target.mCaptureButton = null;
  }
}
