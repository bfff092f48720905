/*
 * Holds the capture for the steps list and handles list selection and sharing for it. onCreate
 * must run first, because display, selection and export all read the descriptor and capture it
 * stores. Sharing offers PDF and ZIP options through the share UI; the chosen option yields an
 * exporter with this presenter as its listener, and the export callbacks turn progress off and
 * then show the share intent or a failure toast. Both UIs are held through weak references.
 */
package com.norvatra.spike.app.p2p.stepslist;

import android.content.Context;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.export.AbstractSpikeCaptureExporter;
import com.norvatra.spike.app.export.ExportListener;
import com.norvatra.spike.app.export.SpikeCaptureExporter;
import com.norvatra.spike.app.gallery.GalleryShareOption;
import com.norvatra.spike.app.gallery.GalleryShareOptionsDialogFragment;
import com.norvatra.spike.app.gallery.GalleryShareUI;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.tracking.SpikeAnalytics;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class P2PStepsListPresenter implements GalleryShareOptionsDialogFragment.Callbacks, ExportListener {
	private static final String TAG = P2PStepsListPresenter.class.getSimpleName();

	private SpikeCaptureDescriptor captureDescriptor;
	private SpikeCapture capture;

	/**
	 * Weak references keep the presenter from holding the fragment or activity alive; get()
	 * returns null once they are collected.
	 */
	private WeakReference<P2PStepsListUI> captureDisplayUI;
	private WeakReference<GalleryShareUI> shareUI;

	public P2PStepsListPresenter(P2PStepsListUI captureDisplayUI, GalleryShareUI shareUI) {
		this.shareUI = new WeakReference<GalleryShareUI>(shareUI);
		this.captureDisplayUI = new WeakReference<>(captureDisplayUI);
	}

	/**
	 * This constructor leaves shareUI unset, so setShareUI must be called before onShareSelected
	 * or onExportReady.
	 */
	public P2PStepsListPresenter(P2PStepsListUI captureDisplayUI) {
		this.captureDisplayUI = new WeakReference<>(captureDisplayUI);
	}

	public void onCreate(SpikeCaptureDescriptor captureDescriptor) {
		this.captureDescriptor = captureDescriptor;
		// The capture is read from the descriptor once and reused for display.
		this.capture = captureDescriptor.getSpikeCapture();
	}

	public void onViewCreated() {
		captureDisplayUI.get().displayStepsForCapture(capture);
	}

	public void onShareSelected() {
		GalleryShareOption[] shareOptions = getPerPlatformShareItemActions();
		shareUI.get().showShareOptionsDialogForOptions(shareOptions, this);
	}

	public void setShareUI(GalleryShareUI shareUI) {
		this.shareUI = new WeakReference<GalleryShareUI>(shareUI);
	}

	private void updateUITitle() {
		// The title is given as a resource id, which the fragment stores and applies in onCreate.
		captureDisplayUI.get().setTitle(R.string.title_review_p2p);
	}

	public void onMeasurementSelected(int measurementIndex) {
		captureDisplayUI.get().showTwoStepDisplayForMeasurement(captureDescriptor, measurementIndex);
	}

	public void onVisible() {
		updateUITitle();
	}

	@Override
	public void onShareOptionSelected(Context context, GalleryShareOption selectedOption) {
		// Export as selected format.
		captureDisplayUI.get().showShareProgressIndicator(true);
		// The exporter matches the chosen option and reports back through onExportReady or
		// onExportFailed.
		SpikeCaptureExporter exporter = AbstractSpikeCaptureExporter.exporterForShareOption(selectedOption, context, captureDescriptor, this);
		// The export event records the exporter's format together with the capture type.
		SpikeAnalytics.trackEventExport(exporter.getAnalyticsFormat(), captureDescriptor.getSpikeCapture().getAnalyticsCaptureType());
		exporter.start();
	}

	@Override
	public void onExportReady(File exportedFile, String mimeType) {
		// Progress is hidden before the share intent for the exported file is shown.
		captureDisplayUI.get().showShareProgressIndicator(false);
		// Show share UI with exported file.
		shareUI.get().showShareIntentForFile(exportedFile, mimeType, false);
	}

	@Override
	public void onExportFailed() {
		// The failure toast is shown, then the progress indicator is removed.
		captureDisplayUI.get().showToast(R.string.export_failed);
		captureDisplayUI.get().showShareProgressIndicator(false);
	}

	/**
	 * Returns the same options as getSpikeShareItemActions.
	 */
	private GalleryShareOption[] getPerPlatformShareItemActions() {
		return getSpikeShareItemActions();
	}

	private GalleryShareOption[] getSpikeShareItemActions() {
		List<GalleryShareOption> shareOptions = new ArrayList<>();
		shareOptions.add(GalleryShareOption.SHARE_OPTION_PDF);
		shareOptions.add(GalleryShareOption.SHARE_OPTION_ZIP);
		// A zero-length array is passed so toArray allocates an array of the right size, giving
		// [PDF, ZIP].
		return shareOptions.toArray(new GalleryShareOption[0]);
	}

	private GalleryShareOption[] getSMPShareItemActions() {
		return new GalleryShareOption[0];
	}

}
