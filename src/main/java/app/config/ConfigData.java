/*
 * Wraps the JSON "config" object as a string-keyed map and reads single entries from it. Reads
 * return null when the map is missing or the key is absent.
 */
package app.config;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class ConfigData {
    @SerializedName("config")
    private HashMap<String, Object> config;

    public final HashMap<String, Object> getConfig() {
        return this.config;
    }

    public final <T> T getValue(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        HashMap<String, Object> hashMap = this.config;
        if (hashMap == null) {
            return null;
        }
        // The cast is unchecked, so a wrong T fails with ClassCastException where the caller uses
        // the result.
        return (T) hashMap.get(key);
    }
}
