/*
 * Applies one asset font to a text span. A static map keyed by file name holds the Typeface
 * objects, so all spans of the same font share one instance for the life of the process.
 */
package com.soldelin.news.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws the spanned text in a font from assets/fonts/. Each font file is loaded once.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

    private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

    private final Typeface typeface;

    public CustomTypefaceSpan(Context context, String fontFile) {
        Typeface cached = typefaces.get(fontFile);
        if (cached == null) {
            cached = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFile);
            typefaces.put(fontFile, cached);
        }
        typeface = cached;
    }

    /**
     * The face is set in both measure and draw state so the width measured for layout matches what
     * is drawn; setting it only at draw time would lay out the text with the default font's
     * widths.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
