/*
 * Connects a min/max entry view to its layout. bind finds the min and max text fields, casts each
 * one and stores it on the target, then finds the OK button and sends its debounced clicks to
 * onBtnOKPressed. unbind nulls both field references so the target no longer holds the views.
 */
package com.norvatra.spike.app.materials.views;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norvatra.spike.app.R;

public class CustomMinMaxMaterialDataCollectionView$$ViewBinder<T extends CustomMinMaxMaterialDataCollectionView>
         implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.minEntryEditText, "field 'minEntryEditText'");
    target.minEntryEditText = finder.castView(view, R.id.minEntryEditText, "field 'minEntryEditText'");
    view = finder.findRequiredView(source, R.id.maxEntryEditText, "field 'maxEntryEditText'");
    target.maxEntryEditText = finder.castView(view, R.id.maxEntryEditText, "field 'maxEntryEditText'");
    // The local is reused for the button, which is given the listener but never stored on the
    // target.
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
    target.minEntryEditText = null;
    target.maxEntryEditText = null;
  }
}
