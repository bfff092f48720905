/*
 * Binds LaserCalibrationActivity's alignment help button and offsets text view after the camera
 * activity's own bindings, and wires the button's debounced clicks to onAlignmentHelpPressed;
 * unbind clears those fields after the base unbind.
 */
package com.norvatra.spike.app.calibration;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.camera.AbstractCameraActivity$$ViewBinder;

public class LaserCalibrationActivity$$ViewBinder<T extends LaserCalibrationActivity> extends AbstractCameraActivity$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        // findRequiredView fails when the view is missing from the layout, and the description
        // string names the field and method in that error.
        view = finder.findRequiredView(source, R.id.btn_alignment_help, "field 'alignmentHelpButton' and method 'onAlignmentHelpPressed'");
        target.alignmentHelpButton = (View) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAlignmentHelpPressed();
            }
        });
        target.tvOffsetsDisplay = finder.castView((View) finder.findRequiredView(source, R.id.tv_offsets_display, "field 'tvOffsetsDisplay'"), R.id.tv_offsets_display, "field 'tvOffsetsDisplay'");
    }

    @Override public void unbind(T target) {
        super.unbind(target);

        // Nulling the fields drops the references to the views once the target is unbound.
        target.alignmentHelpButton = null;
        target.tvOffsetsDisplay = null;
    }
}
