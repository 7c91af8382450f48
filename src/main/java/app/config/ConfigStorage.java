/*
 * Stores one configuration as Gson JSON in a private preferences file, together with the version
 * number that wrote it. load never looks at that number, so checkVersion has to run first for a
 * config saved by another version to be dropped.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps the last loaded configuration on the device, tied to the app version that saved it.
 */
public final class ConfigStorage {
    private static final String PREFS = "app.config.storage";
    private static final String KEY_VERSION = "version";
    private static final String KEY_CONFIG = "config";

    private ConfigStorage() {
    }

    /**
     * Drops the stored configuration when it was saved by another app version.
     */
    public static void checkVersion(Context context, int version) {
        SharedPreferences prefs = prefs(context);
        // A first run finds no stored version and reads -1, so it also clears the config and
        // records the version.
        if (prefs.getInt(KEY_VERSION, -1) != version) {
            prefs.edit().remove(KEY_CONFIG).putInt(KEY_VERSION, version).apply();
        }
    }

    public static ConfigData load(Context context) {
        String json = prefs(context).getString(KEY_CONFIG, null);
        return json == null ? null : new Gson().fromJson(json, ConfigData.class);
    }

    public static void save(Context context, ConfigData configData, int version) {
        // A single edit writes the config and the version together.
        prefs(context).edit().putString(KEY_CONFIG, new Gson().toJson(configData)).putInt(KEY_VERSION, version).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
