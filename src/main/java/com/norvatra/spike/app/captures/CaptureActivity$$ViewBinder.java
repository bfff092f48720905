/*
 * Binds CaptureActivity's view fields and click handlers to views in the inflated layout, after
 * the parent binder has bound the camera views. bind looks up each view by resource id through the
 * Finder, casts it to the field's type, stores it on the target and attaches listeners that
 * forward taps to target methods. unbind calls the parent and then clears every field bind set, so
 * the activity no longer holds view references. The description strings passed to the Finder name
 * the field or method each lookup serves.
 */
package com.norvatra.spike.app.captures;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.camera.AbstractCameraActivity$$ViewBinder;

public class CaptureActivity$$ViewBinder<T extends CaptureActivity>  extends AbstractCameraActivity$$ViewBinder<T> {
  /**
   * The parent is called first, so the shared camera views are bound before this screen's own
   * views. Every view here except the long-range text uses findRequiredView, so a layout without
   * any of those ids makes binding fail.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.btn_capture_left, "field 'mBottomLeftButton' and method 'onClickBottomLeftButton'");
    target.mBottomLeftButton = finder.castView(view, R.id.btn_capture_left, "field 'mBottomLeftButton'");
    // DebouncingOnClickListener filters rapid repeat clicks, so a quick double tap runs the
    // handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickBottomLeftButton();
      }
    });
    // The text-only left button gets no listener here; CaptureActivity attaches its click handler
    // itself in postOnCreate.
    target.bottomLeftButtonOnlyText = finder.castView((View) finder.findRequiredView(source, R.id.btn_capture_left_only_text, "field 'bottomLeftButtonOnlyText'"), R.id.btn_capture_left_only_text, "field 'bottomLeftButtonOnlyText'");
    view = finder.findRequiredView(source, R.id.btn_capture_center, "field 'mBottomCenterButton' and method 'onClickBottomCenterButton'");
    target.mBottomCenterButton = finder.castView(view, R.id.btn_capture_center, "field 'mBottomCenterButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickBottomCenterButton();
      }
    });
    // The right button gets both a click listener and a long-click listener.
    view = finder.findRequiredView(source, R.id.btn_capture_right, "field 'mBottomRightButton', method 'onClickBottomRightButton', and method 'onLongClickBottomRightButton'");
    target.mBottomRightButton = finder.castView(view, R.id.btn_capture_right, "field 'mBottomRightButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickBottomRightButton();
      }
    });
    // The long-click result is returned unchanged, so the target decides whether the long press is
    // consumed.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View p0) {
        return target.onLongClickBottomRightButton();
      }
    });
    target.mCameraPreviewControl = finder.castView((View) finder.findRequiredView(source, R.id.preview_control, "field 'mCameraPreviewControl'"), R.id.preview_control, "field 'mCameraPreviewControl'");
    target.mNotificationBanner = finder.castView((View) finder.findRequiredView(source, R.id.notification_banner, "field 'mNotificationBanner'"), R.id.notification_banner, "field 'mNotificationBanner'");
    target.strategyOverlayContainer = finder.castView((View) finder.findRequiredView(source, R.id.capture_screen_strategy_overlay_container, "field 'strategyOverlayContainer'"), R.id.capture_screen_strategy_overlay_container, "field 'strategyOverlayContainer'");
    // The same view is stored as the field and used as the click source for the laser toggle. The
    // range toggle below is bound the same way.
    view = finder.findRequiredView(source, R.id.laser_on_off_switch_container, "method 'onLaserTogglePressed'");
    target.mLASERSwitchOnOffContainer = finder.castView(view, R.id.laser_on_off_switch_container, "field 'mLASERSwitchOnOffContainer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLaserTogglePressed();
      }
    });
    target.mLASERButtonText = finder.castView((View) finder.findRequiredView(source, R.id.laser_on_off_text, "field 'mLASERButtonText'"), R.id.laser_on_off_text, "field 'mLASERButtonText'");
    view = finder.findRequiredView(source, R.id.laser_range_on_off_switch_container, "method 'onLaserRangeTogglePressed'");
    target.mLASERRangeSwitchOnOffContainer = finder.castView(view, R.id.laser_range_on_off_switch_container, "field 'mLASERRangeSwitchOnOffContainer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLaserRangeTogglePressed();
      }
    });
    // The long-range text is looked up as optional, so a layout without that id does not make
    // binding fail.
    target.mLASERRangeButtonText = finder.castView((View) finder.findOptionalView(source, R.id.laser_long_range_on_off_text, null), R.id.laser_long_range_on_off_text, "field 'mLASERRangeButtonText'");
  }

  /**
   * Clears only the fields this class set; the parent's unbind clears the camera fields it bound.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.mBottomLeftButton = null;
    target.bottomLeftButtonOnlyText = null;
    target.mBottomCenterButton = null;
    target.mBottomRightButton = null;
    target.mCameraPreviewControl = null;
    target.mNotificationBanner = null;
    target.strategyOverlayContainer = null;
    target.mLASERSwitchOnOffContainer = null;
    target.mLASERButtonText = null;
    target.mLASERRangeSwitchOnOffContainer = null;
    target.mLASERRangeButtonText = null;
  }
}
