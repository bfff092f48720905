/*
 * Turns the result of a cloud capture query into a grid. It installs a new adapter over an
 * initially empty row list, adds one row per capture in query order, and fills each thumbnail from
 * the cache or starts a background download for it. The entity array given to the delegate has the
 * same order as the rows, so a grid position indexes it directly. The delegate hears of success
 * before thumbnail downloads finish, and of failure after the error is handled; it must be
 * assigned before done runs, since both branches call it.
 */
package com.norvatra.spike.app.cloud;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;
import android.util.Pair;
import android.widget.GridView;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.cloud.entities.SpikeCaptureEntity;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FindCapturesCallback implements FindCallback<SpikeCaptureEntity> {

    private static String TAG = FindCapturesCallback.class.getSimpleName();
    private Context context;
    private GridView gridView;
    private LruCache<String, Pair<Date, Bitmap>> thumbCache;
    private static final String NOTHUMBNAILFOUND = "No thumbnail found for cloud spike capture. ObjectId:";
    private CloudGalleryGridAdapter adapter;

    private SpikeCaptureEntity[] _spikeCaptureEntities;

    public AsyncResponseAssignEntities delegate =null;

    public FindCapturesCallback(Context context, GridView gridView, LruCache<String, Pair<Date, Bitmap>> thumbCache) {
        this.context = context;
        this.gridView = gridView;
        this.thumbCache = thumbCache;
    }

    @Override
    public void done(List<SpikeCaptureEntity> spikeCaptureList, ParseException e) {
        if (e == null) {
            _spikeCaptureEntities = spikeCaptureList.toArray(new SpikeCaptureEntity[spikeCaptureList.size()]);

            List<CloudListRowItem> rowItems = new ArrayList<CloudListRowItem>();
            // The adapter is given the rowItems list itself, so rows added in the loop below show
            // up in the grid.
            adapter = new CloudGalleryGridAdapter(context, R.layout.cloud_list_item, rowItems);
            gridView.setAdapter(adapter);

            Activity activity = (Activity) context;
            // Hides the title-bar progress indicator, which requires context to be an Activity.
            activity.setProgressBarIndeterminateVisibility(false);
            for (SpikeCaptureEntity sc : spikeCaptureList) {
                String captureType = sc.getString("type");
                CloudListRowItem item = new CloudListRowItem();
                item.setTitle(captureType);
                item.setDescription("");
                rowItems.add(item);
                String id = sc.getObjectId();
                item.setImageId(id);

                // Fetch from the cache if we can
                Pair<Date, Bitmap> photoFromCache = getThumbFromCache(id);
                // A cached thumbnail is used only when its stored date equals the capture's
                // current update date; older entries are fetched again and replaced.
                if (photoFromCache != null && sc.getUpdatedAt().equals(photoFromCache.first)) {
                    item.setImage(photoFromCache.second);
                    continue;
                }

                ParseFile thumbData = (ParseFile) sc.get("thumbnailImage");
                if (thumbData == null) {
                    Log.i(TAG, NOTHUMBNAILFOUND + sc.getObjectId());
                    // Captures without a thumbnail file keep the placeholder image.
                    continue;
                }
                // Each download gets its own callback bound to this row, capture and object id.
                thumbData.getDataInBackground(new CloudGetDataCallback(item, sc, adapter, id, thumbCache));
            }
            delegate.processFinishAssignEntities(this._spikeCaptureEntities);
        } else {
            ParseExceptionHelper.handleException(e);
            // Error handling runs before the delegate is told, so an invalid session is already
            // being logged out.
            delegate.processErrorAssignEntities(e);
        }
    }

    private Pair<Date, Bitmap> getThumbFromCache(String id) {
        return thumbCache.get(id);
    }

}
