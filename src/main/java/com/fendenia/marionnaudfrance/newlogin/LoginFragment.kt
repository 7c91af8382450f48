/*
 * Drives a login screen that works out from the typed text whether to sign in with an email and
 * password or with a card number plus a second value, and adapts the credential field, button
 * label and hints to match. Text watchers on the login field set loginMode. onLoginButtonClick
 * then acts on that mode: email mode calls loginWithCredentials, and card mode calls attemptLogin.
 * attemptLogin asks AuthService for a temporary login, then either switches the screen to a
 * password step or, through TokenCallback, hands stored credentials to the host via
 * submitCredentials. A camera barcode scanner can fill the login field; the scanning and
 * scannerVisible flags and the camera permission control it. Results reach the host activity
 * through OnLoginListener when the host implements it; otherwise a successful login brings
 * MainTabActivity to the front.
 */
package com.fendenia.marionnaudfrance.newlogin

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.google.zxing.Result
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.application.config.ConfigKey
import com.fendenia.marionnaudfrance.application.AppHelper
import com.fendenia.marionnaudfrance.application.FendeniaApp
import com.fendenia.marionnaudfrance.service.AuthService
import com.fendenia.marionnaudfrance.service.FendeniaFirebaseMessagingService
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity
import com.fendenia.marionnaudfrance.ui.widget.BoldTextView
import com.fendenia.marionnaudfrance.ui.widget.ConnectionErrorDialogFragment
import com.fendenia.marionnaudfrance.ui.widget.NormalEditText
import com.fendenia.marionnaudfrance.ui.widget.NormalTextView
import com.fendenia.marionnaudfrance.utils.AnalyticsEvent
import com.fendenia.marionnaudfrance.utils.AppHelpers
import com.fendenia.marionnaudfrance.utils.AppPreferences
import com.fendenia.marionnaudfrance.utils.SimpleTextWatcher
import com.fendenia.marionnaudfrance.utils.ViewAnimationHelper
import com.fendenia.marionnaudfrance.utils.TextViewExtensionsKt.setFont
import com.fendenia.marionnaudfrance.utils.TextViewExtensionsKt.setHtmlText
import com.gartetra.consumeraswatson.model.TemporaryLogin
import app.flags.LoginStateBus
import com.fendenia.marionnaudfrance.R.id as ResIds
import app.ui.fragment.ToolbarFragment
import app.util.AnalyticsTracker
import app.util.AnimationHelper
import app.util.AppUtils
import app.util.DialogUtils
import app.util.ErrorMessages
import app.util.ScreenName
import me.dm7.barcodescanner.zxing.ZXingScannerView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.UnknownHostException
import java.util.Locale

/**
 * Implements ZXingScannerView.ResultHandler so the scanner view can deliver decoded codes to
 * handleResult.
 */
class LoginFragment : ToolbarFragment(), ZXingScannerView.ResultHandler {
    /**
     * Read from ARG_INFO_VISIBLE in onCreate; when true, updateTabBarVisibility shows the
     * MainTabActivity badge.
     */
    private var infoVisible = false
    /**
     * Read from ARG_FINISH, defaulting to true, and only passed on to SignUpFragment when help is
     * opened.
     */
    private var finishOnSuccess = true

    /**
     * Dialog instance that showOfflineFragment reuses, so repeated network errors do not stack
     * dialogs; it is dropped once it is no longer found under its tag.
     */
    var offlineFragment: ConnectionErrorDialogFragment? = null

    /**
     * Current reading of the input. It is null while the login text matches neither the email
     * check nor the card regex, and then the login button does nothing. Internal so TokenCallback
     * can set it.
     */
    internal var loginMode: LoginMode? = null
    /**
     * Set only for an existing customer in attemptLogin; showTempUserLogin writes its login into
     * the login field.
     */
    var temporaryLogin: TemporaryLogin? = null
    /**
     * Non-null only when the host activity implements OnLoginListener; when it is null,
     * proceedAfterLogin starts MainTabActivity instead.
     */
    private var listener: OnLoginListener? = null

    override fun getAnalyticsScreen(): ScreenName
        = ScreenName.Login

