/*
 * Holds static view checks for screens; the private constructor keeps the class from being
 * created.
 */
package com.fendenia.marionnaudfrance.utils;

import android.view.View;

/**
 * Small view queries shared by screens.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as not shown.
     */
    public static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
