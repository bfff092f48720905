/*
 * Two-way conversion between a model type and an org.json object, with either direction allowed to
 * throw JSONException.
 */
package com.norvatra.spike.app.serialisers;

import org.json.JSONException;
import org.json.JSONObject;

public interface JSONSerialiser<T> {
    T deserialise(JSONObject json) throws JSONException;
    JSONObject serialise(T model) throws JSONException;
}
