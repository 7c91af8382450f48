/*
 * Sign-up screen built on a shared signup fragment. It loads one of two JSON form definitions and,
 * on submit, runs an optional underage confirmation before anything is sent. The factory methods
 * store the arguments, and onActivityCreated copies them into signUpCard, cardNumber and
 * finishOnSignUp, which then choose the form path, the submit branch and the navigation. In card
 * mode the fragment fills the address ids and empty igc lines itself and calls the presenter
 * directly. The password and confirmation fields are checked against each other as they change.
 */
package com.fendenia.marionnaudfrance.newlogin

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.application.config.ConfigKey
import com.fendenia.marionnaudfrance.application.AppHelper
import com.fendenia.marionnaudfrance.form.CustomerFormMapper
import com.fendenia.marionnaudfrance.form.FormLayoutFendenia
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity
import com.fendenia.marionnaudfrance.utils.AppHelpers
import com.fendenia.marionnaudfrance.utils.AppPreferences
import com.gartetra.common.form.model.FormItem
import com.gartetra.common.form.viewholder.VHFormItem
import com.gartetra.common.form.viewholder.VHFormItemTextField
import com.fendenia.marionnaudfrance.R.id as ViewIds
import app.util.DialogUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class SignUpFragment : app.account.fragments.SignupFragment() {

    /**
     * Set in onCreate only when the host activity implements OnLoginListener; while it stays null,
     * goToMainTab starts MainTabActivity instead.
     */
    private var listener: LoginFragment.OnLoginListener? = null

    /**
     * These defaults apply when the fragment has no arguments.
     */
    private var signUpCard = false
    private var cardNumber = ""
    private var finishOnSignUp = true

    // Asks for confirmation first when the entered birthday makes the user underage
    private fun checkUnderageAndProceed(map: HashMap<String, Any>?, callback: () -> Unit) {
        // When this setting is off, the callback runs at once with no date check.
        if (AppHelper.getBooleanSetting(context, ConfigKey.ShowUnderageRegistrationMessage)) {
            // A null map returns without calling the callback, so no submission happens.
            if (map == null) return
            val now = Calendar.getInstance()

            // If no "birthday" entry exists, now keeps the current time, and the comparison below
            // then uses today plus yearsToAdd.
            map.forEach {
                val birthday = "birthday"
                if (it.key == birthday) {
                    val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                    // The value must be a String in dd/MM/yyyy form; SimpleDateFormat.parse throws
                    // ParseException for text it cannot read.
                    val birtDate = dateFormat.parse(it.value as String)
                    now.time = birtDate
                }
            }

            val yearsToAdd = AppHelper.getIntSetting(context, ConfigKey.Underage)
            // Example: birthday 15/06/2010 with Underage set to 18 gives 15/06/2028, and any
            // current date before that shows the dialog.
            now.add(Calendar.YEAR, yearsToAdd)

            if (now.after(Calendar.getInstance())) {
                context?.let {
                    // The callback runs only from the dialog's action; when context is null
                    // nothing runs, because the method returns next.
                    DialogUtils.showDialogWithAction(it, getString(R.string.app_name), getString(R.string.request_card_age_message)) {
                        runUnderageCallback(callback)
                    }
                }
                return
            }
        }
        callback()
    }

    private fun runUnderageCallback(callback: () -> Unit) {
        callback()
    }

    override val layoutResId: Int get() {
        return R.layout.fragment_signup_new
    }

    /**
     * The view is looked up on each access, and the !! throws if the fragment's view does not
     * exist yet.
     */
    override val formLayout get() = view?.findViewById<FormLayoutFendenia>(ViewIds.formLayout)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity is LoginFragment.OnLoginListener) {
            this.listener = activity as LoginFragment.OnLoginListener
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.let {
            this.signUpCard = it.getBoolean(ARG_SIGNUP_CARD)
            it.getString(ARG_SIGNUP_EMAIL)
            it.getString(ARG_SIGNUP_PASSWORD)
            // Defaults to true when the key is absent.
            this.finishOnSignUp = it.getBoolean(ARG_SIGNUP_FINISH, true)
            it.getString(ARG_SIGNUP_CARD_NUMBER)?.let {
                cardNumber = it
            }
        }
    }

    override fun getFormPath(): String {
        return if (signUpCard) {
            "forms/sign_up_form_card_new.json"
        } else {
            "forms/sign_up_form_new.json"
        }
    }

    override fun shouldNavigateToMain(): Boolean {
        return this.finishOnSignUp
    }

    /**
     * On success in card mode the startup registration preference is cleared by passing null, and
     * then navigation follows; failure only shows a toast.
     */
    override fun onResult(success: Boolean, result: Any?) {
        super.onResult(success, result)
        if (success) {
            if (signUpCard) {
                context?.let {
                    AppPreferences.setShouldShowRegAtStartup(it, null)
                }
            }
            goToMainTab()
        } else {
            Toast.makeText(activity, R.string.error_message, Toast.LENGTH_LONG).show()
        }
    }

    private fun goToMainTab() {
        listener?.let {
            it.onLoginSuccess()
        } ?: run {
            val intent = Intent(activity, MainTabActivity::class.java)
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainTabActivity and removes the
            // activities above it, rather than stacking a new instance.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
        }
    }

    override fun onSubmitClick(params: HashMap<String, Any>?) {
        // The whole submission sits inside the callback, so nothing is sent until the underage
        // check lets it through.
        checkUnderageAndProceed(params) {
                this.view?.findViewById<FormLayoutFendenia>(ViewIds.formLayout)!!
                    .let { holder ->
                holder.adapter.viewHolders?.let {
                    // Every view holder is cast to VHFormItem. The submitKey of each visible
                    // "phone_international" item is passed to splitPhoneNumber, which works on
                    // params before they are sent.
                    it.filter { (it as VHFormItem<*, *>).formItem?.type == "phone_international" }
                        .filter { (it as VHFormItem<*, *>).isVisible }
                        .map { (it as VHFormItem<*, *>).formItem?.submitKey }
                }
            }?.forEach { AppHelpers.splitPhoneNumber(it, params) }

            if (!signUpCard) {
                // Without a card, submission goes to the base class unchanged.
                super.onSubmitClick(params)
            } else {
                this.activity?.let { act ->
                    if (params == null) {
                        return@let
                    }
                    // Both calls act on params before the ids and igc lines below are set.
                    CustomerFormMapper.prepareParams(act, params)
                    this.validateAddress(params)
                    // Both ids start empty and are filled only on an exact match. A selected
                    // locality of 75001 and Paris with a typed postcode of 75002 leaves localityId
                    // as "".
                    params["localityId"] = ""
                    params["streetId"] = ""

                    // Missing igc lines are sent as empty strings so that each key is present.
                    if (!params.containsKey("igcLine2")) {
                        params["igcLine2"] = ""
                    }

                    if (!params.containsKey("igcLine3")) {
                        params["igcLine3"] = ""
                    }

                    if (!params.containsKey("igcLine4")) {
                        params["igcLine4"] = ""
                    }

                    if (this.selectedLocality?.postalCode?.equals(params["postcode"]) == true && this.selectedLocality?.locality?.equals(params["city"]) == true) {
                        params["localityId"] = this.selectedLocality!!.localityId
                    }

                    if (this.selectedStreet?.streetName?.equals(params["streetName"]) == true) {
                        params["streetId"] = this.selectedStreet!!.streetId
                    }

                    val email = params["email"] as? String
                    val password = params["pwd"] as? String
                    // Without both an email and a password, no card request is sent.
                    if (email == null || password == null) {
                        return@let
                    }
                    params["associateCard"] = "yes"
                    params["cardNumber"] = this.cardNumber
                    this.activity?.let {
                        // IsRegInPOST chooses between signInWithEmail and loginWithEmail, and both
                        // receive the same params.
                        if (AppHelper.getBooleanSetting(context, ConfigKey.IsRegInPOST)) {
                            presenter?.signInWithEmail(it, email, password, params)
                        } else {
                            presenter?.loginWithEmail(it, email, password, params)
                        }
                    }
                }
            }
        }
    }

    override fun <T> onValueChanged(item: VHFormItem<*, *>?, formItem: FormItem?, value: T?, submitKey: Boolean) {
        super.onValueChanged(item, formItem, value, submitKey)
        // Runs on any change to password, and on a change to confirm_password only when submitKey
        // is true.
        if ((formItem?.id.equals("confirm_password") && submitKey) || formItem?.id.equals("password")) {
            val password = formLayout.getViewHolderFromId("password") as VHFormItemTextField?
            val confirmPassword = formLayout.getViewHolderFromId("confirm_password") as VHFormItemTextField?

            val pwd = password?.editText?.text.toString()
            val pwdConfirm = confirmPassword?.editText?.text.toString()
            // The error shows only when both fields are non-empty and differ; otherwise it is
            // cleared.
            confirmPassword?.setError(if (pwd != pwdConfirm && !TextUtils.isEmpty(password?.editText?.text.toString()) && !TextUtils.isEmpty(confirmPassword?.editText?.text.toString())) resources.getString(R.string.invalid_password) else null)
        }
    }

    companion object {
        private const val ARG_SIGNUP_CARD = "ARG_SIGNUP_CARD"
        private const val ARG_SIGNUP_EMAIL = "ARG_SIGNUP_EMAIL"
        private const val ARG_SIGNUP_PASSWORD = "ARG_SIGNUP_PASSWORD"
        private const val ARG_SIGNUP_CARD_NUMBER = "ARG_SIGNUP_CARD_NUMBER"
        private const val ARG_SIGNUP_FINISH = "ARG_SIGNUP_FINISH"

        /**
         * Non-card sign-up with empty email, password and card number.
         */
        fun newInstance(finishOnSignUp: Boolean): SignUpFragment {
            return newInstanceWithArgs(false, "", "", "", finishOnSignUp)
        }

        /**
         * Every value is stored under its own key and read back in onActivityCreated.
         */
        fun newInstanceWithArgs(signUpCard: Boolean, email: String = "", password: String = "", cardNumber: String = "", finishOnSignUp: Boolean = true): SignUpFragment {
            val fragment = SignUpFragment()
            val args = Bundle().apply {
                putBoolean(ARG_SIGNUP_CARD, signUpCard)
                putString(ARG_SIGNUP_EMAIL, email)
                putString(ARG_SIGNUP_PASSWORD, password)
                putString(ARG_SIGNUP_CARD_NUMBER, cardNumber)
                putBoolean(ARG_SIGNUP_FINISH, finishOnSignUp)
            }
            fragment.arguments = args

            return fragment
        }
    }

}
