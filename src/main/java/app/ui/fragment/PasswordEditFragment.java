/*
 * Hosts a change-password form for one signup form item passed in the arguments. It checks the
 * current password against stored credentials, requires the new password twice, validates it
 * against the item's regex rules and then sends the change through the API controller.
 * newInstance2 packs the item and a title into the arguments, and onCreateView unpacks them, so
 * the fragment is expected to be created with those arguments for signupFormItem to be set before
 * a submit.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.gartetra.consumeraswatson.model.SignupFormItem;
import com.gartetra.consumeraswatson.model.SignupFormItemValidationRoule;

import app.network.ApiController;
import app.ui.adapter.SignupFormUtils;
import app.util.ErrorMessages;
import app.util.PreferencesStore;

import okhttp3.ResponseBody;

import org.apache.commons.lang3.text.WordUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PasswordEditFragment extends SignupFormItemFragment {
    private EditText newPasswordField;

    /**
     * Fragment arguments survive recreation by the system, so the item and the title travel in the
     * Bundle rather than in fields.
     */
    public static PasswordEditFragment newInstance2(SignupFormItem signupFormItem, String titleName) {
        PasswordEditFragment f = new PasswordEditFragment();

        Bundle args = new Bundle();
        args.putSerializable("signup_form_item", signupFormItem);
        args.putString("title_key", titleName);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View containerView = inflater.inflate(R.layout.fragment_personal_detail_password_edit, container, false);
        progressBar = containerView.findViewById(R.id.progress);

        if (getArguments() != null) {
            if (getArguments().containsKey("signup_form_item")) {
                signupFormItem = (SignupFormItem) getArguments().getSerializable("signup_form_item");
            }

            if (getArguments().containsKey("title_key") && getActivity() != null) {
                getActivity().setTitle(getArguments().getString("title_key"));
            }
        }

        containerView.findViewById(R.id.forgotPassword).setOnClickListener(view -> onDisclaimerClick(view));

        newPasswordField = containerView.findViewById(R.id.new_password);
        // The layout hint is rewritten with each word capitalized and the rest in lower case; for
        // example "new PASSWORD" becomes "New Password".
        newPasswordField.setHint(WordUtils.capitalizeFully(newPasswordField.getHint().toString()));

        View saveButton = containerView.findViewById(R.id.submitButton);
        ((TextView) saveButton.findViewById(R.id.buttonTitle)).setText(R.string.update);
        saveButton.setOnClickListener(view -> submitPasswordChange(containerView, view));

        return containerView;
    }

    private void onDisclaimerClick(View view) {
        CredentialLoginFragment.Companion.openForgotPassword(getActivity());
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a single alert: empty current
     * password, wrong current password, empty new password, mismatched confirmation, then each
     * validation rule in list order.
     */
    private void submitPasswordChange(View containerView, View saveButton) {
        EditText curPasswordField = containerView.findViewById(R.id.current_password);
        EditText passwordField2 = containerView.findViewById(R.id.new_password2);
        String errorTitle = getString(R.string.error_title);

        if (TextUtils.isEmpty(curPasswordField.getText().toString())) {
            SignupFormUtils.showAlert(getContext(), errorTitle, getString(R.string.missing_old_password));
        } else {
            // Stored credentials, if any, must match the entered current password
            PreferencesStore.Credentials credentials = FendeniaApp.controllerFor(getContext()).getCredentials();

            // With no stored credentials, the local comparison is skipped and only the server
            // judges the current password.
            if (credentials == null || curPasswordField.getText().toString().equals(credentials.getPassword())) {
                if (TextUtils.isEmpty(newPasswordField.getText().toString())) {
                    SignupFormUtils.showAlert(getContext(), errorTitle, getString(R.string.missing_new_password));
                } else if (!newPasswordField.getText().toString().equals(passwordField2.getText().toString())) {
                    SignupFormUtils.showAlert(getContext(), errorTitle, getString(R.string.mismatch_new_password));
                } else {
                    // The value is stored on the item before validation because the rules read it
                    // back through getValue; if a rule fails, the rejected value stays set on the
                    // item.
                    signupFormItem.setValue(newPasswordField.getText().toString());
                    if (signupFormItem.getValidationRoules() != null) {
                        for (SignupFormItemValidationRoule rule : signupFormItem.getValidationRoules()) {
                            // The first rule whose pattern does not match shows that rule's
                            // message and suggestion, and the request is never sent.
                            if (!SignupFormUtils.matchesPattern(rule.getRegexPattern(), signupFormItem.getValue())) {
                                SignupFormUtils.showAlert(getContext(), rule.getErrorMessage(getContext()), rule.getRecoverySuggestion(getContext()));
                                return;
                            }
                        }
                    }

                    progressBar.setVisibility(View.VISIBLE);
                    ApiController controller = FendeniaApp.controllerFor(containerView.getContext());
                    controller.changePassword(curPasswordField.getText().toString(), newPasswordField.getText().toString(), new Callback<ResponseBody>() {

                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            progressBar.setVisibility(View.GONE);
                            if (getActivity() == null) {
                                return;
                            }
                            // On success the screen closes itself; a failed response is reported
                            // only when errorBody() is non-null, so otherwise the user simply stays on the
                            // form.
                            if (response.isSuccessful()){
                                getActivity().onBackPressed();
                            } else if (response.errorBody() != null){
                                ErrorMessages.showErrorAlert(getActivity(), response);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable e) {
                            progressBar.setVisibility(View.GONE);
                            // Network and conversion failures show a generic error instead of the
                            // server's own message.
                            ErrorMessages.showGenericError(getActivity());
                        }
                    });
                }
            } else {
                SignupFormUtils.showAlert(getContext(), errorTitle, getString(R.string.wrong_old_password));
            }
        }
    }
}
