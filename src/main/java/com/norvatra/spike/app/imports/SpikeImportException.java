/*
 * Checked exception that carries the import outcome; it sets no message or cause, so the result
 * from getResult is the only detail callers get.
 */
package com.norvatra.spike.app.imports;

public class SpikeImportException extends Exception {
    private SpikeFileImporterResult spikeFileImporterResult;

    public SpikeImportException(SpikeFileImporterResult spikeFileImporterResult) {
        this.spikeFileImporterResult = spikeFileImporterResult;
    }

    public SpikeFileImporterResult getResult() {
        return this.spikeFileImporterResult;
    }
}
