/*
 * Handles the server reply to a registration request and, on success, logs the new user in with
 * the same email and password. A successful reply records sign-up analytics, then starts a
 * credential login through the controller's API, whose result arrives in onSignInCompleted. An
 * unsuccessful reply or a network failure dismisses the progress dialog, and only the unsuccessful
 * reply also shows an error alert. After login, an error message parsed from the response is shown
 * as a dialog, while a message-free response with a true result marks the user logged in and
 * notifies the controller's login listener.
 */
package com.fendenia.marionnaudfrance.form

import android.app.Activity
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.utils.AnalyticsEvent
import app.flags.LoginStateBus
import app.util.AnalyticsTracker
import app.util.DialogUtils
import app.util.ErrorMessages
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps the credentials so the follow-up login can reuse them; activity hosts any dialogs shown
 * afterwards.
 */
class RegistrationCallback(
    private val controller: RegistrationFormController,
    private val email: String,
    private val password: String,
    private val activity: Activity
) : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) {
            Adjust.trackEvent(AdjustEvent(AnalyticsEvent.Registration_NonLoyalty.value))
            AnalyticsTracker.trackSignUp(controller.presenterContext, null)
            // Progress stays visible during the login and is dismissed only when the login
            // finishes, in onSignInCompleted.
            controller.serviceController.loginWithCredentials(email, password) { success, responseToken, throwable ->
                onSignInCompleted(activity, success, responseToken, throwable)
            }
        } else {
            controller.dismissProgress()
            ErrorMessages.showErrorAlert(activity, response)
        }
    }

    /**
     * On transport failure no alert is shown and no listener is notified.
     */
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        controller.dismissProgress()
    }

    private fun onSignInCompleted(activity: Activity, result: Boolean, response: Response<*>?, error: Throwable?) {
        controller.dismissProgress()
        // A null response skips every branch, so after progress is dismissed nothing is shown or
        // reported, even when result is true.
        if (response != null) {
            val message = ErrorMessages.parseErrorResponse(response)
            // A parsed error message takes priority over result: even with result true, a message
            // leads to a dialog instead of the logged-in path.
            if (message != null && message.message != null) {
                val apiError = message.message
                // Server messages for a deactivated account (German, English, Italian)
                if (apiError!!.contains("Der Benutzer ist deaktiviert") || apiError.contains("User is disabled") || apiError.contains("Utente disabilitato")) {
                    val title = activity.getString(R.string.activation_instructions_title)
                    val messageActivationEmail = activity.getString(R.string.activation_instructions_message)
                    // For a deactivated account the login listener is still told true with the
                    // response, but only once the user acts on the activation dialog.
                    DialogUtils.showThemedDialogWithAction(activity, title, messageActivationEmail, { notifyLoginCallback(response) }, R.style.AlertDialogStyle)
                } else {
                    DialogUtils.showDialog(activity, activity.getString(R.string.app_name), apiError)
                }
            } else if (result) {
                AnalyticsTracker.trackLogin(controller.presenterContext)
                Adjust.trackEvent(AdjustEvent(AnalyticsEvent.Login.value))
                LoginStateBus.setLoggedIn(true)
                controller.loginCallback?.onLoginResult(true, response)
            }
        }
    }

    private fun notifyLoginCallback(response: Response<*>?) {
        controller.loginCallback?.onLoginResult(true, response)
    }
}
