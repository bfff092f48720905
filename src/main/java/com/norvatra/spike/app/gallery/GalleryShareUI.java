package com.norvatra.spike.app.gallery;

import java.io.File;

/**
 * This interface is for showing UI for sharing captures, whether for Exports,
 * or for non-Export files like a PDF.
 */
public interface GalleryShareUI {
    /**
     * The callback receives the chosen option. The UI only shows the dialog.
     */
    void showShareOptionsDialogForOptions(GalleryShareOption[] options, GalleryShareOptionsDialogFragment.Callbacks callback);
    /**
     * A null file is expected to be ignored by implementers, as the activities here do.
     */
    void showShareIntentForFile(File file, String mimeType, boolean isExport);
}
