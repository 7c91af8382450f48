/*
 * Text view that loads the regular-weight font asset and applies it as its typeface when inflated
 * from XML.
 */
package com.fendenia.marionnaudfrance.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public final class NormalTextView extends AppCompatTextView {
    public NormalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyFont();
    }

    private final void applyFont() {
        // Only a running app loads the asset; layout previews keep the default typeface.
        if (!this.isInEditMode()) {
            final Typeface typeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/Futura-Boo.otf");
            this.setTypeface(typeface);
        }
    }
}
