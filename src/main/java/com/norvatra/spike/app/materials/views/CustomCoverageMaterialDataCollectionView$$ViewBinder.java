/*
 * Wires a coverage data-entry view to its layout. bind looks up the area text field and the OK
 * button in the source, stores the field on the target, and routes debounced button clicks to the
 * target's onBtnOKPressed. unbind clears the stored field reference.
 */
package com.norvatra.spike.app.materials.views;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norvatra.spike.app.R;

public class CustomCoverageMaterialDataCollectionView$$ViewBinder<T extends CustomCoverageMaterialDataCollectionView>
         implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description is what a failed lookup reports when the id is not in the inflated
    // layout.
    view = finder.findRequiredView(source, R.id.areaEditText, "field 'areaEntryEditText'");
    target.areaEntryEditText = finder.castView(view, R.id.areaEditText, "field 'areaEntryEditText'");
    view = finder.findRequiredView(source, R.id.okBtn, "method 'onBtnOKPressed'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onBtnOKPressed(v);
      }
    });
  }

  @Override public void unbind(T target) {
    // Only the field is nulled here; the click listener set in bind stays on the button.
    target.areaEntryEditText = null;
  }
}
