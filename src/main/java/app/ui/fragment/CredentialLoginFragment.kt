/*
 * Shows an email and password login form and signs the user in through the app controller. The
 * form is filled from an "email_key" argument, or else from stored credentials. attemptLogin
 * checks the input locally, shows the progress bar and sends the request. Its callback records a
 * successful login in analytics, Adjust and LoginStateBus. Navigation then either waits for
 * PromotionService to call back onPromotionsLoaded or runs at once. navigateAfterLogin either
 * reopens MainTabActivity or returns RESULT_OK to the host activity, depending on the
 * ARG_RELOAD_ACTIVITY argument that newInstance sets.
 */
package app.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.application.config.ConfigKey
import com.fendenia.marionnaudfrance.application.AppHelper
import com.fendenia.marionnaudfrance.application.FendeniaApp
import com.fendenia.marionnaudfrance.newlogin.ForgotPasswordActivity
import com.fendenia.marionnaudfrance.service.PromotionService
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity
import com.fendenia.marionnaudfrance.utils.AnalyticsEvent
import com.gartetra.consumeraswatson.model.PersonalPromotion
import app.network.api.ShopApi
import app.flags.LoginStateBus
import app.util.AnalyticsTracker
import app.util.DialogUtils
import app.util.ErrorMessages
import app.util.PreferencesStore
import app.util.ScreenName
import retrofit2.Response
import java.util.regex.Pattern

class CredentialLoginFragment : ToolbarFragment(), PromotionService.BundlesCallback {

