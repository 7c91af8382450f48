// Stand-in for the Akamai bot-detection SDK, CYFMonitor (not served by any registry): collects no sensor data; getSensorData is empty.
package com.cyberfend.cyfsecurity;

import android.app.Application;

public final class CYFMonitor {
    private static volatile String baseUrl;

    private CYFMonitor() {}

    public static void initialize(Application application, String url) { baseUrl = url; }

    public static String getSensorData() { return ""; }

    public static String getBaseUrl() { return baseUrl; }
}
