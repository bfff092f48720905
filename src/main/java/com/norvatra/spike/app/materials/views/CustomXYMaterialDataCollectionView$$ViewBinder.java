/*
 * Hooks an XY entry view to its layout. bind looks up the x and y text fields, stores them on the
 * target, and makes the OK button forward debounced clicks to onBtnOKPressed. unbind sets both
 * fields back to null.
 */
package com.norvatra.spike.app.materials.views;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norvatra.spike.app.R;

public class CustomXYMaterialDataCollectionView$$ViewBinder<T extends CustomXYMaterialDataCollectionView>
         implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.xEntryEditText, "field 'xEntryEditText'");
    target.xEntryEditText = finder.castView(view, R.id.xEntryEditText, "field 'xEntryEditText'");
    view = finder.findRequiredView(source, R.id.yEntryEditText, "field 'yEntryEditText'");
    target.yEntryEditText = finder.castView(view, R.id.yEntryEditText, "field 'yEntryEditText'");
    view = finder.findRequiredView(source, R.id.okBtn, "method 'onBtnOKPressed'");
    // Repeated clicks in quick succession are debounced before they reach onBtnOKPressed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onBtnOKPressed(v);
      }
    });
  }

  @Override public void unbind(T target) {
    target.xEntryEditText = null;
    target.yEntryEditText = null;
  }
}
