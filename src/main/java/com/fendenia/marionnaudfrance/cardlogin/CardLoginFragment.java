/*
 * Lets the user link a loyalty card by typing or scanning its number, optionally with a postcode.
 * onViewCreated creates the LoyaltyService, registers this fragment as its callback and wires the
 * scan and submit buttons, so it must run before any submit. Submitting validates the fields and
 * calls requestLoyalty. The outcome is handled in onLoyaltyResult, which stores the loyalty on the
 * cached customer and then leaves the screen. Scanning first checks camera permission. A grant
 * clicks the scan button again, and the scanner's result, under request code 123, fills the card
 * number field.
 */
package com.fendenia.marionnaudfrance.cardlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.config.ConfigKey;
import com.fendenia.marionnaudfrance.application.AppHelper;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.service.LoyaltyService;
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity;
import com.fendenia.marionnaudfrance.ui.activity.ScannerActivity;
import com.fendenia.marionnaudfrance.ui.widget.ButtonTextView;
import com.fendenia.marionnaudfrance.ui.widget.NormalEditText;
import com.fendenia.marionnaudfrance.utils.ViewUtils;
import com.gartetra.consumeraswatson.model.Customer;
import com.gartetra.consumeraswatson.model.Loyalty;

import app.ui.fragment.ToolbarFragment;
import app.network.ApiController;
import app.util.DialogUtils;
import app.util.ScreenName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import retrofit2.Response;

