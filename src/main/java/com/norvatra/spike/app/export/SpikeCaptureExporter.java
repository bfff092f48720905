/*
 * Common contract for exporters: start an export and name its format for analytics.
 */
package com.norvatra.spike.app.export;

public interface SpikeCaptureExporter {
    public String getAnalyticsFormat();
    public void start();
}
