/*
 * Holds the logic of the single-capture screen apart from Android views. The fragment calls
 * onCreate with the capture descriptor, onVisible to produce the title, onResume and onPause to
 * bracket event-bus registration and image loading, and the on...Selected methods for menu
 * actions; the presenter answers through PhotoMeasureDisplayUI and GalleryShareUI. Deletion is
 * asynchronous: a request goes out on the bus and a success or failure event comes back to this
 * object. Sharing passes through an options dialog whose choice returns to onShareOptionSelected,
 * then an exporter whose result returns through the ExportListener methods.
 */
package com.norvatra.spike.app.gallery.display;

import android.content.Context;
import android.graphics.Bitmap;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.events.captures.DeleteCapturesFailureResponse;
import com.norvatra.spike.app.events.captures.DeleteCapturesRequest;
import com.norvatra.spike.app.events.captures.DeleteCapturesSuccessResponse;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Presenter for displaying a single Capture.
 *
 * All UI behaviour is delegated to the display and share UI interfaces.
 */
public class PhotoMeasureDisplayPresenter implements ExportListener, GalleryShareOptionsDialogFragment.Callbacks {
    /**
     * Gives month abbreviation, two-digit day and 24-hour time; the title has no year.
     */
    private static final String TITLE_DATE_FORMAT = "MMM dd, HH:mm";

    /**
     * Weak references keep this presenter from holding the fragment and activity reachable.
     */
    private WeakReference<PhotoMeasureDisplayUI> displayUI;
    private WeakReference<GalleryShareUI> shareUI;
    private IEventBus bus;

    private SpikeCaptureDescriptor captureDescriptor;

    public PhotoMeasureDisplayPresenter(PhotoMeasureDisplayUI displayUI, IEventBus bus) {
        this.displayUI = new WeakReference<>(displayUI);
        this.bus = bus;
    }

    /**
     * Takes the share UI up front; with the other constructor, setShareUI must be called before
     * any share action.
     */
    public PhotoMeasureDisplayPresenter(PhotoMeasureDisplayUI displayUI, GalleryShareUI shareUI, IEventBus bus) {
        this.displayUI = new WeakReference<>(displayUI);

        this.shareUI = new WeakReference<>(shareUI);
        this.bus = bus;
    }

    public void setShareUI(GalleryShareUI shareUI) {
        this.shareUI = new WeakReference<>(shareUI);
    }

    public void onCreate(SpikeCaptureDescriptor captureDescriptor) {
        this.captureDescriptor = captureDescriptor;
    }

    public void onResume() {
        // Registering here and unregistering in onPause limits delete-response handling to the
        // resumed period.
        bus.register(this);
        displayUI.get().displayCaptureImage(getCaptureBitmap());
    }

    public void onPause() {
        bus.unregister(this);
    }

    public void onVisible() {
        // Locale.US keeps English month names whatever the device locale; with no creation time
        // the title is left as it was.
        DateFormat dateFormat = new SimpleDateFormat(TITLE_DATE_FORMAT, Locale.US);
        if(captureDescriptor.getCreatedAt() != null) {
            displayUI.get().setTitle(dateFormat.format(captureDescriptor.getCreatedAt()));
        }
    }

    public void onDetailSelected() {
        displayUI.get().showDetailForCapture(captureDescriptor);
    }

    public void onDeleteSelected() {
        displayUI.get().showDeleteConfirmationDialog();
    }

    public void onDeleteConfirmed() {
        // The outcome arrives later as one of the two delete events handled below.
        bus.post(new DeleteCapturesRequest(captureDescriptor));
    }

    public void onEditSelected() {
        displayUI.get().showPhotoMeasureForCapture(captureDescriptor);
    }

    public void onPushToCloudSelected() {
        displayUI.get().startCloudUploadForCapture(captureDescriptor);
    }

    public void onCalculatorSelected() {
        displayUI.get().showCalculatorForCapture(captureDescriptor);
    }

