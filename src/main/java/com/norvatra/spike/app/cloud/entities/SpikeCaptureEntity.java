/*
 * Parse object of class SpikeCapture that stores one capture: its UUID, image id, timestamp, type
 * tag and the capture itself as a nested JSON object. It is built from, and written back to, a
 * flat JSON form with those five keys, and toSpikeCapture turns that form into the app model
 * through SpikeCaptureJSONSerialiser. It also links to a CloudFolderEntity through the folder
 * field.
 */
package com.norvatra.spike.app.cloud.entities;

import com.norvatra.spike.app.models.ImageType;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureType;
import com.norvatra.spike.app.serialisers.SpikeCaptureJSONSerialiser;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ParseClassName("SpikeCapture")
public class SpikeCaptureEntity extends ParseObject {

	public static final String IMAGEID = "imageid";
	public static final String CAPTURE = "capture";
	public static final String CAPTUREUUID = "captureuuid";
	public static final String CREATED_AT = "createdAt";
	public static final String FOLDER = "folder";
	public static final String KEY_THUMBNAIL_IMAGE = "thumbnailImage";
	public static final String KEY_ALIGNED_IMAGE = "alignedImage";
	public static final String TYPE = "type";
	public static final String TIMESTAMP = "timestamp";
	public static final String LAST_CONNECTED_DEVICE_ID = "lastConnectedDevice";
	public static final String FOLDER_NAME = "folderName";

	public SpikeCaptureEntity() {
		super();
	}

	public SpikeCaptureEntity(JSONObject jsonObject) throws JSONException,
			IllegalArgumentException {
		super();
		// The type is always set to the photo-measure tag, whatever the input holds; each
		// getString or getJSONObject below throws JSONException if its key is missing.
		put(TYPE, SpikeCaptureType.PHOTO_MEASURE.getXMLTagValue());
		put(CAPTUREUUID, jsonObject.getString(CAPTUREUUID));
		put(IMAGEID, jsonObject.getString(IMAGEID));
		put(CAPTURE, jsonObject.getJSONObject(CAPTURE));
		put(TIMESTAMP, jsonObject.getString(TIMESTAMP));
	}

	public SpikeCapture toSpikeCapture() throws JSONException,
			IllegalArgumentException {
		SpikeCaptureJSONSerialiser serialiser = new SpikeCaptureJSONSerialiser();
		// Round-trips through toJSON, so only its five keys reach the serialiser.
		return serialiser.deserialise(toJSON());
	}

	public void overwriteCaptureData(SpikeCaptureEntity other)
			throws JSONException {
		// Replaces just the capture payload; UUID, image id, timestamp and folder stay as they
		// are.
		put(CAPTURE, other.getJSONObject(CAPTURE));
	}

	public String getCaptureUUID() {
		return getString(CAPTUREUUID);
	}

	/**
	 * Fetches the associated folder if needed and returns its name.
	 */
	public String getFolderName() throws ParseException {
		CloudFolderEntity folder = getFolder();
		folder.fetchIfNeeded();
		return folder.getName();
	}

	public CloudFolderEntity getFolder() {
		return (CloudFolderEntity) getParseObject(FOLDER);
	}

	/**
	 * Set the name of the associated folder on this entity.
	 */
	public void setFolderName(String name) {
		put(FOLDER_NAME, name);
	}

	public void setLastConnectedDeviceId(String deviceId) {
		// A null id is ignored, so a previously stored device id is kept.
		if (deviceId != null) {
			put(LAST_CONNECTED_DEVICE_ID, deviceId);
		}
	}

	public JSONObject getAlignedImageJSON() throws JSONException {
		JSONObject jsonCapture = getJSONObject(CAPTURE);

		JSONArray jsonImages = jsonCapture.getJSONArray("images");
		// Returns the first entry of capture.images whose type tag maps to ALIGNED, or null when
		// there is none; a missing images array throws JSONException.
		for (int i = 0; i < jsonImages.length(); i++) {
			JSONObject jsonImage = jsonImages.getJSONObject(i);
			if (ImageType.fromXMLString(jsonImage.getString("type")) == ImageType.ALIGNED) {
				return jsonImage;
			}
		}

		return null;
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		// Folder, folder name, device id and thumbnail or aligned-image keys are not included.
		jsonObject.put(TYPE, getString(TYPE));
		jsonObject.put(CAPTUREUUID, getString(CAPTUREUUID));
		jsonObject.put(IMAGEID, getString(IMAGEID));
		jsonObject.put(TIMESTAMP, getString(TIMESTAMP));
		jsonObject.put(CAPTURE, getJSONObject(CAPTURE));

		return jsonObject;
	}
}
