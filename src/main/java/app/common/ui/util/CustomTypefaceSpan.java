/*
 * Sets the typeface on the paint both when the text is measured and when it is drawn, so layout
 * and rendering agree. applyTypeface does the work for both hooks.
 */
package app.common.ui.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws and measures the spanned text in the given typeface. A bold or italic style that the text
 * already had but the typeface lacks is faked, so such styling is not lost. A null typeface falls
 * back to the default one.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        applyTypeface(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint);
    }

    private void applyTypeface(Paint paint) {
        Typeface previous = paint.getTypeface();
        // A paint with no typeface counts as normal style.
        int previousStyle = previous == null ? Typeface.NORMAL : previous.getStyle();
        int typefaceStyle = typeface == null ? Typeface.NORMAL : typeface.getStyle();
        // Styles asked for by the text but missing from the typeface.
        int missingStyle = previousStyle & ~typefaceStyle;
        // Example: the text was bold italic and the typeface is italic only, so missingStyle is
        // bold. The paint fakes bold, and the italic comes from the typeface.
        if ((missingStyle & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((missingStyle & Typeface.ITALIC) != 0) {
            // A negative skew slants the glyphs to the right.
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(typeface);
    }
}
