/*
 * Wires CalculatorActivity's views. bind looks up each required view by id in the source and
 * stores it in the matching activity field, casting it where the field is a TextView, Switch or
 * Button. It also attaches the material button's click handler. unbind clears the same fields. The
 * fields are assigned directly, so they must stay non-private in the activity, and bind must run
 * after the layout is set.
 */
package com.norvatra.spike.app.materials.activities;

import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norvatra.spike.app.R;

public class CalculatorActivity$$ViewBinder<T extends CalculatorActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each quoted description names the field, and for the button also the method, in the error
    // ButterKnife raises when the id is absent from the layout, so a missing view fails at bind
    // time instead of later.
    view = finder.findRequiredView(source, R.id.top_section, "field 'topSectionArea'");
    target.topSectionArea = view;
    view = finder.findRequiredView(source, R.id.top_section_spacing, "field 'topSectionSpacing'");
    target.topSectionSpacing = view;
    view = finder.findRequiredView(source, R.id.total_area, "field 'areaTextView'");
    target.areaTextView = finder.castView(view, R.id.total_area, "field 'areaTextView'");
    view = finder.findRequiredView(source, R.id.cutout_switch, "field 'cutoutSwitch'");
    target.cutoutSwitch = finder.castView(view, R.id.cutout_switch, "field 'cutoutSwitch'");
    view = finder.findRequiredView(source, R.id.cutout_line, "field 'cutoutLine'");
    target.cutoutLine = view;
    view = finder.findRequiredView(source, R.id.calc_cutout_area, "field 'cutoutTextView'");
    target.cutoutTextView = finder.castView(view, R.id.calc_cutout_area, "field 'cutoutTextView'");
    view = finder.findRequiredView(source, R.id.total_calculated_area, "field 'calculatedAreaTextView'");
    target.calculatedAreaTextView = finder.castView(view, R.id.total_calculated_area, "field 'calculatedAreaTextView'");
    view = finder.findRequiredView(source, R.id.total_calculated_area_2, "field 'calculatedAreaTextView2'");
    target.calculatedAreaTextView2 = finder.castView(view, R.id.total_calculated_area_2, "field 'calculatedAreaTextView2'");
    view = finder.findRequiredView(source, R.id.material_short_description, "field 'materialShortDescriptionTextView'");
    target.materialShortDescriptionTextView = finder.castView(view, R.id.material_short_description, "field 'materialShortDescriptionTextView'");
    view = finder.findRequiredView(source, R.id.textview_category, "field 'materialCategoryTextView'");
    target.materialCategoryTextView = finder.castView(view, R.id.textview_category, "field 'materialCategoryTextView'");
    view = finder.findRequiredView(source, R.id.select_a_material_button, "field 'selectMaterialButton' and method 'showMaterialsList'");
    target.selectMaterialButton = finder.castView(view, R.id.select_a_material_button, "field 'selectMaterialButton'");
    // The listener goes on the looked-up view and routes clicks to showMaterialsList; the
    // debouncing base class drops further clicks that arrive before the first one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.showMaterialsList();
      }
    });
    view = finder.findRequiredView(source, R.id.textview_result, "field 'resultTextView'");
    target.resultTextView = finder.castView(view, R.id.textview_result, "field 'resultTextView'");
  }

  /**
   * Nulling every bound field lets the views be released; the click listener stays set on the
   * button itself.
   */
  @Override public void unbind(T target) {
    target.topSectionArea = null;
    target.topSectionSpacing = null;
    target.areaTextView = null;
    target.cutoutSwitch = null;
    target.cutoutLine = null;
    target.cutoutTextView = null;
    target.calculatedAreaTextView = null;
    target.calculatedAreaTextView2 = null;
    target.materialShortDescriptionTextView = null;
    target.materialCategoryTextView = null;
    target.selectMaterialButton = null;
    target.resultTextView = null;
  }
}