    public void onShareSelected() {
        GalleryShareOption[] shareItemActions = null;
        // SMP builds get JPEG, PDF, ZIP and HTML; other builds get JPEG, PDF, HTML, ZIP and KMZ,
        // since false leaves out the annotated JPEG.
        if(SpikeApplication.isSMP()) {
            shareItemActions = getSMPShareItemActions();
        } else {
            shareItemActions = getSpikeShareItemActions(false);
        }

        // Passing this presenter as the callback routes the chosen option back to
        // onShareOptionSelected.
        shareUI.get().showShareOptionsDialogForOptions(shareItemActions, this);
    }

    public Bitmap getCaptureBitmap() {
        SpikeCapture capture = captureDescriptor.getSpikeCapture();
        // Prefers the composite image; when it is null the first step's own image is used instead.
        Bitmap captureImage = capture.getLowResolutonCompositeImage();
        if (captureImage == null) {
            captureImage = capture.getFirstStepOrNull().getLowResolutionImage();
        }
        return captureImage;
    }

    // [START] Event Handlers

    public void onEventMainThread(DeleteCapturesSuccessResponse event) {
        displayUI.get().showToast(R.string.delete_capture_success);
        // Success shows the toast and closes the screen; failure only shows a toast and keeps the
        // screen open.
        displayUI.get().finish();
    }

    public void onEventMainThread(DeleteCapturesFailureResponse event) {
        displayUI.get().showToast(R.string.delete_capture_error);
    }

    // [END] Event Handlers

    private GalleryShareOption[] getSMPShareItemActions() {
        return new GalleryShareOption[] {
                GalleryShareOption.SHARE_OPTION_JPEG,
                GalleryShareOption.SHARE_OPTION_PDF,
                GalleryShareOption.SHARE_OPTION_ZIP,
                GalleryShareOption.SHARE_OPTION_HTML
        };
    }

    private GalleryShareOption[] getSpikeShareItemActions(boolean shouldAnnotate) {
        List<GalleryShareOption> items = new ArrayList<GalleryShareOption>();

        // Options keep insertion order, so shouldAnnotate places the annotated JPEG right after
        // the plain one.
        items.add(GalleryShareOption.SHARE_OPTION_JPEG);
        if(shouldAnnotate) {
            items.add(GalleryShareOption.SHARE_OPTION_ANNOTATED_JPEG);
        }
        items.add(GalleryShareOption.SHARE_OPTION_PDF);
        items.add(GalleryShareOption.SHARE_OPTION_HTML);
        items.add(GalleryShareOption.SHARE_OPTION_ZIP);
        items.add(GalleryShareOption.SHARE_OPTION_KMZ);

        return items.toArray(new GalleryShareOption[]{});
    }

    // GalleryShareOptionsDialogFragment.Callbacks
    @Override
    public void onShareOptionSelected(Context context, GalleryShareOption selectedShareOption) {
        // Progress is shown before the export starts and cleared in both onExportReady and
        // onExportFailed.
        displayUI.get().showShareProgressIndicator(true);

        SpikeCaptureExporter exporter = AbstractSpikeCaptureExporter.exporterForShareOption(selectedShareOption, context, captureDescriptor, this);
        // The export is tracked when it starts, whether or not it later succeeds.
        SpikeAnalytics.trackEventExport(exporter.getAnalyticsFormat(), captureDescriptor.getSpikeCapture().getAnalyticsCaptureType());
        exporter.start();
    }

    // ExportListener

    @Override
    public void onExportReady(File file, String mimeType) {
        displayUI.get().showShareProgressIndicator(false);
        shareUI.get().showShareIntentForFile(file, mimeType, true);
    }

    @Override
    public void onExportFailed() {
        displayUI.get().showToast(R.string.export_failed);
        displayUI.get().showShareProgressIndicator(false);
    }
}