    /**
     * Host callbacks. onLoginSuccess is called after a password login or a successful sign-up
     * result. onCredentialsSubmitted is called from submitCredentials with the stored login, the
     * stored temporary password and, as the third argument, the current login field text.
     */
    interface OnLoginListener {
        fun onLoginSuccess()
        fun onLoginCancelled()
        fun onCredentialsSubmitted(login: String, temporaryPassword: String, fullPassword: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity is OnLoginListener) {
            listener = activity as OnLoginListener
        }
        arguments?.let {
            infoVisible = it.getBoolean(ARG_INFO_VISIBLE, false)
            finishOnSuccess = it.getBoolean(ARG_FINISH, true)
        }
        // Called here and again in onResume, so the badge is turned on whenever infoVisible is set
        // and the host is MainTabActivity.
        updateTabBarVisibility()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onDestroyView() {
        // Hides the badge that updateTabBarVisibility may have shown, so it does not outlive the
        // login view.
        if (activity is MainTabActivity) {
            (activity as MainTabActivity).setBadgeVisible(false)
        }
        super.onDestroyView()
    }

    /**
     * Shared by the fade-in in showOfflineBanner and the fade-out in onInputChanged. While either
     * animation runs, the other is skipped, so the credential row never runs two animations at
     * once.
     */
    private var animating = false

    /**
     * onInputChanged sets WITH_EMAIL and WITH_CARD, showTempUserLogin sets WITH_TEMP_USER, and
     * TokenCallback sets WITHOUT_USER after a token request succeeds; onLoginButtonClick acts only
     * on the first three.
     */
    enum class LoginMode {
        WITH_EMAIL,
        WITH_CARD,
        WITH_TEMP_USER,
        WITHOUT_USER
    }

    /* scan code */
    private var scanning = false
    /**
     * scanning means startBarcodeScanner has started the camera, and scannerVisible means the
     * scanner container is shown. handleResult clears both, while the close button and a tap on
     * the login field clear only scannerVisible.
     */
    private var scannerVisible = false
    /**
     * Writing the decoded text into the login field fires its text watcher, so a scanned value
     * goes through the same trimming and mode detection as typed input. A null result leaves the
     * field empty.
     */
    override fun handleResult(rawResult: Result?) {
        requireView().findViewById<NormalEditText>(ResIds.txtLogin).setText(rawResult?.text)
        requireView().findViewById<ZXingScannerView>(ResIds.barcodeScanner).stopCamera()
        val view = requireView().findViewById<View>(ResIds.barcodeScannerContainer)
        ViewAnimationHelper.hideView(view)
        scanning = false
        scannerVisible = false
    }

    /**
     * Only REQUEST_CODE is handled. If the camera permission was granted, the scanner starts at
     * once; a denied request, or a cancelled one with empty results, does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_CODE -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startBarcodeScanner()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        updateTabBarVisibility()

        // When session already holds a customer, a MainTabActivity host is told to show its
        // account tab.
        if (session?.getCustomer() != null) {
            if (activity is MainTabActivity) {
                (activity as MainTabActivity).showAccountTab()
            }
        }
    }

    override fun onPause() {
        // Releases the camera each time the fragment pauses, whether or not the scanner is open;
        // the scanning flags are not touched here.
        requireView().findViewById<ZXingScannerView>(ResIds.barcodeScanner).stopCamera()
        super.onPause()
    }

    /**
     * Dims the barcode icon to half opacity and makes it unclickable. onTextChanged calls this
     * whenever the login field holds text, and calls enableClearButton when the field is empty.
     */
    fun disableClearButton() {
        requireView().findViewById<ImageView>(ResIds.imgBarcode).setAlpha(0.5f)
        requireView().findViewById<ImageView>(ResIds.imgBarcode).setClickable(false)
    }
    fun enableClearButton() {
        requireView().findViewById<ImageView>(ResIds.imgBarcode).setAlpha(1f)
        requireView().findViewById<ImageView>(ResIds.imgBarcode).setClickable(true)
    }
    /**
     * Same dimming for the login button, which enableLoginButton reverses. The text watchers and
     * onInputChanged call both as the input becomes valid or invalid.
     */
    fun disableLoginButton() {
        requireView().findViewById<Button>(ResIds.btnLogin).setAlpha(0.5f)
        requireView().findViewById<Button>(ResIds.btnLogin).setClickable(false)
    }
    fun enableLoginButton() {
        requireView().findViewById<Button>(ResIds.btnLogin).setAlpha(1f)
        requireView().findViewById<Button>(ResIds.btnLogin).setClickable(true)
    }

