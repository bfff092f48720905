package com.norvatra.spike.app.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeCaptureType;
import com.norvatra.spike.app.utils.ImageHelper;
import com.norvatra.spike.app.widgets.CheckableLayout;
import com.norvatra.spike.app.widgets.SquareImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of capture thumbnails. Point-to-point captures get an overlay layer, and a tap opens the
 * capture.
 */
public class LocalCapturesGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	public interface Callbacks {
		void onCaptureSelected(SpikeCapture pCapture);
	}

	private Context mContext;

	private List<SpikeCaptureDescriptor> mSpikeCaptures = new ArrayList<>();
	private Callbacks mCallbacks;
	/**
	 * Index 0 holds the per-bind thumbnail and index 1 the fixed P2P overlay.
	 */
	private Drawable[] imageLayers;

	public LocalCapturesGridAdapter(Context context, List<SpikeCaptureDescriptor> captureList){
        mContext = context;
        // Set before imageLayers is created. This works only because setCaptures does not touch
        // the layers.
        setCaptures(captureList);

        imageLayers = new Drawable[2];
        imageLayers[1] = mContext.getResources().getDrawable(R.drawable.p2p_link_layer);
	}

    public void setCaptures(List<SpikeCaptureDescriptor> captureList){
        mSpikeCaptures = captureList;
        notifyDataSetChanged();
    }

    public void setCallbackListener(Callbacks pCallbackListener) {
		mCallbacks = pCallbackListener;
	}

    /**
     * How many items are in the data set represented by this Adapter.
     *
     * @return Count of items.
     */
	@Override
	public int getCount() {
		return mSpikeCaptures.size();
	}

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param position Position of the item whose data we want within the adapter's
     *                 data set.
     * @return The data at the specified position.
     */
	@Override
	public Object getItem(int position) {
		return mSpikeCaptures.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item has id 0, so ids cannot tell items apart, and click or check state has to go
		// by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ImageView imageView;

		if (convertView == null) {

			// A new cell is a CheckableLayout with the thumbnail at child 0 and a transparent
			// overlay above it. The recycle branch relies on that order.
			imageView = new SquareImageView(mContext);
			ImageView imageOverlay = new SquareImageView(mContext);

			imageOverlay.setBackgroundColor(Color.TRANSPARENT);
			
			convertView = new CheckableLayout(mContext);
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
			
			((CheckableLayout)convertView).addView(imageView);
			((CheckableLayout)convertView).addView(imageOverlay);

		} else {

			// A recycled view is reused. Child 0 is the thumbnail set up in the branch above.
			imageView = (ImageView) ((CheckableLayout)convertView).getChildAt(0);

		}

		SpikeCaptureDescriptor spikeCapture = mSpikeCaptures.get(position);
		assignImageBaseOnCaptureType(imageView, spikeCapture);

		return convertView;
	}

	/**
	 * Handle item clicked on master gridview.
     *
     * @param parent The AdapterView where the click happened.
     * @param view The view within the AdapterView that was clicked (this
     *            will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id The row id of the item that was clicked.
     */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SpikeCaptureDescriptor spikeCaptureDescriptor = mSpikeCaptures.get(position);

		// The listener receives a new SpikeCapture built from the descriptor's path, not the
		// descriptor itself.
		SpikeCapture capture = new SpikeCapture(new File(spikeCaptureDescriptor.getCapturePath()));
		if (mCallbacks != null) {
			mCallbacks.onCaptureSelected(capture);
		}
	}

	private void assignImageBaseOnCaptureType(ImageView imageView, SpikeCaptureDescriptor captureDescriptor){

        // The thumbnail is decoded on every bind on the calling (UI) thread, with no cache.
        Bitmap bitmap = ImageHelper.decodeBitmap(captureDescriptor.getThumbnailPath());

		if(bitmap != null){

			// valueOf throws if the stored type string is not a SpikeCaptureType constant.
			if(SpikeCaptureType.POINT_TO_POINT == SpikeCaptureType.valueOf(captureDescriptor.getCaptureType())){
				/**
				 * This is a P2P thumbnail so apply the P2P image overlay
				 */
                imageLayers[0] = new BitmapDrawable(mContext.getResources(), bitmap);
                // LayerDrawable copies the array of layers, so slot 0 can be cleared and reused
                // for the next bind.
                imageView.setImageDrawable(new LayerDrawable(imageLayers));
				imageLayers[0] = null;

			} else {

				imageView.setImageBitmap(bitmap);

			}
		} else {
			/**
			 * If thumbnail does not exist, set with a background color; a recycled cell drops the
			 * thumbnail of the capture it showed before
			 */
			imageView.setImageDrawable(null);
			imageView.setBackgroundColor(Color.CYAN);
		}

	}

}
