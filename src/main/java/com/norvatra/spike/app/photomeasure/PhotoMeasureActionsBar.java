/*
 * Lets a measurement step update its tool bar's add and remove buttons.
 */
package com.norvatra.spike.app.photomeasure;

public interface PhotoMeasureActionsBar {

    void setActionsStateForAddMode(String layerKey);

    void setActionsStateForRemoveMode(boolean enabled);

}
