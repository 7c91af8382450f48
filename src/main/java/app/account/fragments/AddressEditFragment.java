/*
 * Shows a form for adding a new address or editing an existing one, and lets the user delete or
 * unflag an existing address. The factory packs the address, title and flags into arguments.
 * onViewCreated reads them back, stores the address in a field, fills the form and wires the
 * submit and delete buttons. onSubmitClick builds an Address from the form values and passes it to
 * the presenter. The presenter's answer comes back through onAddressChanged, which closes the
 * activity on success.
 */
package app.account.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.AppHelper;
import com.fendenia.marionnaudfrance.form.FormLayoutFendenia;
import com.fendenia.marionnaudfrance.form.RegistrationFormController;
import com.fendenia.marionnaudfrance.ui.widget.ButtonTextView;
import com.fendenia.marionnaudfrance.ui.widget.NormalTextView;
import com.gartetra.common.form.listener.OnFormActions;
import com.gartetra.consumeraswatson.model.Address;
import com.gartetra.consumeraswatson.model.Customer;

import app.network.ApiController;
import app.util.ErrorMessages;
import app.util.ScreenName;

import java.io.Serializable;
import java.util.HashMap;

import retrofit2.Response;

public final class AddressEditFragment extends AbsFormFragment implements OnFormActions, RegistrationFormController.ResultCallback,
        RegistrationFormController.AddressChangeCallback {
    /**
     * The address being edited, set in onViewCreated from the arguments. While it is null the form
     * works in create mode, and onSubmitClick branches on it.
     */
    private Address address;

    public static final Companion Companion = new Companion();

    /**
     * Static shortcut to Companion.newInstance, so callers need not go through the Companion
     * field.
     */
    public static Fragment newInstance(Address address, String title, boolean canBeDeleted, boolean isContact) {
        return Companion.newInstance(address, title, canBeDeleted, isContact);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Packs the arguments that onViewCreated and getScreenTitle read back. A null address
         * opens the form in create mode. A null title makes getScreenTitle fall back to the
         * default string.
         */
        public Fragment newInstance(Address address, String title, boolean canBeDeleted, boolean isContact) {
            Fragment fragment = new AddressEditFragment();
            Bundle args = new Bundle();
            args.putSerializable("ARG_ADDRESS", address);
            args.putSerializable("ARG_IS_CONTACT", isContact);
            args.putBoolean("ARG_CAN_BE_DELETED", canBeDeleted);
            args.putString("ARG_TITLE", title);
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Looks the form up in the fragment's view, so it may only be called once the view exists.
     * getView() is null before that, and the lookup would throw.
     */
    @Override
    public FormLayoutFendenia getFormLayout() {
        FormLayoutFendenia formLayoutFendenia = (FormLayoutFendenia) getView()
                .findViewById(R.id.formLayoutCreateAccount);
        return formLayoutFendenia;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_edit_address;
    }

    /**
     * Only the success flag and the argument are used, and action is ignored. On failure the
     * argument is cast to a retrofit Response without a check. A null argument shows no message.
     */
    @Override
    public void onAddressChanged(boolean isSuccess, Object arg, RegistrationFormController.ChangeType action) {
        Activity activity = getActivity();
        if (activity != null) {
            if (isSuccess) {
                activity.finish();
            } else if (arg != null) {
                ErrorMessages.showErrorAlert(activity, (Response) arg);
            }
        }
    }

    @Override
    public void onSubmitClick(HashMap<String, Object> values) {
        // Any throwable, checked ones included, is passed on unchanged through rethrow, so callers
        // see the original exception.
        try {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                AppHelper.hideKeyboard(activity);

                if (values != null) {
                    // In create mode the new address is built on a clone of the customer's contact
                    // address, marked as a shopping address and then overlaid with the form
                    // values. If there is no session, customer or contact address, nothing is sent
                    // and no message is shown.
                    if (address == null) {
                        ApiController apiController = getSession();
                        if (apiController != null) {
                            Customer customer = apiController.getCustomer();
                            if (customer != null) {
                                Address contactAddress = customer.getContactAddress();
                                if (contactAddress != null) {

                                    Address newAddress = contactAddress.clone();

                                    newAddress.setIsShoppingAddress();
                                    AppHelper.applyAddressFields(newAddress, values);


                                    RegistrationFormController presenter = getPresenter();
                                    if (presenter != null) {
                                        presenter.addAddress(newAddress);
                                    }
                                }
                            }
                        }
                    } else {
                        // Edit mode also works on a clone, so the address field itself is not
                        // changed by the form values.
                        Address updatedAddress = address.clone();
                        AppHelper.applyAddressFields(updatedAddress, values);

                        // The billing and shipping flags are copied back from the original after
                        // the form values are applied. Whatever applyAddressFields did to them,
                        // the update keeps the original flags.
                        updatedAddress.setBillingAddress(address.getBillingAddress());
                        updatedAddress.setShippingAddress(address.getShippingAddress());

                        RegistrationFormController presenter = getPresenter();
                        if (presenter != null) {
                            presenter.updateAddress(updatedAddress);
                        }
                    }
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * All view setup runs only when a context is attached, and before super.onViewCreated. The
     * presenter callback is registered after the base call.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (getContext() != null) {
            Address deliveryAddress = null;


            if (getArguments() != null) {
                // A missing or null ARG_ADDRESS leaves deliveryAddress null. That hides the
                // current-address header and content and leaves the form unfilled.
                Serializable addressObject = getArguments().getSerializable("ARG_ADDRESS");
                if (addressObject != null) {
                    deliveryAddress = (Address) addressObject;
                }
            }

            if (deliveryAddress != null) {
                this.address = deliveryAddress;
                ((ButtonTextView) getView()
                        .findViewById(R.id.currentAddressLabel))
                        .setText(R.string.current_address_label);
            } else {
                ((RelativeLayout) getView().findViewById(R.id.currentAddressHeader)).setVisibility(View.GONE);
                ((LinearLayout) getView().findViewById(R.id.currentAddressContent)).setVisibility(View.GONE);
            }

            ((FormLayoutFendenia) getView()
                    .findViewById(R.id.formLayoutCreateAccount)).setFormPath("forms/address_form.json");

            // Both flags default to false when there are no arguments, so the delete button then
            // stays hidden.
            boolean canBeDeleted = false;
            boolean isContact = false;
            if (getArguments() != null) {
                canBeDeleted = getArguments().getBoolean("ARG_CAN_BE_DELETED", false);
                isContact = getArguments().getBoolean("ARG_IS_CONTACT", false);
            }

            ((AppCompatButton) getView()
                    .findViewById(R.id.buttonDelete))
                    .setVisibility(canBeDeleted ? View.VISIBLE : View.GONE);


            ((AppCompatButton) getView()
                    .findViewById(R.id.buttonSubmit))
                    .setOnClickListener(v -> submitForm(this, v));


            // The delete listener, the address summary and the form pre-fill exist only in edit
            // mode.
            if (deliveryAddress != null) {
                // Effectively final copies for the lambda. They refer to the same Address object
                // as the address field, so flag changes made by applyAddressChoice also show in
                // that field.
                Address finalDeliveryAddress = deliveryAddress;
                boolean finalIsContact = isContact;
                ((AppCompatButton) getView()
                        .findViewById(R.id.buttonDelete))
                        .setOnClickListener(v -> applyAddressChoice(finalDeliveryAddress, finalIsContact, this, v));

                // Builds "line1 line2, postalCode, city" and capitalizes the first letter of each
                // word. For example, "3 rue haute", "bat b", "75002", "paris" becomes "3 Rue Haute
                // Bat B, 75002, Paris".
                StringBuilder viewTrace = new StringBuilder();
                viewTrace.append(deliveryAddress.getLine1());
                viewTrace.append(" ");
                viewTrace.append(deliveryAddress.getLine2());
                viewTrace.append(", ");
                viewTrace.append(deliveryAddress.getPostalCode());
                viewTrace.append(", ");
                viewTrace.append(deliveryAddress.getCity());

                ((NormalTextView) getView()
                        .findViewById(R.id.textCurrentAddress))
                        .setText(org.apache.commons.lang3.text.WordUtils.capitalize(viewTrace.toString()));

                ((FormLayoutFendenia) getView()
                        .findViewById(R.id.formLayoutCreateAccount)).setFillObject(deliveryAddress);
            }

            ((FormLayoutFendenia) getView()
                    .findViewById(R.id.formLayoutCreateAccount)).setEnableAnimations(false);
        }

        super.onViewCreated(view, savedInstanceState);

        RegistrationFormController presenter = getPresenter();
        if (presenter != null) {
            presenter.setAddressChangeCallback(this);
        }
    }

    /**
     * Target of the submit button's lambda; the clicked view is not used.
     */
    private static final void submitForm(AddressEditFragment fragment, View view) {
        ((FormLayoutFendenia) fragment.getView().findViewById(R.id.formLayoutCreateAccount)).submit();
    }

    /**
     * Delete button action. An address whose getContactAddress and getBillingAddress are both true
     * is not deleted. Instead, one flag is cleared on this same object and it is sent as an
     * update: the shipping flag when isContact is true, the billing flag otherwise. Any other
     * address is deleted. With no presenter nothing is sent.
     */
    private static final void applyAddressChoice(Address address, boolean isContact, AddressEditFragment fragment, View view) {
        if (address.getContactAddress() && address.getBillingAddress()) {
            if (isContact) {
                address.setIsShippingAddress(false);
            } else {
                address.setIsBillingAddress(false);
            }
            RegistrationFormController presenter = fragment.getPresenter();
            if (presenter == null) {
                return;
            }
            presenter.updateAddress(address);
        } else {
            RegistrationFormController presenter = fragment.getPresenter();
            if (presenter != null) {
                presenter.deleteAddress(address);
            }
        }
    }

    @Override
    public ScreenName getAnalyticsScreen() {
        return ScreenName.Signup;
    }

    /**
     * Uses the ARG_TITLE argument. It falls back to the new-delivery-address string when there are
     * no arguments or the title is null.
     */
    @Override
    public String getScreenTitle() {

        String value = getArguments() == null ? null : getArguments().getString("ARG_TITLE");
        if (value == null) {
            value = getString(R.string.new_delivery_address);
        }
        return value;
    }


    @Override
    public void onResult(boolean isSuccess, Object arg) {
    }

    @Override
    public void onLoginResult(boolean isSuccess, Object arg) {
    }

    // Rethrows any throwable unchanged, checked ones included.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
