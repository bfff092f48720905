/*
 * Callback receiving a single Boolean overwrite decision.
 */
package com.norvatra.spike.app.cloud;

public interface AsyncResponseDownload {
    void processFinishOverwrite(Boolean overwrite);
}
