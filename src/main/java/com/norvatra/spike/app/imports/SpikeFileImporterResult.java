/*
 * Lists the import failure outcomes, each pairing a label sent to analytics with a string resource
 * shown to the user.
 */
package com.norvatra.spike.app.imports;

import com.norvatra.spike.app.R;

public enum SpikeFileImporterResult {
    ERROR_UNKNOWN("Unknown", R.string.import_error_unknown),
    ERROR_SPIKE_FILE_CORRUPTED("Corrupted", R.string.import_error_corrupt),
    ERROR_SPIKE_CAPTURE_NOT_COMPATIBLE("CaptureNotCompatible", R.string.import_error_not_compatible),
    /**
     * Both compatibility errors share one message resource but keep separate analytics labels.
     */
    ERROR_MANIFEST_NOT_COMPATIBLE("ManifestNotCompatible", R.string.import_error_not_compatible);

    private final String analyticsLabel;
    private final int resourceId;

    SpikeFileImporterResult(String analyticsLabel, int id) {
        this.analyticsLabel = analyticsLabel;
        this.resourceId = id;
    }

    public int getId() {
        return resourceId;
    }

    public String getAnalyticsLabel() {
        return analyticsLabel;
    }
}
