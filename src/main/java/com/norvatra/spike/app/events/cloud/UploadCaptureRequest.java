/*
 * Uploads one capture through RemoteStorage, retrying on ParseException up to a set number of
 * attempts. It wraps the resulting cloud entity or the final exception in the upload success or
 * failure response.
 */
package com.norvatra.spike.app.events.cloud;

import android.util.Log;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.cloud.entities.SpikeCaptureEntity;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.RemoteStorage;
import com.parse.ParseException;

public class UploadCaptureRequest extends AbstractBusRequest<SpikeCaptureEntity> {

	private static final String TAG = UploadCaptureRequest.class.getSimpleName();
	private final SpikeCaptureDescriptor captureDescriptor;
	/**
	 * Number of upload tries, at least 1 as the constructor enforces.
	 */
	private final int attempts;
	
	public UploadCaptureRequest(SpikeCaptureDescriptor captureDesctiptor, int attemptsCount){
		if (attemptsCount<=0) throw new IllegalArgumentException("Attempt number must be positive!");
		this.captureDescriptor = captureDesctiptor;
		this.attempts = attemptsCount;
	}
	
	/**
	 * Defaults to a single upload attempt.
	 */
	public UploadCaptureRequest(SpikeCaptureDescriptor captureDesctiptor){
		this (captureDesctiptor,1);
	}

	@Override
	protected SpikeCaptureEntity executeOrThrow(IEventBus eventBus,
			LocalStorage localStorage, RemoteStorage remoteStorage) throws Exception {

		// Example with attempts 2: a ParseException on try 1 is logged and retried, and one on try
		// 2 is rethrown. Other exceptions are not caught and end the request at once.
		for (int i = 1; i <= attempts; i++) {
			try {
				return remoteStorage.uploadCapture(captureDescriptor);
			} catch (ParseException exception) {
				Log.e(TAG,"Uploading failed on attempt #"+String.valueOf(i),exception);
				if (i == attempts) {
					throw exception;
				}
			}
		}
		return null;
	}

	@Override
	protected AbstractSuccessBusResponse createSuccessResponse(
			SpikeCaptureEntity resultData) {
		return new UploadCaptureSuccessResponse(resultData);
	}

	@Override
	protected AbstractFailureBusResponse createFailureResponse(
			Exception exception) {
		return new UploadCaptureFailureResponse(exception);
	}

}