    fun hideProgress() {
        // Looks the bar up through the nullable view, so a call from a network callback after the
        // view is gone does nothing instead of throwing.
        val progressBar = view?.findViewById<ProgressBar>(ResIds.progressBar)
        if (progressBar != null) {
            progressBar.visibility = View.GONE
        }
    }
    private fun showProgress() {
        val progressBar = view?.findViewById<ProgressBar>(ResIds.progressBar)
        if (progressBar != null) {
            progressBar.visibility = View.VISIBLE
        }
    }

    /**
     * Wires every control once the layout exists. All later lookups use requireView, so these
     * handlers expect the view to still be attached when they run.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (activity is MainTabActivity) {
            activity?.title = getString(R.string.login_title).uppercase(Locale.getDefault())
        }
        setHtmlText(
                requireView().findViewById<View>(ResIds.txtSubtitle) as TextView,
                resources.getString(R.string.new_login_subtitle))
        // The show-password icon appears only when the IsActiveShowLoginPwd setting is on.
        requireView().findViewById<ImageView>(ResIds.imgShowPassword)
                .visibility = if (AppHelper.getBooleanSetting(context, ConfigKey.IsActiveShowLoginPwd)) View.VISIBLE else View.GONE
        requireView().findViewById<ImageView>(ResIds.imgShowPassword).setOnClickListener { onPasswordToggleClick(it) }
        // A tag of true makes togglePasswordVisibility mask the credential; onPasswordToggleClick
        // flips the tag before each toggle.
        requireView().findViewById<ImageView>(ResIds.imgShowPassword).tag = true
        requireView().findViewById<NormalEditText>(ResIds.txtLogin).addTextChangedListener(object : SimpleTextWatcher() {
            // Runs before each change to the login field and sees loginMode as it was before this
            // change, since onInputChanged updates it only in onTextChanged. Card mode gets a
            // numeric credential keyboard; any other mode gets a password field whose masking is
            // reapplied from the icon tag. The font is set again after the inputType change.
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                super.beforeTextChanged(s, start, count, after)
                if (loginMode === LoginMode.WITH_CARD) requireView().findViewById<NormalEditText>(ResIds.txtCredential).inputType = InputType.TYPE_CLASS_NUMBER or
                        InputType.TYPE_NUMBER_FLAG_SIGNED else {
                    requireView().findViewById<NormalEditText>(ResIds.txtCredential).inputType = InputType.TYPE_CLASS_TEXT or
                            InputType.TYPE_TEXT_VARIATION_PASSWORD
                    togglePasswordVisibility()
                }
                setFont(requireView().findViewById<View>(ResIds.txtCredential) as TextView, "fonts/Futura-Boo.otf")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    if (it.startsWith(" ") || it.endsWith(" ")) {
                        requireView().findViewById<NormalEditText>(ResIds.txtLogin).setText(it.trim())
                        requireView().findViewById<NormalEditText>(ResIds.txtLogin).setSelection(it.trim().length)
                    } else {
                        if (it.isEmpty()) {
                            enableClearButton()
                        } else {
                            disableClearButton()
                        }
                        // Skipped in WITH_TEMP_USER so that when showTempUserLogin writes the
                        // returned login into the field, mode detection does not run again and
                        // replace the password step.
                        if (loginMode !== LoginMode.WITH_TEMP_USER)  {
                            onInputChanged(s)
                        }
                    }
                }
            }
        })
        requireView().findViewById<NormalEditText>(ResIds.txtCredential).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // In email mode any credential edit enables the button. In card mode the whole
                // text must match the ZipCodeRegex config value: with a five-digit pattern, "7500"
                // keeps the button disabled and "75001" enables it. Card mode relies on this
                // watcher alone, because onInputChanged does not enable the button for cards.
                // Other modes leave the button as it is.
                when (loginMode) {
                    LoginMode.WITH_EMAIL -> enableLoginButton()
                    LoginMode.WITH_CARD -> {
                        val regex = FendeniaApp.getAppConfig<Any?>(activity, ConfigKey.ZipCodeRegex) as String
                        if (requireView().findViewById<NormalEditText>(ResIds.txtCredential).text.toString().matches(regex.toRegex())) {
                            enableLoginButton()
                        } else {
                            disableLoginButton()
                        }
                    }
                    else -> {
                    }
                }
            }
        })
        requireView().findViewById<ImageView>(ResIds.imgBarcode).setOnClickListener {
            onBarcodeOpenClick(it)
        }
        requireView().findViewById<TextView>(ResIds.txtCloseScanner).setOnClickListener {
            onBarcodeCloseClick(it)
        }
        requireView().findViewById<NormalTextView>(ResIds.txtForgotPassword).setOnClickListener {
            onForgotPasswordClick(it)
        }
        requireView().findViewById<Button>(ResIds.btnLogin).setOnClickListener {
            onLoginButtonClick(it)
        }
        requireView().findViewById<Button>(ResIds.btnHelp).setOnClickListener {
            onHelpClick(it)
        }

        requireView().findViewById<ZXingScannerView>(ResIds.barcodeScanner).setAutoFocus(true)
        // Tapping the login field closes an open scanner through onScanContainerClick.
        requireView().findViewById<NormalEditText>(ResIds.txtLogin).setOnClickListener {
            onScanContainerClick(it)
        }
    }

    /**
     * Hides the scanner container and clears scannerVisible; scanning is left as it is.
     */
    private fun onScanContainerClick(view: View) {
        if (scannerVisible) {
            val view = requireView().findViewById<View>(ResIds.barcodeScannerContainer)
            ViewAnimationHelper.hideView(view)
            scannerVisible = false
        }
    }

