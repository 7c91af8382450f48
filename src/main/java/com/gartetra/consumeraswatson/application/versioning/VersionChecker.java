/*
 * Decides, after the configuration is loaded, whether this build may keep running. stop reads the
 * minimum version code and, when the installed code is lower, calls each listener on the main
 * thread. Listeners are kept in a list without duplicates, and that list is copied when the notice
 * is sent. upToDate starts true and stays true when the config or the key is missing.
 */
package com.gartetra.consumeraswatson.application.versioning;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import app.base.ConfigurableApplication;
import app.config.ConfigLoader;

/**
 * Decides, once the configuration has loaded, whether this app version must be updated: the
 * config value "MinimumVersionCode" names the oldest version code that may still run.
 */
public final class VersionChecker {
    private static final String MINIMUM_VERSION_KEY = "MinimumVersionCode";

    /**
     * Both callbacks run on the main thread, and only when an update is required:
     * onCheckComplete(false) first, then onUpdateRequired.
     */
    public abstract static class UpdateListener {
        public void onCheckComplete(boolean isUpToDate) {
        }

        public abstract void onUpdateRequired();
    }

    private final ConfigurableApplication app;
    /**
     * Duplicates are found with equals, so one listener registered twice is told only once.
     */
    private final List<UpdateListener> listeners = new ArrayList<>();
    /**
     * Only a flag here: setEnabled sets it and stop clears it; nothing in this class reads it to
     * skip the check.
     */
    private boolean enabled;
    /**
     * Stays true until stop finds this version too old.
     */
    private boolean upToDate = true;

    public VersionChecker(ConfigurableApplication app) {
        this.app = app;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isUpToDate() {
        return upToDate;
    }

    public void addListener(UpdateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Replaces every listener with this one; null removes them all.
     */
    public void setUpdateListener(UpdateListener listener) {
        listeners.clear();
        addListener(listener);
    }

    /**
     * Ends the check against the loaded configuration and tells the listeners when this version
     * is too old.
     */
    public void stop() {
        enabled = false;
        ConfigLoader config = app.getConfig();
        // A missing configuration or key gives null, which counts as up to date and notifies no
        // one.
        Number minimum = config == null ? null : config.get(MINIMUM_VERSION_KEY);
        // Example: version code 41 against a minimum of 42 gives false, and 42 against 42 gives
        // true. intValue cuts off a fraction, so a minimum of 42.9 acts as 42.
        upToDate = minimum == null || app.getVersionCode() >= minimum.intValue();
        if (!upToDate) {
            // The copy means listeners added or removed before a posted run do not change who is
            // told.
            List<UpdateListener> notified = new ArrayList<>(listeners);
            Runnable notify = () -> {
                for (UpdateListener listener : notified) {
                    listener.onCheckComplete(false);
                    listener.onUpdateRequired();
                }
            };
            // Runs at once when already on the main thread, otherwise is posted to it, so
            // callbacks may touch views.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                notify.run();
            } else {
                new Handler(Looper.getMainLooper()).post(notify);
            }
        }
    }
}
