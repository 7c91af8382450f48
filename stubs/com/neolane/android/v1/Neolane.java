// Stand-in for the Adobe Campaign (Neolane) push SDK (not served by any registry): holds the integration key and the marketing and tracking hosts; contacts no server.
package com.neolane.android.v1;

public final class Neolane {
    private static final Neolane INSTANCE = new Neolane();

    private volatile String integrationKey;
    private volatile String marketingHost;
    private volatile String trackingHost;

    private Neolane() {}

    public static Neolane getInstance() { return INSTANCE; }

    public void setIntegrationKey(String key) { integrationKey = key; }

    public void setMarketingHost(String host) { marketingHost = host; }

    public void setTrackingHost(String host) { trackingHost = host; }

    public String getIntegrationKey() { return integrationKey; }

    public String getMarketingHost() { return marketingHost; }

    public String getTrackingHost() { return trackingHost; }
}
