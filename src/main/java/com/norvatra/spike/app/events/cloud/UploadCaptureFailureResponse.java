/*
 * Failure event for a capture upload, wrapping the exception handed to the upload request's
 * failure factory.
 */
package com.norvatra.spike.app.events.cloud;

import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;

public class UploadCaptureFailureResponse extends AbstractFailureBusResponse<Exception>{
	
	public UploadCaptureFailureResponse(Exception exception){
		super(exception);
	}
	
}
