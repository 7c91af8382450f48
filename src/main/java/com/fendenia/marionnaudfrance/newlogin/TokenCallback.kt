/*
 * Handles the password token request that LoginFragment.attemptLogin sends for a new card
 * customer. A successful response stores the login and temporary password in preferences, sets the
 * fragment to WITHOUT_USER and calls submitCredentials. Errors appear as dialogs on the fragment's
 * activity.
 */
package com.fendenia.marionnaudfrance.newlogin

import app.util.DialogUtils
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.utils.AppPreferences
import com.gartetra.consumeraswatson.model.Token
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.ConnectException
import java.net.UnknownHostException

class TokenCallback(private val loginFragment: LoginFragment,
                    private val login: String,
                    private val password: String) : Callback<Token> {
    override fun onResponse(call: Call<Token>, response: Response<Token>) {
        // An unsuccessful status shows the HTTP status message and stores nothing.
        if (!response.isSuccessful) {
            DialogUtils.showThemedDialog(loginFragment.activity, loginFragment.resources.getString(R.string.error_title),
                    response.message(), R.style.AlertDialogStyle)
            return
        }
        // The response body is never read, so any successful status counts as success.
        loginFragment.loginMode = LoginFragment.LoginMode.WITHOUT_USER
        // These values must be stored before submitCredentials runs, because it reads both back
        // from preferences and does nothing if either is missing.
        loginFragment.context?.let {
            AppPreferences.setShouldShowRegAtStartup(it, login)
            AppPreferences.setTempPassword(it, password)
        }
        loginFragment.submitCredentials()
    }

    override fun onFailure(call: Call<Token>, t: Throwable) {
        if (t is ConnectException || t is UnknownHostException) {
            loginFragment.showOfflineFragment(null)
        } else {
            DialogUtils.showThemedDialog(loginFragment.activity, loginFragment.resources.getString(R.string.error_title),
                    t.message ?: "", R.style.AlertDialogStyle)
        }
    }
}
