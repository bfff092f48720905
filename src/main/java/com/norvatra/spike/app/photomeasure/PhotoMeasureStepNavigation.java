/*
 * Callbacks a photo measure step uses to switch between the alignment and measurement steps, show
 * alignment alerts or help, and check whether the user touched alignment.
 */
package com.norvatra.spike.app.photomeasure;

/**
 * Separates care around navigation away from a step
 */
public interface PhotoMeasureStepNavigation {
    /**
     * Triggers a navigation to the align step
     */
    void showAlignmentStep();

    void showAlignmentRequiredAlert();

    void showMeasurementStep();

    boolean alignmentTouchedByUser();

    void showAlignmentHelp();
}
