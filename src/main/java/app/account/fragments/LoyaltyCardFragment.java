/*
 * Collects the loyalty card request form and sends it for the logged-in customer. onSubmitClick
 * adds fixed consent fields and the customer's contact address to the form values, then passes
 * them to the presenter's loadLoyalty. The result arrives in onResult. On success it records an
 * analytics event and returns to the main tab screen. For an underage user it first shows an age
 * notice, and the notice's action does the navigation.
 */
package app.account.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.AppHelper;
import com.fendenia.marionnaudfrance.form.CustomerFormMapper;
import com.fendenia.marionnaudfrance.form.FormLayoutFendenia;
import com.fendenia.marionnaudfrance.form.RegistrationFormController;
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity;
import com.fendenia.marionnaudfrance.utils.AnalyticsEvent;
import com.gartetra.common.form.listener.OnFormActions;
import com.gartetra.consumeraswatson.model.Address;
import com.gartetra.consumeraswatson.model.Customer;

import app.util.DialogUtils;
import app.util.ErrorMessages;
import app.util.ScreenName;

import java.util.HashMap;

import retrofit2.Response;

public final class LoyaltyCardFragment extends AbsFormFragment implements OnFormActions, RegistrationFormController.ResultCallback {
    public static final Companion Companion = new Companion();

    /**
     * Delegates to Companion; this fragment takes no arguments.
     */
    public static Fragment newInstance() {
        return Companion.newInstance();
    }

    public static final class Companion {
        private Companion() {
        }

        public Fragment newInstance() {
            return new LoyaltyCardFragment();
        }
    }

    /**
     * Requires the view to exist, since getView() is null before it is created.
     */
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
     * Static target of the dialog action lambda in onResult.
     */
    private static final void onRequestConfirmed(LoyaltyCardFragment fragment) {
        fragment.openMainTab();
    }

    /**
     * Does nothing when the fragment is detached. Otherwise it launches the main tab activity from
     * the current activity.
     */
    private final void openMainTab() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(getActivity(), MainTabActivity.class);
            // FLAG_ACTIVITY_SINGLE_TOP | FLAG_ACTIVITY_CLEAR_TOP
            intent.setFlags(603979776);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onResult(boolean isSuccess, Object arg) {
        // A detached fragment ignores the result entirely, including the analytics event.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (isSuccess) {

                AdjustEvent event = new AdjustEvent(AnalyticsEvent.Request_Loyalty.getValue());
                Adjust.trackEvent(event);

                // Underage users reach the main tab only through the dialog's action; all others
                // go there at once.
                boolean isUnderage = AppHelper.isUnderage(activity);
                if (isUnderage) {

                    String title = getString(R.string.app_name);

                    String message = getString(R.string.request_card_age_message);
                    DialogUtils.showDialogWithAction(activity, title, message,
                            () -> onRequestConfirmed(this));
                } else {
                    openMainTab();
                }

            } else if (arg != null) {
                // On failure the argument is cast to a retrofit Response without a check. A null
                // argument shows no message.
                ErrorMessages.showErrorAlert(getActivity(), (Response) arg);
            }
        }
    }

    @Override
    public void onLoginResult(boolean success, Object result) {
    }

    @Override
    public void onSubmitClick(HashMap<String, Object> values) {
        Activity activity = getActivity();
        if (activity != null) {
            if (values != null) {

                // Without a logged-in customer the request is not sent, and a dialog reports the
                // missing login instead.
                if (getSession().getCustomer() != null) {
                    // The form values are changed in place. The API version, accepted loyalty
                    // terms and a marketing decision of yes replace any form entries under those
                    // keys.
                    CustomerFormMapper.INSTANCE.addMobileApiVersion(values);
                    values.put("loyaltyTermsAndConditions", 1);
                    values.put("marketingDecision", "yes");


                    Customer customer = getSession().getCustomer();
                    if (customer != null) {
                        Address customerAddress = customer.getContactAddress();
                        if (customerAddress != null) {
                            HashMap<String, Object> customerAddressProperties = customerAddress.serializedProperties();
                            if (customerAddressProperties != null) {
                                // The contact address properties are merged last, so on a shared
                                // key the address value wins. With no contact address or no
                                // properties, nothing is sent and no message is shown.
                                values.putAll(customerAddressProperties);
                                RegistrationFormController presenter = getPresenter();
                                if (presenter != null) {

                                    presenter.loadLoyalty(values);
                                }
                            }
                        }
                    }

                } else {
                    Context context = getContext();
                    if (context != null) {

                        String title = getString(R.string.error_title);
                        DialogUtils.showDialog(context, title, getString(R.string.missing_login));
                    }
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The form path is set only when a context is attached, and before super.onViewCreated.
        if (getContext() != null) {
            ((FormLayoutFendenia) getView()
                    .findViewById(R.id.formLayoutCreateAccount)).setFormPath("forms/card_agree_form.json");
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public ScreenName getAnalyticsScreen() {
        return ScreenName.Signup;
    }

    @Override
    public String getScreenTitle() {
        String value = getString(R.string.request_your_card);
        return value;
    }
}
