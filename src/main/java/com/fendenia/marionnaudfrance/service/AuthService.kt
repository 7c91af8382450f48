/*
 * Each method looks up the ApiController for the held activity and passes the request on. The
 * callback lambda is wrapped in a ShopApi.Callback so the controller can call it.
 */
package com.fendenia.marionnaudfrance.service

import android.app.Activity
import app.network.api.ShopApi
import com.fendenia.marionnaudfrance.application.FendeniaApp
import com.gartetra.consumeraswatson.model.TemporaryLogin
import retrofit2.Callback
import retrofit2.Response

/**
 * Signs the customer in through the app's ApiController: with email and password, or with a
 * loyalty card and its zip code (temporary login).
 */
class AuthService(private val activity: Activity?) {

    /**
     * Password login; on success the credentials are stored and the customer profile is loaded.
     * The callback gets whether the login succeeded, the last response and any failure.
     */
    fun login(username: String, password: String, callback: (Boolean, Response<*>?, Throwable?) -> Unit) {
        // If no controller is found for the activity (the activity may itself be null), the ?.
        // call skips the request and the callback is never called.
        FendeniaApp.controllerFor(activity)?.loginWithCredentials(username, password,
                ShopApi.Callback { success, response, throwable -> callback(success, response, throwable) })
    }

    /**
     * Asks the shop for a temporary login for the card; a customer unknown to the shop is created
     * from the CRM, and the answer then says it is new.
     */
    fun requestTemporaryLogin(cardNumber: String, zipCode: String, callback: Callback<TemporaryLogin>) {
        // As with login, without a controller nothing is sent and the callback never fires.
        FendeniaApp.controllerFor(activity)?.requestTemporaryLogin(cardNumber, zipCode, true, callback)
    }
}
