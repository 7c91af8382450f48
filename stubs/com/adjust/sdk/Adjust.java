// Stand-in for the Adjust SDK (not served by any registry): keeps the config, tracked events and opened URLs in memory; sends nothing.
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class Adjust {
    private static AdjustConfig config;
    private static boolean resumed;
    private static final List<AdjustEvent> trackedEvents = new ArrayList<>();
    private static final List<Uri> openedUrls = new ArrayList<>();

    private Adjust() {}

    public static synchronized void onCreate(AdjustConfig adjustConfig) { config = adjustConfig; }

    public static synchronized void onResume() { resumed = true; }

    public static synchronized void onPause() { resumed = false; }

    /**
     * Only adds the event to a list, unlike the Adjust SDK, which sends it to Adjust's servers.
     */
    public static synchronized void trackEvent(AdjustEvent event) { trackedEvents.add(event); }

    public static synchronized void appWillOpenUrl(Uri url, Context context) { openedUrls.add(url); }

    public static synchronized AdjustConfig getConfig() { return config; }

    public static synchronized boolean isResumed() { return resumed; }

    public static synchronized List<AdjustEvent> getTrackedEvents() { return new ArrayList<>(trackedEvents); }

    public static synchronized List<Uri> getOpenedUrls() { return new ArrayList<>(openedUrls); }
}
