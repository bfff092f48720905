/*
 * A TextView that can take its font from a fontAsset XML attribute. The constructors chain to the
 * three-argument one, which applies the font through TextViewTypefaceHelper outside the layout
 * editor.
 */
package com.norvatra.spike.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewWithFont extends TextView {

    public TextViewWithFont(final Context context) {
        this(context, null);
    }

    public TextViewWithFont(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TextViewWithFont(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            TextViewTypefaceHelper.setTypeface(this, context, attrs, defStyle);
        }
    }

}
