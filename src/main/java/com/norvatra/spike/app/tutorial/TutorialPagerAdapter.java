package com.norvatra.spike.app.tutorial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.utils.ImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple implementation that automagically provides appropriate
 * settings for the tutorial pages within the app
 * via a list of tutorial pages
 * 
 */
public class TutorialPagerAdapter extends PagerAdapter {

	List<TutorialPage> pages = new ArrayList<TutorialPage>();
	private static final int SAFE_IMAGE_MAX_PIXELS = 900;
	
	public void addPage(int backgroundImageResId, int pageTitleResId, int pageMessageResId) {
		pages.add(new TutorialPage(backgroundImageResId, pageTitleResId, pageMessageResId));
	}
	
	/**
	 * Missing entries in shorter arrays become 0, and that page part is skipped. All three arrays
	 * are recycled, so callers must not reuse them.
	 */
	public void addPages(TypedArray backgrounds,TypedArray titles, TypedArray messages) {

		//Use the longest of the arrays as the page count
		int itemCount = Math.max(backgrounds.length(), titles.length());
		itemCount = Math.max(itemCount, messages.length());
		
		//Add a page for each set of resource ids
		for (int loop = 0; loop < itemCount; loop++) {
			addPage(backgrounds.getResourceId(loop, 0), 
					titles.getResourceId(loop, 0), 
					messages.getResourceId(loop, 0));
		}		
		
		//Release the resources
		backgrounds.recycle();
		titles.recycle();
		messages.recycle();
	}
	
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page view itself.
        return view == object;
    }

    @Override
    public int getCount() {
        //Return one page per tutorial item
        return pages.size();
    }
    
    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
    	
    	//Inflate the view
    	LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
    	View rootView = inflater.inflate(R.layout.tutorial_page, collection, false);
        // MATCH_PARENT overrides the inflated layout's own params.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT); 
    	initialiseView(collection, position, rootView);
    	rootView.setLayoutParams(lp);
        collection.addView(rootView);
        
    	//Return the view
    	return rootView;
    }
    
    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((ViewGroup) view);
    }
    
    private void initialiseView(ViewGroup container, int position, View rootView) {
    	// Position equal to size passes this check and throws in pages.get.
    	if (position > pages.size()) {
    		return;
    	}

		int backgroundResId = pages.get(position).getBackgroundImageResId();
		int titleResId = pages.get(position).getPageTitleResId();
		int messageResId = pages.get(position).getPageMessageResId();

    	//Extract the controls
    	ImageView background = (ImageView) rootView.findViewById(R.id.background_image);
    	TextView title = (TextView) rootView.findViewById(R.id.tutorial_page_title);
    	TextView message = (TextView) rootView.findViewById(R.id.tutorial_page_message);

    	//Update them according to the resource ids provided
    	if (backgroundResId != 0) {
			//Create a safe size bitmap
    		Bitmap backgroundBitmap = ImageHelper.decodeSampledBitmapFromResource(container.getResources(),
                                                                                  backgroundResId,
                                                                                  SAFE_IMAGE_MAX_PIXELS);
    		background.setImageBitmap(backgroundBitmap);
    	}
    	
    	if (titleResId != 0) {
    		//Set the title text
    		title.setText(container.getResources().getString(titleResId));
    	}

    	if (messageResId != 0) {
    		//Set the message text
    		message.setText(container.getResources().getString(messageResId));
    	}
    }
}
