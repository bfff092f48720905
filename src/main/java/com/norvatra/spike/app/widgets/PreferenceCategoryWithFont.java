/*
 * A PreferenceCategory whose title uses the action bar typeface, applied only when
 * SpikeApplication.isSMP() is true. The font is set in onBindView after the framework has bound
 * the row, so it overrides the default title typeface each time the category view is bound.
 */
package com.norvatra.spike.app.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.utils.TypefaceHelper;

/**
 * A PreferenceCategory using our custom font for {@link com.norvatra.spike.app.SpikeApplication#isSMP()} activities.
 */
public class PreferenceCategoryWithFont extends PreferenceCategory {

    public PreferenceCategoryWithFont(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public PreferenceCategoryWithFont(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceCategoryWithFont(final Context context) {
        super(context);
    }

    @Override
    protected void onBindView(final View view) {
        // The super call binds the title text first, so the typeface is applied to an already
        // filled view.
        super.onBindView(view);
        if (SpikeApplication.isSMP()) {
            // android.R.id.title is the title TextView inside the category's framework layout.
            final TextView titleView = (TextView) view.findViewById(android.R.id.title);
            // The font name is read from the action_bar_typeface string resource and turned into a
            // Typeface through TypefaceHelper.
            Typeface typeface =
                    TypefaceHelper.getInstance().getTypeface(getContext().getString(R.string.action_bar_typeface));
            titleView.setTypeface(typeface);
        }
    }
}
