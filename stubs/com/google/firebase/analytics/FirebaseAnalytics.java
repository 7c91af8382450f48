// Stand-in for the Firebase Analytics SDK (not served by any registry): keeps logged events and the current screen in memory; sends nothing.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final List<Pair<String, Bundle>> loggedEvents = new ArrayList<>();
    private String currentScreen;

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        loggedEvents.add(Pair.create(name, params == null ? null : new Bundle(params)));
    }

    public synchronized void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        currentScreen = screenName;
    }

    /**
     * The real FirebaseAnalytics has no way to read logged events or the current screen back;
     * these getters exist only here.
     */
    public synchronized List<Pair<String, Bundle>> getLoggedEvents() { return new ArrayList<>(loggedEvents); }

    public synchronized String getCurrentScreen() { return currentScreen; }
}
