/*
 * Lists the formats a capture can be shared in, each paired with the string resource used as its
 * label in the share options dialog.
 */
package com.norvatra.spike.app.gallery;

import com.norvatra.spike.app.R;

public enum GalleryShareOption {
    SHARE_OPTION_JPEG(R.string.share_choose_format_jpeg),
    SHARE_OPTION_ANNOTATED_JPEG(R.string.share_choose_format_jpeg_annotated),
    SHARE_OPTION_PDF(R.string.share_choose_format_pdf),
    SHARE_OPTION_ZIP(R.string.share_choose_format_zip),
    SHARE_OPTION_HTML(R.string.share_choose_format_html),
    SHARE_OPTION_KMZ(R.string.share_choose_format_kmz);

    /**
     * String resource ID that the dialog reads to build its item labels.
     */
    public final int nameResourceId;

    GalleryShareOption(int nameResourceId) {
        this.nameResourceId = nameResourceId;
    }
}
