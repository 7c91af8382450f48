/*
 * Caches Typeface objects loaded from assets in a static map keyed by asset path, so repeated
 * requests for a font reuse the loaded face.
 */
package com.fendenia.marionnaudfrance.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public final class FontCache {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

        public final Typeface getTypeface(Context context, String font) {
            if (!typefaceCache.containsKey(font)) {
                Typeface t = Typeface.createFromAsset(context.getAssets(), font);
                // A null result is not cached, so the call returns null and the next call tries to
                // load the font again.
                if (t != null) {
                    typefaceCache.put(font, t);
                }
            }
            return typefaceCache.get(font);
        }
    }

    public static HashMap<String, Typeface> typefaceCache = new HashMap<>();
}
