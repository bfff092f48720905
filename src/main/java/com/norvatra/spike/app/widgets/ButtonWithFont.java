/*
 * A Button that can take its font from a fontAsset XML attribute. Each constructor chains down to
 * the three-argument one, which runs normal Button setup and then lets TextViewTypefaceHelper
 * apply the font.
 */
package com.norvatra.spike.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonWithFont extends Button {

    public ButtonWithFont(final Context context) {
        this(context, null);
    }

    public ButtonWithFont(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public ButtonWithFont(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        TextViewTypefaceHelper.setTypeface(this, context, attrs, defStyle);
    }

}
