/*
 * URL span that, on click, parses its URL into a Uri and passes it to the listener set through
 * setClickListener, replacing the default URLSpan handling.
 */
package com.fendenia.marionnaudfrance.ui.widget;

import android.net.Uri;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;

public final class ClickableUrlSpan extends URLSpan {
    private ClickableUrlSpan.LinkClickListener listener;

    public ClickableUrlSpan(String url) {
        super(url);
    }

    public final ClickableUrlSpan setClickListener(ClickableUrlSpan.LinkClickListener onSpanClickListener) {
        this.listener = onSpanClickListener;
        return this;
    }

    /**
     * A listener must be set before any click. super.onClick is never called, so the span opens
     * nothing by itself.
     */
    public void onClick(View widget) {
        Uri uri = Uri.parse(this.getURL());
        ClickableUrlSpan.LinkClickListener clickListener = this.listener;
        clickListener.onLinkClicked(uri);
        Log.d("URL", uri.toString());
    }

    public interface LinkClickListener {
        void onLinkClicked(Uri uri);
    }
}
