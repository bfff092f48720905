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

    String getAreaSummaryDisplay(double totalArea, double subtractArea);

    String getAreaAndDisplay(String polygon);

    String getDimensionsAndDisplay(String polygon, boolean isPolygon);

    void setGrabHandleActive(boolean isActive);

    void setGrabHandleCenter(int centerX, int centerY, int touchX, int touchY);

    void setGrabHandleSelected(boolean isSelected);

    String adjustForWonking(String polygon, int wonking);

    void saveMeasurement(String docString, boolean softSave);

    void hackSaveTransformation(String id, String stringTransform);

    String getSavedMeasurement();

    void setAddMode(String addMode);


}
