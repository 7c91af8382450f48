// Stand-in for the Adjust web-bridge SDK (not served by any registry): remembers the registered WebView; injects no JavaScript interface.
package com.adjust.sdk.webbridge;

import android.app.Application;
import android.webkit.WebView;

public final class AdjustBridge {
    private static WebView webView;

    private AdjustBridge() {}

    /**
     * Returns nothing and adds no JavaScript interface, unlike the Adjust bridge.
     */
    public static synchronized void registerAndGetInstance(Application application, WebView view) { webView = view; }

    public static synchronized void unregister() { webView = null; }

    public static synchronized WebView getRegisteredWebView() { return webView; }
}
