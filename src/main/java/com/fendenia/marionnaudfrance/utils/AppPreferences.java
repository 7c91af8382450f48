/*
 * Stores a few app settings in the private shared preferences file MAR_PREFS. The static methods
 * on the outer class only delegate to Companion, which opens the file on each call and reads or
 * writes one key. Writes use apply, so they are persisted asynchronously while the new value is
 * visible to reads at once.
 */
package com.fendenia.marionnaudfrance.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppPreferences {
    public static final Companion Companion = new Companion();

    public static String getShouldShowRegAtStartup(Context context) {
        return Companion.getShouldShowRegAtStartup(context);
    }

    public static void setShouldShowRegAtStartup(Context context, String value) {
        Companion.setShouldShowRegAtStartup(context, value);
    }

    public static String getTempPassword(Context context) {
        return Companion.getTempPassword(context);
    }

    public static void setTempPassword(Context context, String value) {
        Companion.setTempPassword(context, value);
    }

    public static Boolean getLocationPermission(Context context) {
        return Companion.getLocationPermission(context);
    }

    public static void setLocationPermission(Context context, boolean value) {
        Companion.setLocationPermission(context, value);
    }

    public static boolean getPushPermission(Context context) {
        return Companion.getPushPermission(context);
    }

    public static void setPushPermission(Context context, boolean value) {
        Companion.setPushPermission(context, value);
    }

    public static final class Companion {

        private Companion() {
        }

        private final SharedPreferences getPreferences(Context context) {
            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences prefs = context.getSharedPreferences("MAR_PREFS", 0);
            return prefs;
        }

        public final String getShouldShowRegAtStartup(Context context) {
            // Returns null when the key was never set.
            String ret = getPreferences(context).getString("SHOULD_SHOW_REG_AT_STARTUP", null);
            return ret;
        }

        public final void setShouldShowRegAtStartup(Context context, String value) {
            // SharedPreferences treats a null value as removing the key, so the getter then
            // returns null again.
            getPreferences(context).edit().putString("SHOULD_SHOW_REG_AT_STARTUP", value).apply();
        }

        public final String getTempPassword(Context context) {
            // Returns null when the key was never set.
            String ret = getPreferences(context).getString("TEMP_PWD", null);
            return ret;
        }

        public final void setTempPassword(Context context, String value) {
            getPreferences(context).edit().putString("TEMP_PWD", value).apply();
        }

        public final Boolean getLocationPermission(Context context) {
            SharedPreferences prefs = getPreferences(context);
            // Defaults to false, so the boxed result is never null.
            Boolean ret = prefs.getBoolean("LOC_PERM_VALUE", false);
            return ret;
        }

        public final void setLocationPermission(Context context, boolean value) {
            getPreferences(context).edit().putBoolean("LOC_PERM_VALUE", value).apply();
        }

        public final boolean getPushPermission(Context context) {
            SharedPreferences prefs = getPreferences(context);
            // Defaults to true when nothing has been stored, unlike the location flag.
            return prefs.getBoolean("PUSH_PERM_VALUE", true);
        }

        public final void setPushPermission(Context context, boolean value) {
            getPreferences(context).edit().putBoolean("PUSH_PERM_VALUE", value).apply();
        }
    }
}
