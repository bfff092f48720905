/*
 * Commands that step controllers send to the measuring page, keyed by layer and group strings.
 */
package com.norvatra.spike.app.photomeasure;

public interface PhotoMeasureJSInterface {

    void activateLayer(String layerKey);

    void setAddMode(String layerGroupKey);

    void deleteActiveHandle();

    void copyMainPolygonFromAlignment();

    void notifyNewZoomScale(float newScale);

    void save(boolean softSave);

    void softSave();

}
