package com.norvatra.spike.app.widgets;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * A Span which will set a certain Typeface.
 *
 *
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private Typeface mTypeface;

    /**
     * Creates a new TypefaceSpan
     *
     * @param typeface
     */
    public TypefaceSpan(final Typeface typeface) {
        this.mTypeface = typeface;
    }

    /**
     * Sets the typeface and adds the SUBPIXEL_TEXT_FLAG
     */
    @Override
    public void updateMeasureState(final TextPaint p) {
        // Set during measuring as well as drawing, so line widths match the typeface that is
        // drawn.
        p.setTypeface(mTypeface);

        // Subpixel positioning keeps glyph spacing even for custom fonts.
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);

    }

    @Override
    public void updateDrawState(final TextPaint tp) {

        tp.setTypeface(mTypeface);

        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    public Typeface getTypeface(){
        return mTypeface;
    }

}
