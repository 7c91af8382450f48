/*
 * Static shortcuts that find the VersionedApplication from a Context and reach its version
 * checker.
 */
package com.gartetra.consumeraswatson.application.versioning;

import android.content.Context;

import app.base.VersionedApplication;

/**
 * Static access to the application's version checker.
 */
public final class VersionChecker2 {
    private VersionChecker2() {
    }

    public static VersionChecker getChecker(Context context) {
        VersionedApplication app = VersionedApplication.companion.getApp(context);
        // Null when no VersionedApplication is found for the context.
        return app == null ? null : app.getVersionChecker();
    }

    public static void checkVersion(Context context, VersionChecker.UpdateListener listener) {
        VersionedApplication app = VersionedApplication.companion.getApp(context);
        if (app != null) {
            // When no application is found, the listener is never called.
            app.checkForUpdates(listener);
        }
    }
}