    /**
     * Applies the masking state held in the icon tag without changing the tag. A false or missing
     * tag shows plain text with the hide icon; a true tag masks the text with the show icon.
     * Returns the tag value it read.
     */
    private fun togglePasswordVisibility(): Boolean {
        val visible = requireView().findViewById<ImageView>(ResIds.imgShowPassword).tag as Boolean? ?: false
        if (!visible) {
            requireView().findViewById<NormalEditText>(ResIds.txtCredential).inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            requireView().findViewById<ImageView>(ResIds.imgShowPassword).setImageDrawable(ContextCompat.getDrawable(requireView().findViewById<ImageView>(ResIds.imgShowPassword).context, R.drawable.login_psw_hide))
        } else {
            requireView().findViewById<NormalEditText>(ResIds.txtCredential).inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or
                    InputType.TYPE_CLASS_TEXT
            requireView().findViewById<ImageView>(ResIds.imgShowPassword).setImageDrawable(ContextCompat.getDrawable(requireView().findViewById<ImageView>(ResIds.imgShowPassword).context, R.drawable.login_psw_show))
        }
        return visible
    }

    /**
     * Checks the camera permission again and requests it if missing; onRequestPermissionsResult
     * then calls back here. With permission, the camera starts only once the container's show
     * animation completes, and both flags are set at that point.
     */
    private fun startBarcodeScanner() {
        activity?.let {
            if (ContextCompat.checkSelfPermission(it, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                    arrayOf(Manifest.permission.CAMERA),
                    REQUEST_CODE
                )
            } else {
                val view = requireView().findViewById<View>(ResIds.barcodeScannerContainer)
                ViewAnimationHelper.showView(view) {
                    requireView().findViewById<ZXingScannerView>(ResIds.barcodeScanner).setResultHandler(this@LoginFragment)
                    requireView().findViewById<ZXingScannerView>(ResIds.barcodeScanner).startCamera()
                    scanning = true
                    scannerVisible = true
                }
            }
        }

    }

    /**
     * Decides the mode from the login text. A valid email gives WITH_EMAIL, with the password hint
     * and the forgot-password link, and enables the button at once. A full match of the
     * CardNumberRegex setting gives WITH_CARD, with the zip hint and the next label, and leaves
     * the button to the credential watcher. Both cases reveal the credential row through
     * showOfflineBanner.
     */
    private fun onInputChanged(s: CharSequence?) {
        if (AppHelpers.isValidEmail(s.toString())) {
            requireView().findViewById<Button>(ResIds.btnLogin).setText(resources.getString(R.string.new_login_login))
            requireView().findViewById<NormalEditText>(ResIds.txtCredential).hint = resources.getString(R.string.new_login_password_hint)
            requireView().findViewById<NormalTextView>(ResIds.txtForgotPassword).visibility = View.VISIBLE
            showOfflineBanner()
            loginMode = LoginMode.WITH_EMAIL
            enableLoginButton()
        } else {
            val regex =    AppHelper.getStringSetting(context, ConfigKey.CardNumberRegex)
            if (s.toString().matches(regex.toRegex())) {
                requireView().findViewById<Button>(ResIds.btnLogin).setText(resources.getString(R.string.new_login_next))
                requireView().findViewById<NormalEditText>(ResIds.txtCredential).hint = resources.getString(R.string.new_login_zip_code_hint)
                requireView().findViewById<NormalTextView>(ResIds.txtForgotPassword).visibility = View.GONE
                showOfflineBanner()
                loginMode = LoginMode.WITH_CARD
            } else {
                disableLoginButton()
                if (requireView().findViewById<RelativeLayout>(ResIds.layoutCredential).visibility == View.VISIBLE && !animating) {
                    animating = true
                    AnimationHelper.fadeOutWithListener(requireView().findViewById<View>(ResIds.layoutCredential),
                            resources.getInteger(android.R.integer.config_longAnimTime), object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {}
                        override fun onAnimationEnd(animation: Animation) {
                            // The row is set to GONE only at the end of the fade, so
                            // showOfflineBanner, which checks for GONE, can fade it in again next
                            // time.
                            requireView().findViewById<RelativeLayout>(ResIds.layoutCredential).visibility = View.GONE
                            animating = false
                        }

                        override fun onAnimationRepeat(animation: Animation) {}
                    })
                }
                loginMode = null
            }
        }
    }

