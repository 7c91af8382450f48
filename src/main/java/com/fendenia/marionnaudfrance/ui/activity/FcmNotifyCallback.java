/*
 * Listener for the push-opening report that SplashActivity sends when launched from a
 * notification. Each of its three outcomes (a completed response, an I/O failure or a library
 * error) is only written to the debug log under the "push" tag, so the result never changes the
 * app's flow.
 */
package com.fendenia.marionnaudfrance.ui.activity;

import android.util.Log;

import com.neolane.android.v1.NeolaneAsyncRunner;
import com.neolane.android.v1.NeolaneException;

import java.io.IOException;

public final class FcmNotifyCallback implements NeolaneAsyncRunner.RequestListener {

    /**
     * Package-private, so only classes in this package can create one; SplashActivity creates one
     * per reported opening.
     */
    FcmNotifyCallback() {}

    @Override
    public void onComplete(String response, Object token) {
        Log.d("push", "FCMInstanceNotifyOpening : onComplete " + response + " - " + token);
    }

    @Override
    public void onIOException(IOException exception, Object token) {
        Log.d("push", "FCMInstanceNotifyOpening : onIOException " + exception + " - " + token);
    }

    @Override
    public void onNeolaneException(NeolaneException responseKO, Object token) {
        Log.d("push", "FCMInstanceNotifyOpening : onNeolaneException " + responseKO + " - " + token);
    }
}
