/*
 * Text view for button labels that loads the demi-bold font asset and sets it as its typeface when
 * inflated from XML.
 */
package com.fendenia.marionnaudfrance.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public final class ButtonTextView extends AppCompatTextView {
    public ButtonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyFont();
    }

    private final void applyFont() {
        // Skipped in layout previews, which then show the default typeface.
        if (!this.isInEditMode()) {
            final Typeface typeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/Futura-Dem.otf");
            this.setTypeface(typeface);
        }
    }
}
