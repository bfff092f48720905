/*
 * Shows a capture's areas and, once a material is chosen, the amount of it needed. The capture is
 * loaded from a descriptor in the launching intent. The cutout switch decides which area total is
 * shown and is passed to the calculation. Materials are chosen on a separate screen whose result
 * arrives in onActivityResult, which stores the material, fills its labels and calculates. The top
 * section shows either the area view or the spacing view, depending on the material type.
 */
package com.norvatra.spike.app.materials.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.materials.models.Material;
import com.norvatra.spike.app.materials.models.MaterialQuantity;
import com.norvatra.spike.app.materials.models.MinMaxCoverageMaterial;
import com.norvatra.spike.app.materials.models.SpacedMaterial;
import com.norvatra.spike.app.materials.utils.MaterialQuantityDisplayFormatter;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.utils.CaptureDisplayFormatter;
import com.norvatra.spike.app.utils.IntentHelper;
import com.norvatra.spike.app.utils.TypefaceHelper;
import com.norvatra.spike.app.utils.UnitHelper;
import com.norvatra.spike.app.utils.ViewGroupUtils;
import com.norvatra.spike.app.utils.activities.AbstractActivity;

import java.io.File;

public class CalculatorActivity extends AbstractActivity {
  private static final String TAG = "CalculatorActivity";

  // Bound by CalculatorActivity$$ViewBinder
  View topSectionArea;
  View topSectionSpacing;

  /**
   * Package-private because the binder assigns them directly; null until bind runs and again after
   * unbind.
   */
  TextView areaTextView;
  Switch cutoutSwitch;
  View cutoutLine;
  TextView cutoutTextView;
  TextView calculatedAreaTextView;
  TextView calculatedAreaTextView2;
  TextView materialShortDescriptionTextView;
  TextView materialCategoryTextView;
  Button selectMaterialButton;
  TextView resultTextView;

  private SpikeCapture capture;
  /**
   * Null until a material is picked and reset whenever the selection screen opens; toggling the
   * switch and onResume only act on the material while it is set.
   */
  Material selectedMaterial;

  /**
   * Tracks which of topSectionArea and topSectionSpacing is attached, so calculate swaps only when
   * the material type needs the other one.
   */
  private View currentTopView;
  private View hiddenTopView;

