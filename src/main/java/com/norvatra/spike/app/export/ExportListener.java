/*
 * Callbacks through which an exporter reports a finished file or a failure.
 */
package com.norvatra.spike.app.export;

import java.io.File;

public interface ExportListener {
    public void onExportReady(File file, String filetype);
    public void onExportFailed();
}
