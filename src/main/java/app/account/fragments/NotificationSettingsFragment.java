/*
 * Lets the customer choose whether personal promotions arrive by post or by e-mail. onViewCreated
 * turns the stored receiving type into a NotificationState that pre-fills the two form rows.
 * onSubmitClick turns the rows back into one receiving type and sends it to the presenter with the
 * customer's full profile properties. A successful update closes the activity, and a failed one is
 * ignored.
 */
package app.account.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.form.CustomerFormMapper;
import com.fendenia.marionnaudfrance.form.FormLayoutFendenia;
import com.fendenia.marionnaudfrance.form.RegistrationFormController;
import com.gartetra.common.form.listener.OnFormActions;
import com.gartetra.consumeraswatson.model.Customer;
import com.gartetra.consumeraswatson.model.MarketingNotificationData;

import app.network.ApiController;
import app.util.ScreenName;

import java.util.HashMap;
import java.util.Objects;

import kotlin.NotImplementedError;

public final class NotificationSettingsFragment extends AbsFormFragment implements OnFormActions, RegistrationFormController.ResultCallback {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public Fragment newInstance() {
            return new NotificationSettingsFragment();
        }
    }

    /**
     * Fill object for the form: the post and e-mail decisions under the rows' key paths.
     */
    public static final class NotificationState {
        /**
         * True only when the stored receiving type is MAIL; email is true only for EMAIL, so at
         * most one of the two is true.
         */
        private final boolean mail;
        private final boolean email;

        public NotificationState(boolean mailDecision, boolean emailDecision) {
            this.mail = mailDecision;
            this.email = emailDecision;
        }
    }

    @Override
    public FormLayoutFendenia getFormLayout() {
        FormLayoutFendenia formLayoutFendenia = (FormLayoutFendenia) getView()
                .findViewById(R.id.formLayoutCreateAccount);
        return formLayoutFendenia;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_create_account;
    }

    /**
     * Sets the activity title from getScreenTitle once the activity exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(getScreenTitle());
        }
    }

    /**
     * Only success is acted on; a failure leaves the screen open with no message.
     */
    @Override
    public void onResult(boolean isSuccess, Object arg) {
        Activity activity = getActivity();
        if (activity != null && isSuccess) {
            activity.finish();
        }
    }

    @Override
    public void onLoginResult(boolean success, Object result) {
        throw new NotImplementedError("An operation is not implemented: not implemented");
    }

    @Override
    public void onSubmitClick(HashMap<String, Object> values) {
        Activity activity = getActivity();
        if (activity != null) {
            if (values != null) {
                ApiController apiController = getSession();
                if (apiController != null) {
                    Customer customer = apiController.getCustomer();
                    if (customer != null) {
                        // Starts from the properties built from the current customer and then
                        // overwrites only the receiving-type key.
                        HashMap<String, Object> properties = CustomerFormMapper.buildCustomerProperties(customer);
                        // A row counts as chosen only when its value equals Boolean true. A
                        // missing key, or any other value such as the string "true", counts as not
                        // chosen.
                        boolean isPostDecisionChanged = Objects.equals(values.get("mail"), true);
                        boolean isEmailDecisionChanged = Objects.equals(values.get("email"), true);

                        // Post wins when both rows are on, and with neither row on the empty
                        // string is sent. For example, mail=false and email=true gives EMAIL.
                        String receivingType = "";
                        if (isPostDecisionChanged) {
                            receivingType = "MAIL";
                        } else if (isEmailDecisionChanged) {
                            receivingType = "EMAIL";
                        }

                        properties.put("marketingNotifications.personalPromoReceivingType", receivingType);

                        RegistrationFormController presenter = getPresenter();
                        if (presenter != null) {
                            presenter.updateCustomerProfile(properties);
                        }
                    }
                }
            }
        }
    }

    /**
     * The pre-fill runs before super.onViewCreated. Without a session, customer or notification
     * data, the decision stays null and both rows start off.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (getContext() != null) {
            ((FormLayoutFendenia) getView().findViewById(R.id.formLayoutCreateAccount)).setFormPath("forms/personal_notification_form.json");

            String mailDecision = null;

            ApiController apiController = getSession();
            if (apiController != null) {
                Customer customer = apiController.getCustomer();
                if (customer != null) {
                    MarketingNotificationData marketingNotificationData = customer.getNotificationData();
                    if (marketingNotificationData != null) {
                        mailDecision = marketingNotificationData.personalPromoReceivingType;
                    }
                }
            }

            boolean isPostDecisionChanged = Objects.equals(mailDecision, "MAIL");
            boolean isEmailDecisionChanged = Objects.equals(mailDecision, "EMAIL");

            ((FormLayoutFendenia) getView().findViewById(R.id.formLayoutCreateAccount))
                    .setFillObject(new NotificationState(isPostDecisionChanged, isEmailDecisionChanged));

        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public ScreenName getAnalyticsScreen() {
        return ScreenName.AddressDetail;
    }

    @Override
    public String getScreenTitle() {
        String value = getString(R.string.alerts);
        return value;
    }
}
