// Stand-in for the Adjust SDK (not served by any registry): an event token with its callback parameters.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AdjustEvent {
    public final String eventToken;
    public final Map<String, String> callbackParameters = new LinkedHashMap<>();

    public AdjustEvent(String eventToken) { this.eventToken = eventToken; }

    /**
     * Unlike the Adjust SDK, accepts null or empty keys and values.
     */
    public void addCallbackParameter(String key, String value) { callbackParameters.put(key, value); }
}
