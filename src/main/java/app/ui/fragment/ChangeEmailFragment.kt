/*
 * Checks a change-email form and sends it through the app's controller. In onViewCreated the form
 * layout is pointed at a JSON form definition and given a RegistrationFormController presenter
 * before the base class's onViewCreated runs; the form later hands its values to onSubmitClick.
 * Validation runs in two groups, password first and then email, and the first failure in a group
 * is shown as an alert and stops the submit. A valid form shows the progress bar and calls
 * changeEmail, whose callback hides the bar and either leaves the screen or shows an error dialog.
 */
package app.ui.fragment

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import app.account.fragments.AbsFormFragment
import app.ui.adapter.SignupFormUtils
import app.util.ErrorMessages
import app.util.PreferencesStore
import app.util.ScreenName
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.application.FendeniaApp
import com.fendenia.marionnaudfrance.form.FormLayoutFendenia
import com.fendenia.marionnaudfrance.form.RegistrationFormController
import com.gartetra.common.form.listener.OnFormActions
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Form screen that lets the user change the account email.
 */
class ChangeEmailFragment : AbsFormFragment(), OnFormActions,
    RegistrationFormController.ResultCallback {

    /**
     * Looked up on every access and force-unwrapped, so it may only be read while the view exists.
     */
    override val formLayout: FormLayoutFendenia get() {
        return view?.findViewById<FormLayoutFendenia>(R.id.formLayoutCreateAccount)!!
    }

    override val layoutResId: Int get() {
        return R.layout.fragment_create_account
    }

    /**
     * Both result callbacks are required by the implemented interfaces; this screen takes no
     * action on either.
     */
    override fun onLoginResult(isSuccess: Boolean, result: Any?) {
    }

    override fun onResult(isSuccess: Boolean, result: Any?) {

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The title comes from the title_key argument set by Factory.newInstance; without it the
        // activity keeps its current title.
        if (arguments != null && activity != null && requireArguments().containsKey("title_key")) {
            requireActivity().setTitle(requireArguments().getString("title_key"))
        }
    }

    override fun onSubmitClick(values: HashMap<String, Any?>?) {
        val context: Context? = this.context
        if (context == null || values == null) {
            return
        }
        // The form must supply emailConfirm, email and pwd as Strings; a missing or non-string
        // value makes these casts throw.
        val email_confirm: String = values.get("emailConfirm") as String
        val email: String = values.get("email") as String
        val realPassword: String = values.get("pwd") as String
        // Holds a string resource id for the first error found; 0 means no error so far.
        var message = 0
        if (TextUtils.isEmpty(realPassword)) {
            message = R.string.missing_password
        } else {
            val creds: PreferencesStore.Credentials? =
                FendeniaApp.controllerFor(context).getCredentials()
            // The typed password must match the stored credentials; when none are stored this
            // local check is skipped and the request goes out.
            if (creds != null && realPassword != creds.password) {
                message = R.string.wrong_old_password
            }
        }
        if (message != 0) {
            SignupFormUtils.showAlert(
                context,
                getString(R.string.error_title),
                getString(message)
            )
            return
        }
        if (TextUtils.isEmpty(email)) {
            message = R.string.missing_email
        } else if (email != email_confirm) {
            message = R.string.mismatch_email
        }
        if (message != 0) {
            SignupFormUtils.showAlert(
                context,
                getString(R.string.error_title),
                getString(message)
            )
            return
        }

        // Shown before the request; every callback path hides it again before anything else.
        showProgress(view?.findViewById<ProgressBar>(R.id.progressBarCreateAccount))
        FendeniaApp.controllerFor(context)
            .changeEmail(
                email,
                realPassword,
                object : Callback<ResponseBody> {
                    // A transport failure shows the throwable's message in a dialog whose button
                    // only dismisses it.
                    override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                        hideProgress(view?.findViewById<ProgressBar>(R.id.progressBarCreateAccount))
                        AlertDialog.Builder(context, R.style.AlertDialogStyle)
                            .setTitle(R.string.error_title)
                            .setMessage(throwable.message)
                            .setPositiveButton(
                                R.string.offline_dialog_btn,
                                DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                                    dialog!!.dismiss()
                                }).show()
                    }

                    override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                    ) {
                        hideProgress(view?.findViewById<ProgressBar>(R.id.progressBarCreateAccount))
                        // If response.isSuccessful() holds, the screen is popped. Otherwise, a non-null
                        // response.errorBody() is shown through ErrorMessages, and anything else gets the
                        // generic error dialog.
                        if (response.isSuccessful()) {
                            // A successful change leaves the screen through a back press.
                            activity!!.onBackPressed()
                        } else if (response.errorBody() != null) {
                            ErrorMessages.showErrorAlert(activity, response)
                        } else {
                            AlertDialog.Builder(context, R.style.AlertDialogStyle)
                                .setTitle(R.string.error_title)
                                .setMessage(R.string.error_message)
                                .setPositiveButton(
                                    R.string.offline_dialog_btn,
                                    DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                                        dialog!!.dismiss()
                                    }).show()
                        }
                    }
                }
            )
    }

    /**
     * The JSON path and presenter are assigned before calling the base class's onViewCreated, and
     * both are skipped when no context is attached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (context != null) {
            this.view!!.findViewById<FormLayoutFendenia>(R.id.formLayoutCreateAccount)
                .setFormPath("form/change_email.json")
            presenter = RegistrationFormController(requireContext())
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun getAnalyticsScreen(): ScreenName {
        return ScreenName.CustomerInfoDetails
    }

    /**
     * Builds an instance with the title in its arguments, which onActivityCreated reads back.
     */
    class Factory {
        fun newInstance(title: String?): ChangeEmailFragment {
            val f: ChangeEmailFragment = ChangeEmailFragment()
            val bdl = Bundle()
            bdl.putString("title_key", title)
            f.arguments = bdl
            return f
        }
    }

    companion object {
        /**
         * Shared factory instance, reached as ChangeEmailFragment.FACTORY.
         */
        val FACTORY: Factory = Factory()
    }
}