    /**
     * Flips the tag first so togglePasswordVisibility applies the new state. The cursor then moves
     * to the end of the text, and applyFont runs again after the inputType change.
     */
    private fun onPasswordToggleClick(view: View) {
        val passVisible = requireView().findViewById<ImageView>(ResIds.imgShowPassword).tag as Boolean
        requireView().findViewById<ImageView>(ResIds.imgShowPassword).tag = !passVisible
        togglePasswordVisibility()
        requireView().findViewById<NormalEditText>(ResIds.txtCredential).setSelection(requireView().findViewById<NormalEditText>(ResIds.txtCredential).length())
        requireView().findViewById<NormalEditText>(ResIds.txtCredential).applyFont()
    }

    /**
     * Opens the scanner from the barcode icon. Without camera permission it only requests it, and
     * a grant then opens the scanner through startBarcodeScanner. With permission and the scanner
     * hidden, it hides the keyboard and shows the container; if the camera is not already running,
     * startBarcodeScanner is called from the animation callback.
     */
    private fun onBarcodeOpenClick(view: View) {
        if (ContextCompat.checkSelfPermission(view.context, Manifest.permission.CAMERA) !=
            PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                arrayOf(Manifest.permission.CAMERA),
                REQUEST_CODE
            )
        } else {
            if (!scannerVisible) {
                AppUtils.hideKeyboard(activity)
                val view = requireView().findViewById<View>(ResIds.barcodeScannerContainer)
                ViewAnimationHelper.showView(view) {
                    if (!scanning) {
                        startBarcodeScanner()
                    }
                    scannerVisible = true
                }
            }
        }
    }

    /**
     * Hides the container and clears scannerVisible; scanning is left set.
     */
    private fun onBarcodeCloseClick(view: View) {
        val view = requireView().findViewById<View>(ResIds.barcodeScannerContainer)
        ViewAnimationHelper.hideView(view)
        scannerVisible = false
    }

    /**
     * Passes the current login text to ForgotPasswordActivity, or an empty string when the text is
     * null.
     */
    private fun onForgotPasswordClick(view: View) {
        activity?.let {
            ForgotPasswordActivity.start(it, requireView().findViewById<NormalEditText>(ResIds.txtLogin).text?.toString() ?: "")
        }
    }

    /**
     * Acts on loginMode. Email mode needs a non-empty password before calling
     * loginWithCredentials, card mode goes to attemptLogin, and temp-user mode logs in with the
     * login stored in preferences. A null mode or WITHOUT_USER does nothing.
     */
    private fun onLoginButtonClick(view: View) {
        AppUtils.hideKeyboard(activity)
        when (loginMode) {
            LoginMode.WITH_EMAIL -> {
                if (requireView().findViewById<NormalEditText>(ResIds.txtCredential).getText()
                        .toString().length > 0) {
                    requireView().findViewById<NormalEditText>(ResIds.txtCredential).setError(null)
                    loginWithCredentials(requireView().findViewById<NormalEditText>(ResIds.txtLogin).getText().toString(),
                            requireView().findViewById<NormalEditText>(ResIds.txtCredential).getText().toString())
                } else {
                    requireView().findViewById<NormalEditText>(ResIds.txtCredential).setError(resources.getString(R.string.form_invalidPasswordMessage))
                    requireView().findViewById<NormalEditText>(ResIds.txtCredential).requestFocus()
                }
            }
            LoginMode.WITH_CARD -> attemptLogin()
            LoginMode.WITH_TEMP_USER -> {
                // Uses the stored temporary password when present, otherwise the typed credential;
                // if no login was stored, the click does nothing.
                val regCustomer = AppPreferences.getShouldShowRegAtStartup(view.context)
                val tempPassword = AppPreferences.getTempPassword(view.context) ?:
                        requireView().findViewById<NormalEditText>(ResIds.txtCredential).getText().toString()
                regCustomer?.let {
                    loginWithCredentials(it, tempPassword)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Opens SignUpFragment inside DetailActivity for a result; onActivityResult treats RESULT_OK
     * under RC_SIGN_UP_HELP as a login success.
     */
    private fun onHelpClick(view: View) {
        val intent = Intent(activity, DetailActivity::class.java)
        val fragment = SignUpFragment.newInstance(finishOnSuccess)
        DetailActivity.putFragmentExtras(fragment, intent)
        startActivityForResult(intent, RC_SIGN_UP_HELP)
    }

    /**
     * Card login. If preferences already hold a login equal to the typed card text, no request is
     * made and submitCredentials hands the stored values to the host. Otherwise the card and
     * credential are sent to requestTemporaryLogin.
     */
    private  fun attemptLogin() {
        context?.let {
            val prefCard = AppPreferences.getShouldShowRegAtStartup(it)
            if (prefCard != null && prefCard == requireView().findViewById<NormalEditText>(ResIds.txtLogin).text.toString()) {
                val card = requireView().findViewById<NormalEditText>(ResIds.txtLogin).text.toString()
                submitCredentials()
                return
            }
        }
        showProgress()
        val authService = AuthService(activity)
        authService.requestTemporaryLogin(
            requireView().findViewById<NormalEditText>(ResIds.txtLogin).text.toString(),
            requireView().findViewById<NormalEditText>(ResIds.txtCredential).text.toString(), object : Callback<TemporaryLogin> {
            override fun onResponse(call: Call<TemporaryLogin>?,
                                    response: Response<TemporaryLogin>?) {
                hideProgress()
                // applied is null when there is no response, or when a successful response has no
                // body, and both cases show the offline dialog. A non-successful status shows the
                // invalid card dialog instead.
                val applied = response?.let {
                    if (it.isSuccessful()) {
                        activity?.let {
                            FendeniaFirebaseMessagingService
                                .registerPushToken(it.applicationContext)
                        }
                        it.body()?.let {
                            // A new customer gets a password token through TokenCallback, using
                            // the returned login and temporary password. For an existing customer
                            // the login is saved to preferences and the screen switches to the
                            // password step, but only if the view still exists.
                            if (it.isNewCustomer) {
                                val login = response.body()!!.login
                                val tempPass = response.body()!!.temporaryPassword
                                FendeniaApp.controllerFor(context)
                                    ?.requestPasswordToken(login, tempPass, TokenCallback(this@LoginFragment, login, tempPass))
                            } else {
                                temporaryLogin = response.body()
                                context?.let {
                                    AppPreferences.setShouldShowRegAtStartup(it, temporaryLogin?.login)
                                }
                                if (view != null) {
                                    showTempUserLogin()
                                }
                            }
                        }
                    } else {
                        showInvalidCardDialog()
                    }
                }
                if (applied == null) {
                    showOfflineFragment(null)
                }
            }

            override fun onFailure(call: Call<TemporaryLogin>?,
                                   t: Throwable?) {
                hideProgress()
                // Connection and unknown-host errors open the offline dialog; any other failure
                // shows its message, or an empty message when there is none.
                if (t is ConnectException || t is UnknownHostException) {
                    showOfflineFragment(null)
                } else {
                    DialogUtils.showThemedDialog(activity, resources.getString(R.string.error_title),
                            t?.message ?: "", R.style.AlertDialogStyle)
                }
            }
        })
    }

    private fun loginWithCredentials(login: String, password: String) {
        showProgress()
        activity?.let { currentActivity ->
            val authService = AuthService(currentActivity)
            authService.login(login.lowercase(), password) { success, response, throwable ->
                hideProgress()
                if (success && response != null) {
                    AnalyticsTracker.trackLogin(currentActivity)
                    val event = AdjustEvent(AnalyticsEvent.Login.getValue())
                    Adjust.trackEvent(event)
                    LoginStateBus.setLoggedIn(true)
                    FendeniaFirebaseMessagingService
                        .registerPushToken(currentActivity.applicationContext)
                    proceedAfterLogin()
                } else {
                    // Error dialogs built from the response appear only when promotions are
                    // enabled and an error text can be extracted. A disabled-user text shows
                    // activation instructions. Otherwise 403 and 400 map to fixed messages, and
                    // any other status shows the invalid credential dialog.
                    response?.let {
                        val error = ErrorMessages.extractEscapedErrorMessage(response)
                        error?.let {
                            if (FendeniaApp.getAppFromContext(currentActivity)?.isPromotionsEnabled == true) {
                                if (it.contains("Der Benutzer ist deaktiviert") || it.contains("User is disabled")) {
                                    context?.let { context ->
                                        val title = getString(R.string.activation_instructions_title)
                                        val message = getString(R.string.activation_instructions_message)
                                        DialogUtils.showThemedDialog(context, title, message, R.style.AlertDialogStyle)
                                    }
                                } else {
                                    val title: String
                                    val message: String
                                    if (response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                                        title = currentActivity.getString(R.string.error_title)
                                        message = currentActivity.getString(R.string.terminated_account_message)
                                    } else if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST) {
                                        title = currentActivity.getString(R.string.error_title)
                                        message = currentActivity.getString(R.string.wrong_credentials_message)
                                    } else {
                                        showInvalidCredentialDialog()
                                        // Leaves the login callback so that the shared dialog call
                                        // below is skipped.
                                        return@login
                                    }
                                    DialogUtils.showThemedDialog(currentActivity, title, message, R.style.AlertDialogStyle)
                                }
                            }
                        }
                    } ?: run {
                        // This block runs when there is no response, and also when a response
                        // exists but no error text was extracted, because the let above then
                        // yields null. Connection errors open the offline dialog; other errors
                        // show the throwable message.
                        try {
                            if (throwable is ConnectException || throwable is UnknownHostException) {
                                showOfflineFragment(null)
                            } else {
                                DialogUtils.showThemedDialog(
                                    currentActivity, resources.getString(R.string.error_title),
                                    throwable?.message ?: "", R.style.AlertDialogStyle
                                )
                            }
                        } catch (e: Exception) {
                            // Errors while showing the dialog are ignored
                        }
                    }
                }
            }
        }
    }

    /**
     * Forwards the stored login and temporary password, together with the current login field
     * text, to the host. It does nothing if either stored value is missing, or if there is no
     * context or no listener.
     */
    internal fun submitCredentials() {
        context?.let {
            val regCustomer = AppPreferences.getShouldShowRegAtStartup(it)
            val tempPassword = AppPreferences.getTempPassword(it)
            if (regCustomer != null && tempPassword != null) {
                listener?.onCredentialsSubmitted(regCustomer, tempPassword,
                    requireView().findViewById<NormalEditText>(ResIds.txtLogin).text.toString())
            }
        }
    }

    /**
     * With no listener, MainTabActivity is brought to the front: CLEAR_TOP removes the activities
     * above an existing instance, and SINGLE_TOP reuses that instance rather than creating a new
     * one.
     */
    private fun proceedAfterLogin() {
        listener?.let {
            it.onLoginSuccess()
        } ?: run {
            val intent = Intent(activity, MainTabActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
        }
    }

    /**
     * Only the sign-up help request is handled here; a cancelled result is ignored, and other
     * request codes go to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RC_SIGN_UP_HELP) {
            if (resultCode == Activity.RESULT_OK) {
                listener?.onLoginSuccess()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Only ever turns the badge on; onDestroyView turns it off.
     */
    private fun updateTabBarVisibility() {
        if (infoVisible && activity is MainTabActivity) {
            (activity as MainTabActivity).setBadgeVisible(true)
        }
    }

    /**
     * Fades the credential row in when it is GONE and no animation is running. The row becomes
     * visible at animation start so the fade can be seen. A call made while animating is dropped,
     * so the row stays hidden until the next input change.
     */
    private fun showOfflineBanner() {
        if (animating) return
        if (requireView().findViewById<RelativeLayout>(ResIds.layoutCredential).visibility == View.GONE) {
            animating = true
            AnimationHelper.fadeInWithListener(requireView().findViewById<View>(ResIds.layoutCredential),
                    resources.getInteger(android.R.integer.config_shortAnimTime), object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    requireView().findViewById<RelativeLayout>(ResIds.layoutCredential).visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animation) {
                    animating = false
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
        }
    }

    /**
     * Switches to the password step for an existing card customer. loginMode is set first, so the
     * login field watcher that setText fires below skips mode detection. The field then shows the
     * returned login, the subtitle shows it in upper case, and the credential is cleared and
     * masked as a text password.
     */
    private fun showTempUserLogin() {
        loginMode = LoginMode.WITH_TEMP_USER
        val temporaryLoginText = requireView().findViewById<NormalEditText>(ResIds.txtLogin).text.toString()
        requireView().findViewById<NormalEditText>(ResIds.txtLogin).setText(temporaryLogin?.login)
        requireView().findViewById<RelativeLayout>(ResIds.layoutLoginInfo).visibility = View.GONE
        requireView().findViewById<Button>(ResIds.btnLogin).setText(resources.getString(R.string.new_login_login))
        requireView().findViewById<NormalEditText>(ResIds.txtCredential).setText(null)
        requireView().findViewById<NormalEditText>(ResIds.txtCredential).inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
        requireView().findViewById<NormalEditText>(ResIds.txtCredential).hint = resources.getString(R.string.new_login_password_hint)
        requireView().findViewById<NormalTextView>(ResIds.txtForgotPassword).visibility = View.VISIBLE
        requireView().findViewById<BoldTextView>(ResIds.txtTitle).visibility = View.GONE
        setHtmlText(requireView().findViewById<View>(ResIds.txtSubtitle) as TextView,
                String.format(resources.getString(R.string.new_login_with_card_title),
                        requireView().findViewById<NormalEditText>(ResIds.txtLogin).text.toString().uppercase(Locale.getDefault())))
        requireView().findViewById<NormalEditText>(ResIds.txtCredential).inputType = InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_VARIATION_PASSWORD
        setFont(requireView().findViewById<View>(ResIds.txtCredential) as TextView, "fonts/Futura-Boo.otf")
    }

    /**
     * Keeps at most one connection error dialog, under the tag OFFLINE. When an attached instance
     * already exists, only its dismiss listener is replaced. Without an activity nothing happens.
     */
    fun showOfflineFragment(listener: ConnectionErrorDialogFragment.DismissListener?) {
        val transaction = activity?.supportFragmentManager?.beginTransaction()
        val fragment = activity?.supportFragmentManager?.findFragmentByTag("OFFLINE")

        // Drop a kept instance that is no longer attached under its tag
        if ((transaction != null) && (fragment == null) && (offlineFragment != null)) {
            offlineFragment?.dismiss()
            offlineFragment = null
        }

        if (transaction != null) {
            if (offlineFragment == null) {
                offlineFragment =
                    ConnectionErrorDialogFragment.companion.newInstance(listener)
                offlineFragment?.show(transaction, "OFFLINE")
            }
            offlineFragment?.setListener(listener)
        }
    }

    private fun showInvalidCredentialDialog() {
        // Takes the strings from the fragment's context, so nothing is shown once the fragment is
        // detached.
        context?.let {
            DialogUtils.showThemedDialog(activity, it.getString(R.string.error_title),
                    it.getString(R.string.invalid_credential), R.style.ActionBar_Style)
        }
    }

    private fun showInvalidCardDialog() {
        DialogUtils.showResourceDialog(activity, R.string.error_title,
            R.string.invalid_card_credential)
    }

    /**
     * The ARG_ keys carry the factory arguments that onCreate reads. RC_SIGN_UP_HELP and
     * REQUEST_CODE tell the sign-up result apart from the camera permission result.
     */
    companion object {
        private val ARG_INFO_VISIBLE = "ARG_INFO_VISIBLE"
        private val ARG_FINISH = "ARG_FINISH"

        private val RC_SIGN_UP_HELP = 107
        private val REQUEST_CODE = 100

        /**
         * Stores both flags; finishOnSuccess defaults to true, the same default onCreate uses.
         */
        @JvmStatic
        fun newInstance(infoVisible: Boolean, finishOnSuccess: Boolean = true): LoginFragment {
            val fragment = LoginFragment()
            val args = Bundle()
            args.putBoolean(ARG_INFO_VISIBLE, infoVisible)
            args.putBoolean(ARG_FINISH, finishOnSuccess)
            fragment.arguments = args
            return fragment
        }

        /**
         * Leaves ARG_INFO_VISIBLE out, so onCreate reads it as false and the badge is never shown.
         */
        fun newInstanceFinishOnly(finish: Boolean): LoginFragment {
            val fragment = LoginFragment()
            val args = Bundle()
            args.putBoolean(ARG_FINISH, finish)
            fragment.arguments = args
            return fragment
        }
    }
}
