/*
 * Looks up the overlay's five child views by resource id in a source and stores them in the
 * matching package-private fields of a PointToPointCaptureView, then clears those same fields on
 * unbind. bind has to run before the view touches any of these fields, which is why
 * PointToPointCaptureView calls ButterKnife.bind(this) in its constructor.
 */
package com.norvatra.spike.app.captures.strategy;

import android.view.View;

import butterknife.ButterKnife;

import com.norvatra.spike.app.R;

// Generated code from Butter Knife. Do not modify!
public class PointToPointCaptureView$$ViewBinder<T extends com.norvatra.spike.app.captures.strategy.PointToPointCaptureView> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error naming the quoted field when an id is missing from the
   * source, so a layout lacking any of these ids cannot be bound; castView then casts each result
   * to the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
      target.instructionsTextView = finder.castView((View) finder.findRequiredView(source,R.id.capture_screen_strategy_overlay_pointtopoint_instructions,"field 'instructionsTextView'"), R.id.capture_screen_strategy_overlay_pointtopoint_instructions, "field 'instructionsTextView'");
      target.partialDistanceTextView = finder.castView((View) finder.findRequiredView(source,R.id.capture_screen_strategy_overlay_pointtopoint_partial_distance,"field 'partialDistanceTextView'"), R.id.capture_screen_strategy_overlay_pointtopoint_partial_distance, "field 'partialDistanceTextView'");
      target.distanceTextView = finder.castView((View) finder.findRequiredView(source,R.id.capture_screen_strategy_overlay_pointtopoint_distance,"field 'distanceTextView'"), R.id.capture_screen_strategy_overlay_pointtopoint_distance, "field 'distanceTextView'");
      target.gyroInstructionsTextView = finder.castView((View) finder.findRequiredView(source,R.id.capture_screen_strategy_overlay_pointtopoint_gyro_instructions,"field 'gyroInstructionsTextView'"), R.id.capture_screen_strategy_overlay_pointtopoint_gyro_instructions, "field 'gyroInstructionsTextView'");
      target.instructionsContainer = finder.castView((View) finder.findRequiredView(source,R.id.capture_screen_strategy_overlay_p2p_instructions_container,"field 'instructionsContainer'"), R.id.capture_screen_strategy_overlay_p2p_instructions_container, "field 'instructionsContainer'");
  }

  /**
   * Drops all five view references, so any later text or rotation update on the target would hit
   * null fields.
   */
  @Override public void unbind(T target) {
      target.instructionsTextView = null;
      target.partialDistanceTextView = null;
      target.distanceTextView = null;
      target.gyroInstructionsTextView = null;
      target.instructionsContainer = null;

  }
}
