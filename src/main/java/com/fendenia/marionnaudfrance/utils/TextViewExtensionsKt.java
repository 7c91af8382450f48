/*
 * Helpers that set a cached asset font or HTML-formatted text on a TextView.
 */
package com.fendenia.marionnaudfrance.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

public final class TextViewExtensionsKt {
    public static final void setFont(TextView textView, String font) {
        FontCache.Companion companion = FontCache.Companion;
        Context context = textView.getContext();
        Typeface t = companion.getTypeface(context, font);
        // A font that fails to load leaves the current typeface unchanged.
        if (t != null) {
            textView.setTypeface(t);
        }
    }
    public static final void setHtmlText(TextView textView, String string) {
        // API 24 and later take the legacy mode flag explicitly; older versions use the
        // one-argument form, which behaves the same way.
        Spanned text = Build.VERSION.SDK_INT >= 24
                ? Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY)
                        : Html.fromHtml(string);
        textView.setText((CharSequence) text);
    }
}
