/*
 * Forwards the reset request to the ApiController found for the activity, adapting the Kotlin
 * callback to a ShopApi.Callback.
 */
package com.fendenia.marionnaudfrance.service

import android.app.Activity
import app.network.api.ShopApi
import com.fendenia.marionnaudfrance.application.FendeniaApp
import retrofit2.Response

/**
 * Sends the shop's e-mail requests for the customer, such as the password reset mail.
 */
class EmailService(private val activity: Activity?) {

    /**
     * Requests the password reset mail for the address. The callback gets whether the shop
     * accepted it, the response and the error, whose message is the shop's when it sent one.
     */
    fun requestEmailReset(email: String, callback: (Boolean, Response<*>?, Throwable?) -> Unit) {
        // With no controller for the activity, the request is not sent and the callback is never
        // called.
        FendeniaApp.controllerFor(activity)?.forgotPassword(email,
                ShopApi.Callback { success, response, throwable -> callback(success, response, throwable) })
    }
}
