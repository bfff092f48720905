/*
 * A LinearLayout row that inflates a header layout into itself and shows one header text. The text
 * comes from the headerText XML attribute or from setHeaderText. Both constructors run init, and
 * it must inflate and bind before any text is set, because headerText stays empty until
 * ButterKnife fills it.
 */
package com.norvatra.spike.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.norvatra.spike.app.R;

public class DetailHeaderRow extends LinearLayout {
    @Bind({R.id.header_text})
    TextView headerText;

    public DetailHeaderRow(Context context) {
        super(context);
        init(null);
    }

    public DetailHeaderRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Passing this as root attaches the inflated views as children, so the bind below can find
        // R.id.header_text.
        inflate(getContext(), R.layout.row_gallery_detail_header, this);
        ButterKnife.bind(this);
        // Created from code, attrs is null, so the row keeps whatever text the inflated layout
        // holds.
        if (attrs != null) {
            final TypedArray a = getContext().getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.DetailHeaderRow,
                    0, 0);

            try {
                String string;

                // The header keeps its layout text when the attribute is unset.
                string = a.getString(R.styleable.DetailHeaderRow_headerText);
                if (string != null)
                    setHeaderText(string);

            } finally {
                // Recycling in finally hands the TypedArray back even if reading it throws.
                a.recycle();
            }
        }
    }

    public void setHeaderText(String title) {
        headerText.setText(title);
    }
}
