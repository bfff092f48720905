/*
 * Carries the saved capture entities from an overwrite run to success subscribers.
 */
package com.norvatra.spike.app.events.cloud;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.cloud.entities.SpikeCaptureEntity;

import java.util.List;

public class OverwriteCloudCapturesSuccessResponse implements
		AbstractSuccessBusResponse {
	
	/**
	 * The same list that was saved, in the order of the input pairs.
	 */
	private List<SpikeCaptureEntity> captureEntities;
	
	public OverwriteCloudCapturesSuccessResponse(List<SpikeCaptureEntity> captureEntities){
		this.captureEntities = captureEntities;
	}

	public List<SpikeCaptureEntity> getCaptureEntities(){
		return captureEntities;
	}
}