  @Override protected void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_calculator);
    // Views must be bound before initUI touches them.
    ButterKnife.bind(this);
    initUI();
  }

  private void initUI()
  {
    setupActionBar();
    initTopSection();

    Bundle bundle = getIntent().getExtras();
    // Without extras no capture is loaded and the switch gets no listener.
    if (bundle != null)
    {
      SpikeCaptureDescriptor captureDescriptor = bundle.getParcelable("com.norvatra.EXTRA_SPIKE_CAPTURE_DESCRIPTOR");
      String filePath = captureDescriptor.getCapturePath();
      capture = new SpikeCapture(new File(filePath));

      cutoutSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
        {
          updateCaptureUI(capture, includeCutouts());
          if (selectedMaterial != null) {
            calculate(capture, selectedMaterial, includeCutouts());
          }
        }
      });
      // Don't want this button to display text in all caps
      selectMaterialButton.setTransformationMethod(null);
    }
  }

  /**
   * Redraws the area texts and material labels each time the screen returns to the front.
   */
  @Override protected void onResume() {
    if (capture != null) {
      updateCaptureUI(capture, includeCutouts());
    }
    if (selectedMaterial != null) {
      updateMaterialUI(selectedMaterial);
    }
    super.onResume();
  }

  public void showMaterialsList()
  {
    // Because this is cleared first, a cancelled selection leaves no material, and the old result
    // text stays until a new one is picked.
    this.selectedMaterial = null;
    IntentHelper.launchMaterialSelectionActivity(this, capture.getCaptureFolderPath());
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if ((requestCode == IntentHelper.REQUEST_SELECT_MATERIAL) && (resultCode == RESULT_OK))
    {
      this.selectedMaterial = (Material) data.getSerializableExtra("com.norvatra.EXTRA_MATERIAL");
      updateMaterialUI(selectedMaterial);
      calculate(capture, selectedMaterial, includeCutouts());
    }
  }

  private boolean includeCutouts()
  {
    return cutoutSwitch.isChecked();
  }

  private void updateCaptureUI(SpikeCapture capture, boolean includeCutouts)
  {
    CaptureDisplayFormatter formatter = new CaptureDisplayFormatter(capture);
    areaTextView.setText(formatter.getMainArea());
    cutoutTextView.setText(formatter.getCutoutArea());
    // With cutouts included, the total uses getMainAreaWithCutouts and the separate cutout line is
    // hidden.
    String totalArea = includeCutouts ? formatter.getMainAreaWithCutouts() : formatter.getMainArea();
    //noinspection ResourceType
    cutoutLine.setVisibility(includeCutouts ? View.GONE : View.VISIBLE);
    calculatedAreaTextView.setText(formatTotal(totalArea));
    // Uses the selectedMaterial field: for spaced materials the second total is a length from
    // SpacedMaterial.getWidthOf, not an area.
    if (selectedMaterial != null && selectedMaterial instanceof SpacedMaterial) {
        double width = SpacedMaterial.getWidthOf(capture);
        calculatedAreaTextView2.setText(formatTotal(UnitHelper.getLengthForDisplay(width)));
    } else {
      calculatedAreaTextView2.setText(formatTotal(totalArea));
    }

  }

  /**
   * Shrinks to 65% and recolors the text after the last digit. For example, for "12.5 m²" that
   * index is 4, so " m²" is styled. With no digit the whole text is styled, and an
   * IndexOutOfBoundsException leaves it unstyled.
   */
  protected SpannableString formatTotal(String totalArea) {
    SpannableString spannable = new SpannableString(totalArea);

    int lastDigit = findLastDigitPositionIn(totalArea);
    int end = totalArea.length();

    try {
      spannable.setSpan(new RelativeSizeSpan(0.65f), lastDigit, end, 0);
      spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textPrimary)), lastDigit, end, 0);
    } catch(IndexOutOfBoundsException e){

    }

    return spannable;
  }

  private int findLastDigitPositionIn(String totalArea) {
    // Scans from the end and returns the index just past the last digit, or 0 if there is none; a
    // superscript two is not counted.
    for (int i=totalArea.length()-1; i>=0; i--) {
      char c = totalArea.charAt(i);
      if (Character.isDigit(c) && c != '\u00B2') {
        if (i < totalArea.length()) {
          return i + 1;
        } else {
          return 0;
        }
      }
    }
    return 0;
  }

  private void updateMaterialUI(final Material material)
  {
    materialShortDescriptionTextView.setText(material.getShortName());
    selectMaterialButton.setText(material.getCategory() + " - " + material.getLongName());
    materialCategoryTextView.setText(material.getCategory());
  }

  private void calculate(SpikeCapture capture, Material material, boolean includeCutouts)
  {
    // The quantity is computed on the whole capture; includeCutouts only reaches the display
    // formatter.
    MaterialQuantity quantity = material.calculateQuantityRequiredFor(capture);
    MaterialQuantityDisplayFormatter quantityDisplayFormatter = new MaterialQuantityDisplayFormatter(material, quantity, includeCutouts);

    String result;
    // Min-max coverage materials show a from-to range of units instead of one figure.
    if (material instanceof MinMaxCoverageMaterial) {
      result = quantityDisplayFormatter.getMinToMaxMaterialUnitsRequired();
    } else {
      result = quantityDisplayFormatter.getMaterialUnitsRequired();
    }

    // Spaced materials need the spacing section on top and all others the area section; the
    // currentTopView checks make repeated calls with the same kind no-ops.
    if (material instanceof SpacedMaterial) {
      if (currentTopView == topSectionArea) {
        ViewGroupUtils.replaceView(topSectionArea, topSectionSpacing);
        currentTopView = topSectionSpacing;
      }
    }
    else
    {
      if (currentTopView == topSectionSpacing) {
        ViewGroupUtils.replaceView(topSectionSpacing, topSectionArea);
        currentTopView = topSectionArea;
      }
    }

    resultTextView.setText(result);
  }

  private void setupActionBar() {
    if (getActionBar() != null) {
      getActionBar().setDisplayHomeAsUpEnabled(true);
      // When SpikeApplication.isSMP holds, the title is drawn with the typeface named by the
      // action_bar_typeface string.
      if (SpikeApplication.isSMP()) {
        SpannableString sString = TypefaceHelper.getInstance().getTypefaceSpan(getString(R.string.action_bar_typeface), getTitle());
        getActionBar().setTitle(sString);
      }
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_calculator, menu);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
      case R.id.action_settings:
        IntentHelper.launchSettings(this, true);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  private void initTopSection()
  {
    // Starts with only the area section attached; calculate swaps in the spacing section when
    // needed.
    ViewGroupUtils.removeView(this.topSectionSpacing);
    this.currentTopView = this.topSectionArea;
  }
}
