/*
 * Declares the calls the measuring page makes back into the app. They cover alignment quads, area
 * and dimension text, grab-handle state, saving and loading measurements, and the add mode. Quad
 * data is passed as JSON strings.
 */
package com.norvatra.spike.app.photomeasure;

import org.json.JSONException;

public interface PhotoMeasureNativeInterface {

    @Deprecated
    void displayAlert(String message);


    @Deprecated
    void displayTipAfterAlignmentSet();

    /**
     * The checked JSONException makes callers catch or declare errors from quad JSON that cannot
     * be parsed.
     */
    String UpdateAlignQuadAndGetGrid(String quadsJson) throws JSONException;

    void setAlignmentQuad(String quadJson);

    String getAreaSummaryDisplay(double area, double perimeter);

    String getAreaAndDisplay(String markers);

    String getDimensionsAndDisplay(String markers, boolean Loop);

    void setGrabHandleActive(boolean isActive);

    void setGrabHandleCenter(int x, int y, int pageX, int pageY);

    void setGrabHandleSelected(boolean isSelected);

    String adjustForWonking(String oldMarker, int pageOffset);

    void saveMeasurement(String markers, boolean showToast);

    void hackSaveTransformation(String measurement, String alignment);

    String getSavedMeasurement();

    void setAddMode(String addMode);


}