public class CardLoginFragment extends ToolbarFragment implements LoyaltyService.LoyaltyCallback {
    public static final Companion Companion = new Companion(null);
    /**
     * Assigned in onViewCreated; onSubmitClicked throws an uninitialized property exception if it
     * is still null.
     */
    private LoyaltyService cardService;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The fragment needs no arguments, so a bare instance is enough.
         */
        public final CardLoginFragment create() {
            return new CardLoginFragment();
        }
    }

    public static final CardLoginFragment newInstance() {
        return Companion.create();
    }

    private static final void onScanClicked(CardLoginFragment cardLoginFragment, View view) {
        Intrinsics.checkNotNullParameter(cardLoginFragment, "this$0");
        // checkSelfPermission returns 0 (PERMISSION_GRANTED) when camera access is allowed. Any
        // other value asks for it with request code 100, and the answer arrives in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(cardLoginFragment.requireActivity(), "android.permission.CAMERA") != 0) {
            cardLoginFragment.requestPermissions(new String[]{"android.permission.CAMERA"}, 100);
        } else {
            // Request code 123 is the one onActivityResult matches to pick up the scanned number.
            cardLoginFragment.startActivityForResult(new Intent(cardLoginFragment.getActivity(), ScannerActivity.class), 123);
        }
    }

    private static final void onSubmitClicked(CardLoginFragment cardLoginFragment, View view) {
        Intrinsics.checkNotNullParameter(cardLoginFragment, "this$0");
        View root = cardLoginFragment.getView();
        boolean postcodeMissing = false;
        String cardNumber = String.valueOf(((NormalEditText) (root == null ? null : root.findViewById(R.id.cardNumberField))).getText());
        root = cardLoginFragment.getView();
        String postcode = String.valueOf(((NormalEditText) (root == null ? null : root.findViewById(R.id.postcodeField))).getText());
        // Only an empty string fails this check; a number of spaces passes, since isNotEmpty tests
        // the length alone. On failure the card field shows the error and takes focus.
        if (!cardLoginFragment.isNotEmpty(cardNumber)) {
            root = cardLoginFragment.getView();
            ((NormalEditText) (root == null ? null : root.findViewById(R.id.cardNumberField))).setError(cardLoginFragment.getResources().getString(R.string.invalid_card_number));
            root = cardLoginFragment.getView();
            ((NormalEditText) (root == null ? null : root.findViewById(R.id.cardNumberField))).requestFocus();
            return;
        }
        // Clears any earlier error on the card field before the postcode is checked.
        root = cardLoginFragment.getView();
        ((NormalEditText) (root == null ? null : root.findViewById(R.id.cardNumberField))).setError(null);
        root = cardLoginFragment.getView();
        ((NormalEditText) (root == null ? null : root.findViewById(R.id.cardNumberField))).requestFocus();
        root = cardLoginFragment.getView();
        View postcodeField = root == null ? null : root.findViewById(R.id.postcodeField);
        // Throws if the postcode field cannot be found, before its visibility is read.
        Intrinsics.checkNotNullExpressionValue(postcodeField, "postcodeField");
        // the postcode is only required when its field is shown
        if (ViewUtils.isVisible(postcodeField) && postcode.length() == 0) {
            postcodeMissing = true;
        }
        if (postcodeMissing) {
            root = cardLoginFragment.getView();
            ((NormalEditText) (root == null ? null : root.findViewById(R.id.postcodeField))).setError(cardLoginFragment.getResources().getString(R.string.requiredFields));
            root = cardLoginFragment.getView();
            ((NormalEditText) (root == null ? null : root.findViewById(R.id.postcodeField))).requestFocus();
            return;
        }
        // The fragment registered itself as this service's listener in onViewCreated, so the
        // outcome of this request is handled in onLoyaltyResult.
        LoyaltyService loyaltyService = cardLoginFragment.cardService;
        if (loyaltyService != null) {
            loyaltyService.requestLoyalty(cardNumber, postcode);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("cardService");
            throw null;
        }
    }

    /**
     * Tests length only, so whitespace counts as content.
     */
    private final boolean isNotEmpty(String str) {
        return str.length() > 0;
    }

    /**
     * Any success path needs a non-null getActivity(); without one nothing happens. A response with no body
     * still navigates, but it leaves the customer's loyalty unchanged.
     */
    @Override
    public void onLoyaltyResult(boolean success, Response<Loyalty> apiResponse) {
        if (success) {
            Activity activity = getActivity();
            if (activity != null) {
                if (apiResponse != null) {
                    Loyalty loyalty = apiResponse.body();
                    if (loyalty != null) {
                        // Throws if no ApiController is found for this context. The loyalty is
                        // stored only when a customer is already cached.
                        ApiController apiController = FendeniaApp.controllerFor(getContext());
                        Intrinsics.checkNotNull(apiController);
                        Customer customer = apiController.getCustomer();
                        if (customer != null) {
                            customer.setLoyalty(loyalty);
                        }
                    }
                }
                // Inside MainTabActivity the user is switched to the card tab; any other host
                // activity is closed.
                if (activity instanceof MainTabActivity) {
                    ((MainTabActivity) activity).showCardTab();
                } else {
                    activity.finish();
                }
            }
        } else {
            // requireActivity throws if the fragment is detached when a failure arrives, unlike
            // the success path, which just does nothing.
            FragmentActivity fragmentActivity = requireActivity();
            String title = getString(R.string.error_title);
            Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.error_title)");
            DialogUtils.showDialog(fragmentActivity, title, getString(R.string.associate_card_error_message));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 123 (the scanner) is handled here.
        if (requestCode != 123) {
            super.onActivityResult(requestCode, resultCode, intent);
        } else if (resultCode == Activity.RESULT_OK && intent != null) {
            // The scanner returns its text under the "result" extra.
            String stringExtra = intent.getStringExtra("result");
            if (stringExtra != null) {
                // An empty scan shows a short toast. A missing "result" extra is
                // ignored.
                if (isNotEmpty(stringExtra)) {
                    View root = getView();
                    EditText editText = (NormalEditText) (root == null ? null : root.findViewById(R.id.cardNumberField));
                    // Guards against the view or field being gone when the scanner returns.
                    if (editText != null) {
                        editText.setText(stringExtra);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.invalid_card_number, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        return layoutInflater.inflate(R.layout.fragment_card_login, viewGroup, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Holds the first granted result found, or null when none was granted.
        Integer granted;
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Scans every result for 0 (PERMISSION_GRANTED). Example: {-1} leaves granted null and
        // nothing happens; {0} stops at the first entry. The request code is not checked, so every
        // permission answer is handled the same way.
        int length = grantResults.length;
        int index = 0;
        while (true) {
            if (index >= length) {
                granted = null;
                break;
            }
            int result = grantResults[index];
            index++;
            if (result == 0) {
                granted = Integer.valueOf(result);
                break;
            }
        }
        // once a permission is granted, retry the scan
        if (granted != null) {
            granted.intValue();
            // Clicking the scan button runs onScanClicked again; with the permission now granted
            // it starts the scanner.
            View root = getView();
            View scanButton = root == null ? null : root.findViewById(R.id.scanButton);
            ((ImageView) scanButton).performClick();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // The listener is set right after creation, so the submit handler registered below always
        // has a service to use.
        this.cardService = new LoyaltyService(getContext());
        LoyaltyService loyaltyService = this.cardService;
        if (loyaltyService != null) {
            loyaltyService.setListener(this);
            View scanRoot = getView();
            View scanButton = scanRoot == null ? null : scanRoot.findViewById(R.id.scanButton);
            CardLoginFragment fragment = this;
            ((ImageView) scanButton).setOnClickListener(clicked -> onScanClicked(fragment, clicked));
            View connectRoot = getView();
            ((ButtonTextView) (connectRoot == null ? null : connectRoot.findViewById(R.id.connectCardButton)).findViewById(R.id.buttonTitle)).setText(R.string.connect_card_button);
            View validateRoot = getView();
            ((ButtonTextView) (validateRoot == null ? null : validateRoot.findViewById(R.id.validateCardButton)).findViewById(R.id.buttonTitle)).setText(R.string.validate_card);
            // A config flag picks visibility 0 (VISIBLE) or 8 (GONE). onSubmitClicked requires a
            // postcode only when this field is visible.
            View postcodeRoot = getView();
            ((NormalEditText) (postcodeRoot == null ? null : postcodeRoot.findViewById(R.id.postcodeField)))
                    .setVisibility(AppHelper.getBooleanSetting(getContext(), ConfigKey.ShowPostcodeAssociateCard) ? 0 : 8);
            View submitRoot = getView();
            (submitRoot != null ? submitRoot.findViewById(R.id.validateCardButton) : null).setOnClickListener(clicked -> onSubmitClicked(fragment, clicked));
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("cardService");
        throw null;
    }

    @Override
    public ScreenName getAnalyticsScreen() {
        // Screen name reported for analytics.
        return ScreenName.Login;
    }
}
