/*
 * Stand-in for Firebase Cloud Messaging's service base class (the messaging SDK's dependency
 * closure is not served by any registry): no push server reaches this machine, so nothing calls
 * onNewToken here unless a test does.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    /** Called when the messaging service issues a new registration token for this device. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
