/*
 * Drives registration, login, customer profile, loyalty and address requests for a form screen,
 * using the API and progress helpers inherited from ContextPresenter. Each public method shows
 * progress and starts a request, and its completion path dismisses progress before reporting to
 * one of three nullable listener fields: resultCallback for profile, loyalty and account outcomes,
 * addressChangeCallback for address edits tagged with a ChangeType, and loginCallback, which
 * RegistrationCallback calls. A result that arrives while no listener is set is dropped after
 * progress is hidden. Several methods drop null values from parameter maps before sending, while
 * others pass the map on by cast alone.
 */
package com.fendenia.marionnaudfrance.form

import android.app.Activity
import android.content.Context
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.gartetra.consumeraswatson.model.Address
import com.gartetra.consumeraswatson.model.Loyalty
import com.gartetra.consumeraswatson.model.Token
import app.network.ApiController
import app.presenter.ContextPresenter
import app.util.AnalyticsTracker
import app.util.ErrorMessages
import com.fendenia.marionnaudfrance.utils.AnalyticsEvent
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegistrationFormController(context: Context) : ContextPresenter<Any>(context) {

    /**
     * Tells the address listener which kind of edit finished; both update methods report UPDATED
     * and both add methods report ADDED.
     */
    enum class ChangeType {
        DELETED,
        UPDATED,
        ADDED
    }

    var resultCallback: ResultCallback? = null
    var addressChangeCallback: AddressChangeCallback? = null
    /**
     * Set by the host; this class's own methods never call it, only RegistrationCallback does.
     */
    var loginCallback: LoginCallback? = null

    // Lets RegistrationCallback reach the protected presenter members
    internal val serviceController: ApiController
        get() = api

    /**
     * Exposes the presenter's context for the analytics calls made in RegistrationCallback.
     */
    internal val presenterContext: Context
        get() = context

    /**
     * Expects "email" and "pwd" entries holding Strings; a missing key or a non-String value makes
     * the cast throw before progress is shown.
     */
    fun loginWithParams(activity: Activity, params: HashMap<String, Any?>) {
        val email = params["email"] as String
        val password = params["pwd"] as String
        showProgressDialog(false)
        // An anonymous token is fetched first; on any token response, successful or not, the
        // registration post starts and RegistrationCallback takes over progress and the outcome.
        api.requestAnonymousToken(object : Callback<Token> {
            override fun onResponse(call: Call<Token>, response: Response<Token>) {
                // The copied map drops null entries, so {email=a, pwd=b, phone=null} is sent as
                // {email=a, pwd=b}; email and password are also passed separately.
                api.postWithOptionalRefresh(
                    HashMap(params.filterValues { it != null } as Map<String, Any>), email, password,
                    RegistrationCallback(this@RegistrationFormController, email, password, activity)
                )
            }

            // On token failure progress is hidden and no listener is called.
            override fun onFailure(call: Call<Token>, error: Throwable) {
                dismissProgress()
            }
        })
    }

    fun loadLoyalty(params: HashMap<String, Any?>) {
        showProgressDialog(false)
        // The request is kept in the inherited call field. Both outcomes reach resultCallback: the
        // response with its success flag, or false with null on transport failure.
        this.call = api.updateLoyalty(object : Callback<Loyalty> {
            override fun onResponse(call: Call<Loyalty>, response: Response<Loyalty>) {
                dismissProgress()
                resultCallback?.onResult(response.isSuccessful(), response)
            }

            override fun onFailure(call: Call<Loyalty>, t: Throwable) {
                dismissProgress()
                resultCallback?.onResult(false, null)
            }
        }, HashMap(params.filterValues { it != null } as Map<String, Any>))
    }

    fun updateAddress(address: Address) {
        showProgress()
        api.updateAddress(address) { success, response, _ ->
            onAddressUpdated(success, response)
        }
    }

    fun updateAddressFields(address: Address, params: HashMap<String, Any?>?) {
        showProgress()
        // Writes the address id into the caller's own map, so the caller sees the "id" entry
        // afterwards; with null params nothing is added and null is passed on.
        params?.set("id", address.id)
        api.putAddress(params as HashMap<String, Any>?) { success, response, _ ->
            onAddressFieldsUpdated(success, response)
        }
    }

    private fun onAddressUpdated(success: Boolean, response: Response<*>?) {
        dismissProgress()
        addressChangeCallback?.onAddressChanged(success, response, ChangeType.UPDATED)
    }

    private fun onAddressFieldsUpdated(success: Boolean, response: Response<*>?) {
        dismissProgress()
        addressChangeCallback?.onAddressChanged(success, response, ChangeType.UPDATED)
    }

    fun updateCustomerProfile(params: HashMap<String, Any?>?) {
        showProgressDialog(false)
        // With null params no request starts; progress is dismissed and the listener is told of a
        // failure.
        if (params == null) {
            // Reports through the same handler as a finished request, so the listener gets false
            // with a null body.
            onCustomerProfileUpdated(false, null)
            return
        }
        params?.let {
            api.updateCustomer(it as HashMap<String, Any>, true) { success, response, _ ->
                onCustomerProfileUpdated(success, response)
            }
        }
    }

    private fun onCustomerProfileUpdated(success: Boolean, response: Response<*>?) {
        dismissProgress()
        // Unlike the other result paths, this one reports the response body rather than the
        // Response, so onResult receives a different shape here.
        resultCallback?.onResult(success, response?.body())
    }

    /**
     * The map is sent as given, without null filtering, since its values are non-null by type.
     */
    fun registerCustomer(params: HashMap<String, Any>) {
        showProgressDialog(false)
        // Stored in the inherited call field; the listener gets the Response with its success
        // flag, or false with null on transport failure.
        call = api.updateCustomerDetailsAndReload(params, object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                dismissProgress()
                resultCallback?.onResult(response.isSuccessful(), response)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                dismissProgress()
                resultCallback?.onResult(false, null)
            }
        })
    }

    fun addAddress(address: Address) {
        showProgress()
        api.addAddress(address) { success, response, error ->
            onAddressAdded(success, response)
        }
    }

    fun addAddressFields(params: HashMap<String, Any?>?) {
        showProgress()
        api.postAddress(params as HashMap<String, Any>?) { success, response, error ->
            onAddressFieldsAdded(success, response)
        }
    }

    private fun onAddressAdded(result: Boolean, response: Response<*>?) {
        dismissProgress()
        addressChangeCallback?.onAddressChanged(result, response, ChangeType.ADDED)
    }

    private fun onAddressFieldsAdded(result: Boolean, response: Response<*>?) {
        dismissProgress()
        addressChangeCallback?.onAddressChanged(result, response, ChangeType.ADDED)
    }

    fun loginWithEmail(activity: Activity, email: String, password: String, params: HashMap<String, Any>?) {
        showProgressDialog(false)
        // A null params map becomes an empty map, so the request always carries a map.
        api.updateProfileAndLogin(email, password, HashMap(params?.filterValues { it != null } as Map<String, Any>? ?: emptyMap())
        ) { success, response, _ ->
            onAccountLoginFinished(activity, success, response)
        }
    }

    fun signInWithEmail(activity: Activity, email: String, password: String, params: HashMap<String, Any>?) {
        showProgressDialog(false)
        api.registerCustomer(email, password, HashMap(params?.filterValues { it != null } as Map<String, Any>? ?: emptyMap())
        ) { success, response, _ ->
            onAccountSignInFinished(activity, success, response)
        }
    }

    private fun onAccountSignInFinished(activity: Activity, success: Boolean, response: Response<*>?) {
        dismissProgress()
        if (success) {
            Adjust.trackEvent(AdjustEvent(AnalyticsEvent.Registration_Loyalty.value))
            AnalyticsTracker.trackSignUp(context, null)
            resultCallback?.onResult(success, response)
        } else {
            ErrorMessages.showErrorAlert(activity, response)
        }
    }

    /**
     * Handled exactly like onAccountSignInFinished: this login path also records the loyalty
     * registration event and a sign-up. On failure an error alert is shown and resultCallback is
     * not called.
     */
    private fun onAccountLoginFinished(activity: Activity, success: Boolean, response: Response<*>?) {
        dismissProgress()
        if (success) {
            Adjust.trackEvent(AdjustEvent(AnalyticsEvent.Registration_Loyalty.value))
            AnalyticsTracker.trackSignUp(context, null)
            resultCallback?.onResult(success, response)
        } else {
            ErrorMessages.showErrorAlert(activity, response)
        }
    }

    /**
     * Reports DELETED to the address listener once the request completes, whatever its outcome.
     */
    fun deleteAddress(address: Address) {
        showProgress()
        api.deleteAddress(address) { success, response, error ->
            onAddressDeleted(success, response)
        }
    }

    private fun onAddressDeleted(result: Boolean, response: Response<*>?) {
        dismissProgress()
        addressChangeCallback?.onAddressChanged(result, response, ChangeType.DELETED)
    }

    /**
     * The response argument may be a Response, a response body, or null, depending on which method
     * reports.
     */
    interface ResultCallback {
        fun onResult(result: Boolean, response: Any?)
    }

    interface LoginCallback {
        fun onLoginResult(result: Boolean, response: Any?)
    }

    interface AddressChangeCallback {
        fun onAddressChanged(result: Boolean, response: Any?, type: ChangeType)
    }
}
