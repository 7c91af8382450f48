/*
 * Supplies the device name and the stored push token. The token is only read here, from the
 * default shared preferences, and is never written in this class.
 */
package app.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Device facts sent to the shop when the device registers for push messages.
 */
public final class DeviceInfo {

    /**
     * Key under which the push service keeps the current push token in the default preferences.
     */
    public static final String KEY_DEVICE_TOKEN = "fcm_token";

    private DeviceInfo() {
    }

    /**
     * Manufacturer and model, as the app names the device elsewhere.
     */
    public static String getDeviceName() {
        return AppUtils.deviceName();
    }

    /**
     * The push token stored by the push service, or null when none is stored (or without a
     * context).
     */
    public static String getDeviceToken(Context context) {
        if (context == null) {
            return null;
        }
        // The key must match the one the messaging service writes its token under. If one side is
        // renamed alone, this always returns null.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_DEVICE_TOKEN, null);
    }
}
