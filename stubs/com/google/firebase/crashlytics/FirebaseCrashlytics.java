// Stand-in for the Firebase Crashlytics SDK (not served by any registry): remembers the collection switch; reports nothing.
package com.google.firebase.crashlytics;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    /**
     * Starts false here, while the real SDK reports collection enabled by default.
     */
    private volatile boolean collectionEnabled;

    private FirebaseCrashlytics() {}

    public static FirebaseCrashlytics getInstance() { return INSTANCE; }

    public void setCrashlyticsCollectionEnabled(boolean enabled) { collectionEnabled = enabled; }

    public boolean isCrashlyticsCollectionEnabled() { return collectionEnabled; }
}
