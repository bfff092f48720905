/*
 * Reports an async task's success, or failure with exception and message resource.
 */
package com.norvatra.spike.app.cloud;

public interface AsyncResponse {
    void processFinishSuccess();
    void processFinishWithFailure(Exception e, int codeResId);
}
