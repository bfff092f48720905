/*
 * Callbacks that PhotoMeasureDisplayPresenter makes to the single-capture screen;
 * PhotoMeasureDisplayFragment implements them with views, dialogs and activity launches.
 */
package com.norvatra.spike.app.gallery.display;

import android.graphics.Bitmap;

import com.norvatra.spike.app.models.SpikeCaptureDescriptor;

/**
 * Abstract interface for displaying a single Photo Measure Capture.
 *
 * Implemented by the UI classes that display a single Capture.
 */
public interface PhotoMeasureDisplayUI {
    public void displayCaptureImage(Bitmap captureImage);
    public void showDeleteConfirmationDialog();

    /**
     * Receives the capture's creation time, already formatted by the presenter.
     */
    public void setTitle(String title);

    public void showDetailForCapture(SpikeCaptureDescriptor capture);

    void showPhotoMeasureForCapture(SpikeCaptureDescriptor captureDescriptor);

    void startCloudUploadForCapture(SpikeCaptureDescriptor captureDescriptor);

    void showCalculatorForCapture(SpikeCaptureDescriptor captureDescriptor);

    /**
     * Closes the hosting screen; the presenter calls it after a successful delete.
     */
    void finish();

    void showShareProgressIndicator(boolean loading);

    void showToast(int stringResId);

}
