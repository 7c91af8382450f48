/*
 * Gives every caller the same random UUID string for this installation. The first call creates the
 * id and stores it in a private preferences file, and later calls read it back. Clearing the app's
 * data yields a new id on the next call.
 */
package com.fendenia.marionnaudfrance.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * An id for this installation, made once and kept in the app's preferences.
 */
public final class DeviceIdProvider {
    public static final Companion Companion = new Companion();

    private static final String PREFS = "device.id";
    private static final String KEY_DEVICE_ID = "device_id";

    public static final class Companion {
        private Companion() {
        }

        /**
         * Synchronized on the single Companion, so two threads asking at once in one process
         * cannot each create and store a different id.
         */
        public final synchronized String getDeviceId(Context context) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = prefs.getString(KEY_DEVICE_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                // apply writes to disk in the background, but the in-memory preferences hold the
                // new id at once, so the next call returns the same value.
                prefs.edit().putString(KEY_DEVICE_ID, id).apply();
            }
            return id;
        }
    }
}
