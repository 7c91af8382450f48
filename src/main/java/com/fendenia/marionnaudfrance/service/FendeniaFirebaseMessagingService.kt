/*
 * onNewToken stores each new push token in the default preferences and then asks the ApiController
 * to register the mobile device. The companion also lets other code trigger that registration and
 * clear the app's notifications.
 */
package com.fendenia.marionnaudfrance.service

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import android.preference.PreferenceManager
import app.base.VersionedApplication
import com.google.firebase.messaging.FirebaseMessagingService

/**
 * Keeps the push registration token and registers this device with the shop for pushes.
 */
class FendeniaFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        // apply() makes the token readable from the preferences at once, before registration
        // starts on the next line.
        PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().putString(KEY_TOKEN, token).apply()
        registerPushToken(applicationContext)
    }

    companion object {
        /** app.util.DeviceInfo reads the token under the same key. */
        private const val KEY_TOKEN = "fcm_token"

        /** Sends the stored token to the shop; without a token there is nothing to register. */
        @JvmStatic
        fun registerPushToken(context: Context) {
            // Without a controller for the context, nothing is sent.
            VersionedApplication.controllerFor(context)?.registerMobileDevice(null)
        }

        @JvmStatic
        fun clearNotifications(context: Context) {
            // Cancels every notification this app has posted.
            NotificationManagerCompat.from(context).cancelAll()
        }
    }
}
