/*
 * Handles one downloaded thumbnail file for one cloud capture. It decodes the bytes, composites
 * them with the capture's data, stores the result in the row item and in the shared thumbnail
 * cache, then redraws the grid. Cache entries are keyed by object id and tagged with the capture's
 * update date, so FindCapturesCallback can tell a stale thumbnail from a current one.
 */
package com.norvatra.spike.app.cloud;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;
import android.util.Pair;

import com.norvatra.spike.app.cloud.entities.SpikeCaptureEntity;
import com.norvatra.spike.app.utils.CompositeImageFactory;
import com.parse.GetDataCallback;
import com.parse.ParseException;

import java.util.Date;

import org.json.JSONException;

public class CloudGetDataCallback implements GetDataCallback {
    private static String TAG = CloudGetDataCallback.class.getSimpleName();
    private SpikeCaptureEntity capture;
    private CloudListRowItem value;
    private CloudGalleryGridAdapter adapter;
    private LruCache<String, Pair<Date, Bitmap>> thumbCache;
    private String id;

    public CloudGetDataCallback(CloudListRowItem value, SpikeCaptureEntity capture, CloudGalleryGridAdapter adapter, String id, LruCache<String, Pair<Date, Bitmap>> thumbCache) {
        this.capture = capture;
        this.value = value;
        this.adapter = adapter;
        this.id = id;
        this.thumbCache = thumbCache;
    }

    @Override
    public void done(byte[] bytes, ParseException e) {
        if (e == null) {
            Bitmap thumbImage =  BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

            try {
                thumbImage = CompositeImageFactory.createCompositeThumbnail(thumbImage, capture.toSpikeCapture());
                // A null composite leaves the row on its placeholder and caches nothing.
                if (thumbImage == null) return;
                value.setImage(thumbImage);
                putThumbInTheCache(id, thumbImage, capture);
                adapter.notifyDataSetChanged();
            } catch (JSONException e1) {
                // Capture data that fails to parse as JSON is logged and skipped, leaving the
                // placeholder.
                Log.i(TAG, "Spike Capture JSON invalid. ObjectId:" + capture.getObjectId());
            }
        } else {
            // Download errors go to ParseExceptionHelper, which also logs the user out on an
            // invalid session.
            ParseExceptionHelper.handleException(e);
        }
    }

    private void putThumbInTheCache(String id, Bitmap thumb, SpikeCaptureEntity capture) {
        // Locks the cache shared by every callback of one query while storing the entry.
        synchronized (thumbCache) {
            thumbCache.put(id, new Pair<Date, Bitmap>(capture.getUpdatedAt(), thumb));
        }
    }
}
