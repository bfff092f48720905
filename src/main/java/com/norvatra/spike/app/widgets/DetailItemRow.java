/*
 * A RelativeLayout row that inflates a label-and-value layout into itself and shows two texts.
 * Each text comes from the itemLabel or itemValue XML attribute, or from its setter. All
 * constructors run init, which inflates, binds the two TextViews with ButterKnife, and only then
 * reads the attributes, since the setters need the bound views.
 */
package com.norvatra.spike.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.norvatra.spike.app.R;

public class DetailItemRow extends RelativeLayout {
    @Bind({R.id.label_text})
    TextView labelText;

    @Bind({R.id.value_text})
    TextView valueText;

    public DetailItemRow(Context context) {
        super(context);
        init(null);
    }

    public DetailItemRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DetailItemRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Using this as root makes the inflated label and value views children of the row, where
        // the bind can find them.
        inflate(getContext(), R.layout.row_gallery_detail_list, this);
        ButterKnife.bind(this);
        if (attrs != null) {
            final TypedArray a = getContext().getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.DetailItemRow,
                    0, 0);

            try {
                String string;

                // Each attribute is read on its own, so setting only itemLabel changes the label
                // and leaves the value text from the layout.
                string = a.getString(R.styleable.DetailItemRow_itemLabel);
                if (string != null)
                    setLabelText(string);

                string = a.getString(R.styleable.DetailItemRow_itemValue);
                if (string != null)
                    setValueText(string);

            } finally {
                // The finally block recycles the TypedArray even when a read or setter throws.
                a.recycle();
            }
        }
    }

    public void setLabelText(String title) {
        labelText.setText(title);
    }

    public void setValueText(String value) {
        valueText.setText(value);
    }
}
