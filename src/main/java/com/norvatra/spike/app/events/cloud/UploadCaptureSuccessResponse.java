/*
 * Carries the cloud entity returned by a successful capture upload.
 */
package com.norvatra.spike.app.events.cloud;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.cloud.entities.SpikeCaptureEntity;

public class UploadCaptureSuccessResponse implements AbstractSuccessBusResponse {

	private final SpikeCaptureEntity captureEntity;
	
	public UploadCaptureSuccessResponse(SpikeCaptureEntity captureEntity){
		this.captureEntity = captureEntity;
	}
	
	public SpikeCaptureEntity getCaptureEntity(){
		return this.captureEntity;
	}
}
