/*
 * Applies a font named by the fontAsset XML attribute to any TextView. The widget constructors
 * call it, and it skips edit mode and views built without attributes. The name is read from a
 * TypedArray, resolved through TypefaceHelper, and applied while keeping the view's current style.
 */
package com.norvatra.spike.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.utils.TypefaceHelper;

public class TextViewTypefaceHelper {

    public static final String TAG = "TextViewTypefaceHelper";

    public static void setTypeface(TextView textView, final Context context, final AttributeSet attrs, final int defStyle) {
        // The layout editor preview skips font loading and keeps the default typeface.
        if (textView.isInEditMode()) {
            return;
        }
        // Views created from code have no attributes to read, so they keep their default typeface.
        if (attrs == null) {
            return;
        }

        String fontName;
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewWithFont);

        if (a != null) {
            fontName = a.getString(R.styleable.TextViewWithFont_fontAsset);

            // A missing or empty fontAsset leaves the typeface as it is.
            if (!TextUtils.isEmpty(fontName)) {

                final Typeface tf = TypefaceHelper.getInstance().getTypeface(fontName);

                textView.getTextSize();

                // NORMAL is the fallback style when the view has no typeface yet; otherwise the
                // current bold or italic style is kept.
                int textStyle = Typeface.NORMAL;
                if (textView.getTypeface() != null) {
                    textStyle = textView.getTypeface().getStyle();
                }

                if (tf != null) {
                    // use existing style if possible
                    textView.setTypeface(tf, textStyle);
                } else {
                    // An unresolvable font is only logged, and the view keeps its current
                    // typeface.
                    Log.d(TAG, String.format("Could not create a font from asset: %s", fontName));
                }
            }
            a.recycle();
        }

    }
}