    private lateinit var emailField: EditText
    private lateinit var passwordField: EditText
    private lateinit var progress: ProgressBar
    /**
     * Created in onCreateView with this fragment as its listener. refreshBundles runs only after a
     * successful login when the AppHelper check in the callback is true.
     */
    private lateinit var personalPromotionService: PromotionService

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_credential_login, container, false)

        val mLoginWithCredentialsLayout = view.findViewById<View>(R.id.loginWithCredentials)
        val mForgotPassword = view.findViewById<View>(R.id.forgotPassword)
        progress = view.findViewById(R.id.progress)

        mLoginWithCredentialsLayout.setOnClickListener { attemptLogin() }
        val mLoginView = mLoginWithCredentialsLayout.findViewById<TextView>(R.id.buttonTitle)
        mLoginView.setText(R.string.login_title)

        mForgotPassword.setOnClickListener { openForgotPassword(activity) }

        // Read before the branch below but used only when no email argument was passed.
        val userPass = PreferencesStore.loadCredentials(activity, "YOUR_PASS_KEY")
        val emailArg = arguments?.getString("email_key")

        val titleTv = view.findViewById<TextView>(R.id.title)
        val btnShowPwd = view.findViewById<ImageView>(R.id.btnShowPwd)
        passwordField = view.findViewById(R.id.passwordField)
        emailField = view.findViewById(R.id.emailField)

        // A boolean config setting decides whether the toggle is offered; when it is GONE the
        // field stays masked.
        btnShowPwd.visibility = if (AppHelper.getBooleanSetting(context, ConfigKey.IsActiveShowLoginPwd)) View.VISIBLE else View.GONE
        // Toggles password visibility; the button's tag holds whether the password is shown
        btnShowPwd.setOnClickListener { v ->
            val isVisible = if (v.tag == null) false else v.tag as Boolean
            // A null tag means the button was never pressed, so the first tap reveals the
            // password.
            if (!isVisible) {
                passwordField.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                btnShowPwd.setImageDrawable(ContextCompat.getDrawable(v.context, R.drawable.login_psw_hide))
            } else {
                passwordField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                btnShowPwd.setImageDrawable(ContextCompat.getDrawable(v.context, R.drawable.login_psw_show))
            }
            v.tag = !isVisible
            // Keeps the cursor after the last character once the input type has changed.
            passwordField.setSelection(passwordField.length())
        }
        // With an email argument the other title is used and only the email is filled; the stored
        // username and password are not applied then.
        if (TextUtils.isEmpty(emailArg)) {
            titleTv.setText(R.string.login_with_credentials_title)

            if (userPass != null) {
                if (!TextUtils.isEmpty(userPass.getUsername())) {
                    emailField.setText(userPass.getUsername())
                }
                if (!TextUtils.isEmpty(userPass.getPassword())) {
                    passwordField.setText(userPass.getPassword())
                }
            }
        } else {
            titleTv.setText(R.string.login_with_credentials_from_card_title)
            emailField.setText(emailArg)
        }

        personalPromotionService = PromotionService(context)
        personalPromotionService.setBundlesListener(this)

        return view
    }

    override fun getAnalyticsScreen(): ScreenName {
        return ScreenName.Login
    }

    /**
     * The response is not inspected, so navigation follows whatever the promotion refresh
     * returned.
     */
    override fun onPromotionsLoaded(response: Response<MutableList<PersonalPromotion>>) {
        progress.visibility = View.GONE
        navigateAfterLogin()
    }

    private fun navigateAfterLogin() {
        try {
            // A missing argument bundle or key defaults to true, so a fragment not built by
            // newInstance opens the tab activity.
            val shouldTabActivity = arguments?.getBoolean("ARG_RELOAD_ACTIVITY", true) ?: true

            if (shouldTabActivity) {
                val intent = Intent(activity, MainTabActivity::class.java)
                // With CLEAR_TOP and SINGLE_TOP, an existing MainTabActivity is brought forward,
                // activities above it are cleared, and it receives the intent in onNewIntent
                // instead of being recreated.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(intent)
            } else if (activity != null) {
                // Returns control to whichever activity started the host for a result.
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().finish()
            }
        } catch (ex: java.lang.Exception) {
            // Failures such as starting an activity from a detached fragment are printed and
            // swallowed, so the user stays on this screen.
            ex.printStackTrace()
        }
    }

    private fun attemptLogin() {
        // Taken before the request because the error branch needs it to turn promotions off.
        val app = FendeniaApp.getAppFromContext(activity)

        val email = emailField.text.toString()
        val pass = passwordField.text.toString()

        // The email is checked first, so when both fields are invalid only the email message is
        // shown.
        if (!isValidEmail(email) || !isValidPassword(pass)) {
            val errorRes = if (!isValidEmail(email)) {
                R.string.invalid_email
            } else if (!isValidPassword(pass)) {
                R.string.invalid_password
            } else {
                return
            }
            Toast.makeText(activity, errorRes, Toast.LENGTH_LONG)
                .show()
            return
        }

        progress.visibility = View.VISIBLE

        val cm = FendeniaApp.controllerFor(activity)
        // The request is sent only when controllerFor returns a controller. The callback gets a
        // success flag, an error response and a throwable, and the throwable is not used.
        cm?.loginWithCredentials(email, pass, ShopApi.Callback { result, error, throwable ->
            progress.visibility = View.GONE

            // Success needs both a true result and a customer on the controller. A true result
            // with no customer goes on to the error branches, and with no error it ends at the
            // invalid-credentials dialog.
            val customer = cm.getCustomer()

            if (result && customer != null) {

                AnalyticsTracker.trackLogin(context)
                Adjust.trackEvent(AdjustEvent(AnalyticsEvent.Login.value))
                LoginStateBus.setLoggedIn(true)

                if (AppHelper.isShowMyFendenia(context)) {
                    // Shown again because onPromotionsLoaded hides it and navigates once the
                    // bundles arrive.
                    progress.visibility = View.VISIBLE
                    personalPromotionService.refreshBundles()
                } else {
                    navigateAfterLogin()
                }
            } else if (error != null) {
                // When the response is successful, the user is still recorded as logged in and
                // tracked, but promotions are switched off.
                if (error.isSuccessful() && app != null) {
                    LoginStateBus.setLoggedIn(true)
                    AnalyticsTracker.trackLogin(context)
                    Adjust.trackEvent(AdjustEvent(AnalyticsEvent.Login.value))

                    app.setPromotionsEnabled(false)
                }
                // Extracted before the guard below, so a null result quietly ends the callback.
                val message = ErrorMessages.extractEscapedErrorMessage(error)
                // No dialog is shown without a message, an attached activity or the app. A
                // successful response, handled in the branch above, also shows nothing.
                if (message == null || activity == null || app == null || error.isSuccessful()) {
                    return@Callback
                }
                // A deactivated account gets the activation instructions instead of the generic error
                if (message.contains("Der Benutzer ist deaktiviert") || message.contains("User is disabled")) {
                    DialogUtils.showThemedDialog(requireActivity(),
                            requireActivity().getString(R.string.activation_instructions_title),
                            requireActivity().getString(R.string.activation_instructions_message),
                            R.style.AlertDialogStyle)
                    return@Callback
                }
                // Any other non-null message gets the generic dialog, not the server's own text.
                showInvalidCredentialsError()
            } else {
                // Reached when login failed or no customer was loaded, and no error response came
                // back.
                showInvalidCredentialsError()
            }
        })
    }

    private fun showInvalidCredentialsError() {
        DialogUtils.showResourceDialog(context, R.string.error_title, R.string.invalid_credential)
    }

    companion object {

        /**
         * With reloadActivity false, a successful login finishes the host activity with RESULT_OK
         * instead of opening MainTabActivity.
         */
        fun newInstance(reloadActivity: Boolean): CredentialLoginFragment {
            val fragment = CredentialLoginFragment()

            val args = Bundle()
            args.putBoolean("ARG_RELOAD_ACTIVITY", reloadActivity)
            fragment.arguments = args

            return fragment
        }

        /**
         * Passes the username stored on the controller to the reset screen. With no controller, no
         * credentials or no username it passes an empty string, and with a null activity it does
         * nothing.
         */
        fun openForgotPassword(activity: Activity?) {
            if (activity != null) {
                val mClient = FendeniaApp.controllerFor(activity)
                var email = ""
                if (mClient != null) {
                    val credential = mClient.getCredentials()
                    if (credential != null) {
                        val username = credential.getUsername()
                        if (username != null) {
                            email = username
                        }
                    }
                }
                ForgotPasswordActivity.start(activity, email)
            }
        }

        fun isValidEmail(email: String): Boolean {
            if (TextUtils.isEmpty(email)) {
                return false
            }

            val EMAIL_PATTERN = "^[\\w.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$"

            val pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE)
            val matcher = pattern.matcher(email)
            return matcher.matches()
        }

        fun isValidPassword(password: String): Boolean {
            // The only rule is non-empty, so a password of spaces passes.
            return !TextUtils.isEmpty(password)
        }
    }
}
