/*
 * Rebuilds cloud capture entities from the locally stored captures and saves them in order,
 * retrying each save. executeOrThrow walks the descriptor/entity pairs and loads each capture from
 * LocalStorage. It turns that capture into a fresh entity via its JSON and passes it to the pair's
 * own entity through overwriteCaptureData, optionally also copying the descriptor's folder name.
 * callParseSaveAll then saves the list, and the same entity objects are returned for the success
 * response. A ParseException becomes a CloudParseFailureResponse; any other exception becomes an
 * OverwriteCloudCapturesFailureResponse.
 */
package com.norvatra.spike.app.events.cloud;

import android.util.Log;
import android.util.Pair;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.cloud.entities.SpikeCaptureEntity;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.RemoteStorage;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class OverwriteCloudCapturesRequest extends AbstractBusRequest<List<SpikeCaptureEntity>> {

	private static final String TAG = OverwriteCloudCapturesRequest.class.getSimpleName();
	/**
	 * Each pair holds the local descriptor to read from and the cloud entity that receives the
	 * data and gets saved.
	 */
	private List<Pair<SpikeCaptureDescriptor, SpikeCaptureEntity>> capturesToOverwrite;
	private boolean overwriteFolders;
	/**
	 * Number of save tries per entity, at least 1 as the constructor enforces.
	 */
	private final int attempts;
	
	public OverwriteCloudCapturesRequest(List<Pair<SpikeCaptureDescriptor, SpikeCaptureEntity>> capturesToOverwrite, boolean overwriteFolders, int attemptsCount){
		if (attemptsCount<=0) throw new IllegalArgumentException("Attempt number must be positive!");
		this.capturesToOverwrite = capturesToOverwrite;
		this.overwriteFolders = overwriteFolders;
		this.attempts = attemptsCount;
	}
	
	/**
	 * Defaults to a single save attempt per entity.
	 */
	public OverwriteCloudCapturesRequest(List<Pair<SpikeCaptureDescriptor, SpikeCaptureEntity>> capturesToOverwrite, boolean overwriteFolders){
		this (capturesToOverwrite, overwriteFolders, 1);
	}

	@Override
	protected List<SpikeCaptureEntity> executeOrThrow(IEventBus eventBus,
			LocalStorage localStorage, RemoteStorage remoteStorage) throws Exception {
		List<SpikeCaptureEntity> capturesToSave = new ArrayList<SpikeCaptureEntity>();
		for (Pair<SpikeCaptureDescriptor, SpikeCaptureEntity> overwriteDataPair : capturesToOverwrite){
			SpikeCaptureEntity parseSpikecaptureEntity = buildParseEntityForCapture(localStorage.getCapture(overwriteDataPair.first));
			SpikeCaptureEntity saveEntity = overwriteDataPair.second;
			// The pair's own entity object is the one saved and returned, not a copy.
			saveEntity.overwriteCaptureData(parseSpikecaptureEntity);
			if (overwriteFolders){
				saveEntity.setFolderName(overwriteDataPair.first.getFolderName());
			}
			capturesToSave.add(saveEntity);
		}
		// Every entity is prepared before any save starts, so an exception while building one (for
		// example a JSONException) means nothing is saved.
		callParseSaveAll(capturesToSave);
		
		return capturesToSave;
	}

	@Override
	protected AbstractSuccessBusResponse createSuccessResponse(
			List<SpikeCaptureEntity> resultData) {
		return new OverwriteCloudCapturesSuccessResponse(resultData);
	}

	@Override
	protected AbstractFailureBusResponse createFailureResponse(
			Exception exception) {
		if (exception instanceof ParseException){
			return new CloudParseFailureResponse((ParseException)exception);
		} else {
			return new OverwriteCloudCapturesFailureResponse(exception);
		}		
	}
	
	protected SpikeCaptureEntity buildParseEntityForCapture(SpikeCapture capture) throws JSONException {
		return new SpikeCaptureEntity(capture.toJSON());
	}

	protected void callParseSaveAll(List<SpikeCaptureEntity> capturesToSave) throws ParseException {
		for (SpikeCaptureEntity captureToSave: capturesToSave){
			// Example with attempts 3: failures on tries 1 and 2 are logged and retried, and a
			// success on try 3 breaks to the next entity. A third failure rethrows, leaving
			// earlier entities saved and later ones unsaved.
			for(int i = 1; i<=attempts;i++){
				try{
					captureToSave.save();
					break;
				} catch (ParseException exception){
					Log.e(TAG, "Overwrite failed on attempt #"+String.valueOf(i),exception);
					if (i==attempts){
						throw exception;
					}
				}
			}
		}		
	}

}
