/*
 * Holds static entry points to screens that are used across features.
 */
package app.common.navigation.screens;

import android.app.Activity;

import com.fendenia.marionnaudfrance.newlogin.LoginActivity;

/**
 * Opens shared screens from anywhere in the app.
 */
public final class Navigator {
    /**
     * The constructor is private because every member is static.
     */
    private Navigator() {
    }

    /**
     * Opens the login screen the configuration asks for (new or older registration); it closes
     * again once the user has logged in.
     */
    public static void openLogin(Activity activity) {
        LoginActivity.start(activity, true);
    }
}
