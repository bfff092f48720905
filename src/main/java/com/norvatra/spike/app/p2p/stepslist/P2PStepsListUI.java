/*
 * Operations the presenter calls on the steps-list view: setting the title, showing a capture's
 * steps, toasts, share progress, and opening a measurement's two-step display.
 */
package com.norvatra.spike.app.p2p.stepslist;

import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;

public interface P2PStepsListUI {
	void setTitle(String titleString);
	void setTitle(int titleStringId);
	void displayStepsForCapture(SpikeCapture capture);
	void showToast(int messageResourceId);
	void showShareProgressIndicator(boolean showIndicator);
	void showTwoStepDisplayForMeasurement(SpikeCaptureDescriptor captureDescriptor, int measurementIndex);
}
