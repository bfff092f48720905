package com.norvatra.spike.app.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.util.LruCache;

import com.norvatra.spike.app.widgets.TypefaceSpan;

/**
 * Utility class for updating part of a SpannableString to use a styled typeface created
 * from a given font file in the application assets. To conserve memory, the styled typeface is
 * cached and retrieved from the cache until it's evicted when no more room in the LRU cache.
 *
 * To set a typeface for a given TextView.
 * <p/>
 * string = getString(R.string.text_to_style);
 * SpannableString spanString = TypefaceHelper.getInstance().getTypefaceSpan(TYPEFACE_FILE_NAME, string);
 * textView.setText(spanString);
 */
public class TypefaceHelper {

    public static final String TAG = "TypefaceHelper";

    /**
     * Holds whatever the last init() call set; it stays null until init() runs, and each later
     * init replaces it and its cache.
     */
    public static TypefaceHelper mInstance;

    public static final int TYPEFACE_CACHE_SIZE = 5;

    private LruCache<String, Typeface> mTypefaceLruCache;
    private AssetManager mAssetManager;

    private TypefaceHelper(AssetManager assetManager, LruCache<String, Typeface> lruCache) {
        mAssetManager = assetManager;
        mTypefaceLruCache = lruCache;
    }

    /**
     * On a cache miss the font file is loaded and cached. If loading throws, Typeface.DEFAULT is
     * returned but not cached, so the asset is tried again on the next call.
     */
    public Typeface getTypeface(String fileName) {
        Typeface typeface = mTypefaceLruCache.get(fileName);
        if (typeface == null) {
            try {
                typeface = createTypeface(fileName);
                mTypefaceLruCache.put(fileName, typeface);
            } catch (RuntimeException e) {
                Log.d(TAG, "Couldn't find typeface asset: " + fileName);
                typeface = Typeface.DEFAULT;
            }
        }
        return typeface;
    }

    /**
     * The span covers the whole text; exclusive ends mean text inserted at either edge later is
     * not styled.
     */
    public SpannableString getTypefaceSpan(String fontName, CharSequence text) {
        SpannableString styledText = new SpannableString(text);
        styledText.setSpan(new TypefaceSpan(getTypeface(fontName)),
                0,
                styledText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styledText;
    }


    public Typeface createTypeface(String fileName) {
        return Typeface.createFromAsset(mAssetManager, fileName);
    }

    public static TypefaceHelper init(AssetManager assetManager) {
        // Holds at most five typefaces, counted one per entry, because LruCache's default size of
        // each entry is 1.
        return init(assetManager, new LruCache<String, Typeface>(TYPEFACE_CACHE_SIZE));
    }

    public static TypefaceHelper init(AssetManager assetManager, LruCache<String, Typeface> lruCache) {
        mInstance = new TypefaceHelper(assetManager, lruCache);
        return mInstance;
    }

    public static TypefaceHelper getInstance() {
        return mInstance;
    }
}
