/*
 * Text view that, when inflated from XML, replaces its typeface with the regular-weight font
 * asset, so every action bar title drawn with it shares one look.
 */
package com.fendenia.marionnaudfrance.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * An {@link AppCompatTextView} which uses the Futura font from the assets.
 */
public class ActionbarTextView extends AppCompatTextView {

    public ActionbarTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        applyFont();
    }

    private void applyFont() {
        // isInEditMode is true only inside layout preview tools, so previews keep the default
        // typeface and only a running app loads the asset.
        if (!isInEditMode()) {
            final Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Futura-Boo.otf");
            setTypeface(typeface);
        }
    }

}
