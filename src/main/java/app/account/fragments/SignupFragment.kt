/*
 * Runs the sign-up form. It loads the form definition from `getFormPath` and creates a
 * `RegistrationFormController` as the presenter. On submit, it turns the validated field map into
 * the request shape and calls `loginWithParams`. That shaping splits phone numbers, runs the
 * customer mapper, fills blank address fields, adds locality and street ids from the chosen
 * suggestions, and sets billing and shipping flags. After a successful login it either opens the
 * main tab or returns `RESULT_OK` to its caller, depending on `shouldNavigateToMain`. Subclasses
 * can change the form file, the post-login behaviour and the address handling.
 */
package app.account.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import com.fendenia.marionnaudfrance.R.id as ViewIds
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.application.AppHelper
import com.fendenia.marionnaudfrance.form.CustomerFormMapper
import com.fendenia.marionnaudfrance.form.FormLayoutFendenia
import com.fendenia.marionnaudfrance.form.RegistrationFormController
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity
import com.fendenia.marionnaudfrance.utils.AppHelpers
import com.gartetra.common.form.listener.OnFormActions
import app.util.ScreenName
import java.util.HashMap

open class SignupFragment : AbsFormFragment(), OnFormActions {

    override val formLayout get() = view?.findViewById<FormLayoutFendenia>(ViewIds.formLayoutCreateAccount)!!

    override val layoutResId: Int get() {
        return R.layout.fragment_create_account
    }

    /**
     * Subclasses override this to load a different form definition into the same layout.
     */
    open fun getFormPath(): String {
        return "forms/sign_up_form.json"
    }

    /**
     * Returning false makes a successful login finish this activity with `RESULT_OK` instead of
     * opening the main tab.
     */
    open fun shouldNavigateToMain(): Boolean {
        return true
    }

    /**
     * Ignored; only `onLoginResult` reacts in this fragment.
     */
    override fun onResult(success: Boolean, message: Any?) {
    }

    private fun navigateToMainTab(activity: Activity) {
        val intent = Intent(activity, MainTabActivity::class.java)
        // With these flags, an existing `MainTabActivity` in the task has the activities above it
        // cleared and receives this intent, instead of a new instance being created.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        activity.startActivity(intent)
    }

    /**
     * A failed login does nothing here; the user stays on the form.
     */
    override fun onLoginResult(success: Boolean, message: Any?) {
        if (success) {
            if (shouldNavigateToMain()) {
                activity?.let {
                    navigateToMainTab(it)
                }
            } else {
                activity?.let {
                    it.setResult(Activity.RESULT_OK)
                    it.finish()
                }
            }
        }
    }

    override fun onSubmitClick(params: HashMap<String, Any>?) {
        activity?.let { activity ->
            AppHelper.hideKeyboard(activity)
            // Only visible `phone_international` fields are split; each one is split into the map
            // under its own `submitKey`.
            params?.let { validatedParams ->
                formLayout.adapter.viewHolders?.filter { it.formItem?.type == "phone_international" && it.isVisible }
                    ?.forEach { AppHelpers.splitPhoneNumber(it.formItem?.submitKey, validatedParams) }
                CustomerFormMapper
                    .prepareParams(
                        activity,
                        validatedParams
                    )

                // Both ids default to empty. They are overwritten only when the chosen suggestion
                // still matches the submitted text. For example, if a locality with postcode 75001
                // and city Paris was picked but the city was later edited to Lyon, `localityId`
                // stays "".
                validatedParams["localityId"] = ""
                validatedParams["streetId"] = ""

                // Absent optional address lines are sent as empty strings.
                if (!validatedParams.containsKey("igcLine2")) {
                    validatedParams["igcLine2"] = ""
                }
                if (!validatedParams.containsKey("igcLine3")) {
                    validatedParams["igcLine3"] = ""
                }
                if (!validatedParams.containsKey("igcLine4")) {
                    validatedParams["igcLine4"] = ""
                }

                if (selectedLocality?.postalCode != null && selectedLocality?.postalCode == validatedParams["postcode"]) {
                    if (selectedLocality?.locality != null && selectedLocality?.locality == validatedParams["city"])
                        validatedParams["localityId"] = selectedLocality!!.localityId
                }

                if (selectedStreet?.streetName != null && selectedStreet?.streetName == validatedParams["streetName"]) {
                    validatedParams["streetId"] = selectedStreet!!.streetId
                }
                // `validateAddress` changes the map in place; its return value is not used.
                validateAddress(validatedParams)
                Log.d("AbsFormFragment", validatedParams.keys.toString())

                // The cast reuses the same map instance under the nullable-value type the
                // presenter takes.
                presenter?.loginWithParams(activity, validatedParams as HashMap<String, Any?>)

            }
        }
    }

    /**
     * Returns `params` unchanged when there is no billing info or no `countryIso`. If the country
     * is the default one and the postcode matches the `postcode` shipping rule regex, no flags are
     * added. Any other country, or a postcode that does not match, gets billing "1" and shipping
     * "0". On the default-country path, `postcode` must be present as a String.
     */
    open fun validateAddress(params: HashMap<String, Any>?): HashMap<String, Any>? {
        val billingInfo = AppHelper.getEuropeanBillingInfo(context) ?: return params
        if (params != null && params.containsKey("countryIso")) {
            val countryIso = params["countryIso"]
            if (billingInfo.defaultCountryId == billingInfo.countries.first { country -> country.countryCode == countryIso }.id) {
                val zipCodeValidation = params["postcode"] as String
                val zipCodeRegExp = billingInfo.shippingRules.first { rule -> rule.type == "postcode" }.regex
                if (!zipCodeValidation.matches(zipCodeRegExp.toRegex())) {
                    applyBillingShippingDefaults(params)
                }
            } else {
                applyBillingShippingDefaults(params)
            }
        }
        return params
    }

    /**
     * Overwrites any existing values for both keys.
     */
    fun applyBillingShippingDefaults(params: HashMap<String, Any>){
        params.put("billingAddress", "1")
        params.put("shippingAddress", "0")
    }

    override fun onResume() {
        super.onResume()
    }


    /**
     * The form path and the presenter are set before `super.onViewCreated` runs. Both are skipped
     * when there is no context.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        context?.let {
            formLayout
                .setFormPath(getFormPath())
            presenter = RegistrationFormController(it)
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun getAnalyticsScreen() = ScreenName.Signup

    companion object {
        @JvmStatic
        fun newInstance(): Fragment {
            return SignupFragment()
        }
    }

}
