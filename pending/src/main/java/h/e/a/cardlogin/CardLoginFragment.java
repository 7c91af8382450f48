package h.e.a.cardlogin;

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
import com.fendenia.marionnaudfrance.application.AppConfig;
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

import app.main.ui.ViewIds;
import app.ui.fragment.ToolbarFragment;
import app.network.ApiController;
import app.util.DialogUtils;
import app.util.ScreenName;

import k.b0.d.g_2;
import k.b0.d.j_2;

import q.t;

public class CardLoginFragment extends ToolbarFragment implements LoyaltyService.LoyaltyCallback {
    public static final Companion Companion = new Companion(null);
    private LoyaltyService cardService;

    public static final class Companion {
        private Companion() {
        }

        public Companion(g_2 marker) {
            this();
        }

        public final CardLoginFragment create() {
            return new CardLoginFragment();
        }
    }

    public static final CardLoginFragment newInstance() {
        return Companion.create();
    }

    /**
     * A result other than 0 (PERMISSION_GRANTED) asks for the camera permission with request code
     * 100. A granted permission opens the scanner with request code 123, which onActivityResult
     * must match.
     */
    private static final void onScanClicked(CardLoginFragment cardLoginFragment, View view) {
        j_2.f(cardLoginFragment, "this$0");
        if (ContextCompat.checkSelfPermission(cardLoginFragment.X1(), "android.permission.CAMERA") != 0) {
            cardLoginFragment.requestPermissions(new String[]{"android.permission.CAMERA"}, 100);
        } else {
            cardLoginFragment.startActivityForResult(new Intent(cardLoginFragment.L(), ScannerActivity.class), 123);
        }
    }

    /**
     * Reads both fields before validating. An empty card number sets an error on its field,
     * focuses it and stops.
     */
    private static final void onSubmitClicked(CardLoginFragment cardLoginFragment, View view) {
        j_2.f(cardLoginFragment, "this$0");
        View root = cardLoginFragment.w0();
        boolean postcodeMissing = false;
        String cardNumber = String.valueOf(((NormalEditText) (root == null ? null : root.findViewById(ViewIds.cardNumberField))).getText());
        root = cardLoginFragment.w0();
        String postcode = String.valueOf(((NormalEditText) (root == null ? null : root.findViewById(ViewIds.postcodeField))).getText());
        if (!cardLoginFragment.isNotEmpty(cardNumber)) {
            root = cardLoginFragment.w0();
            ((NormalEditText) (root == null ? null : root.findViewById(ViewIds.cardNumberField))).setError(cardLoginFragment.n0().getString(R.string.invalid_card_number));
            root = cardLoginFragment.w0();
            ((NormalEditText) (root == null ? null : root.findViewById(ViewIds.cardNumberField))).requestFocus();
            return;
        }
        // A valid card number has its error cleared, and focus returns to the card field before
        // the postcode check.
        root = cardLoginFragment.w0();
        ((NormalEditText) (root == null ? null : root.findViewById(ViewIds.cardNumberField))).setError(null);
        root = cardLoginFragment.w0();
        ((NormalEditText) (root == null ? null : root.findViewById(ViewIds.cardNumberField))).requestFocus();
        root = cardLoginFragment.w0();
        // The postcode field's visibility is set in onViewCreated from the
        // ShowPostcodeAssociateCard setting.
        View postcodeField = root == null ? null : root.findViewById(ViewIds.postcodeField);
        j_2.e(postcodeField, "postcodeField");
        // the postcode is only required when its field is shown
        if (ViewUtils.isVisible(postcodeField) && postcode.length() == 0) {
            postcodeMissing = true;
        }
        if (postcodeMissing) {
            root = cardLoginFragment.w0();
            ((NormalEditText) (root == null ? null : root.findViewById(ViewIds.postcodeField))).setError(cardLoginFragment.n0().getString(R.string.requiredFields));
            root = cardLoginFragment.w0();
            ((NormalEditText) (root == null ? null : root.findViewById(ViewIds.postcodeField))).requestFocus();
            return;
        }
        // cardService is assigned in onViewCreated. If it is still null here, the code ends in the
        // throw below.
        LoyaltyService loyaltyService = cardLoginFragment.cardService;
        if (loyaltyService != null) {
            loyaltyService.requestLoyalty(cardNumber, postcode);
        } else {
            j_2.r("cardService");
            throw null;
        }
    }

    private final boolean isNotEmpty(String str) {
        return str.length() > 0;
    }

    /**
     * Any success path needs a non-null L(); without one nothing happens. A response with no body
     * still navigates, but it leaves the customer's loyalty unchanged.
     */
    @Override
    public void onLoyaltyResult(boolean success, t<Loyalty> apiResponse) {
        if (success) {
            Activity activity = L();
            if (activity != null) {
                if (apiResponse != null) {
                    Loyalty loyalty = apiResponse.a();
                    if (loyalty != null) {
                        ApiController apiController = FendeniaApp.Companion.getApiController(S());
                        j_2.d(apiController);
                        Customer customer = apiController.getCustomer();
                        if (customer != null) {
                            customer.setLoyalty(loyalty);
                        }
                    }
                }
                // Inside MainTabActivity this switches to the card tab. Any other host activity is
                // finished.
                if (activity instanceof MainTabActivity) {
                    ((MainTabActivity) activity).showCardTab();
                } else {
                    activity.finish();
                }
            }
        } else {
            FragmentActivity fragmentActivity = X1();
            String title = t0(R.string.error_title);
            j_2.e(title, "getString(R.string.error_title)");
            // A failed request shows an error dialog and the form stays as it is.
            DialogUtils.showDialog(fragmentActivity, title, t0(R.string.associate_card_error_message));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 123 (the scanner) is handled here. -1 is RESULT_OK.
        if (requestCode != 123) {
            super.onActivityResult(requestCode, resultCode, intent);
        } else if (resultCode == -1 && intent != null) {
            String stringExtra = intent.getStringExtra("result");
            if (stringExtra != null) {
                // An empty scan shows a short toast (duration 0). A missing "result" extra is
                // ignored.
                if (isNotEmpty(stringExtra)) {
                    View root = w0();
                    EditText editText = (NormalEditText) (root == null ? null : root.findViewById(ViewIds.cardNumberField));
                    if (editText != null) {
                        editText.setText(stringExtra);
                    }
                } else {
                    Toast.makeText(L(), (int) R.string.invalid_card_number, 0).show();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        j_2.f(layoutInflater, "inflater");
        return layoutInflater.inflate((int) R.layout.fragment_card_login, viewGroup, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Integer granted;
        j_2.f(permissions, "permissions");
        j_2.f(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Finds the first entry equal to 0 (PERMISSION_GRANTED). requestCode is not checked, so
        // any result with a granted entry clicks the scan button again.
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
            View root = w0();
            View scanButton = root == null ? null : root.findViewById(ViewIds.scanButton);
            ((ImageView) scanButton).performClick();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        j_2.f(view, "view");
        super.onViewCreated(view, bundle);
        // cardService must exist before the click handlers below run, because onSubmitClicked
        // requires it.
        this.cardService = new LoyaltyService(S());
        LoyaltyService loyaltyService = this.cardService;
        if (loyaltyService != null) {
            loyaltyService.setListener(this);
            View scanRoot = w0();
            View scanButton = scanRoot == null ? null : scanRoot.findViewById(ViewIds.scanButton);
            CardLoginFragment fragment = this;
            ((ImageView) scanButton).setOnClickListener(clicked -> onScanClicked(fragment, clicked));
            View connectRoot = w0();
            ((ButtonTextView) (connectRoot == null ? null : connectRoot.findViewById(ViewIds.connectCardButton)).findViewById(R.id.buttonTitle)).setText(R.string.connect_card_button);
            View validateRoot = w0();
            ((ButtonTextView) (validateRoot == null ? null : validateRoot.findViewById(ViewIds.validateCardButton)).findViewById(R.id.buttonTitle)).setText(R.string.validate_card);
            View postcodeRoot = w0();
            ((NormalEditText) (postcodeRoot == null ? null : postcodeRoot.findViewById(ViewIds.postcodeField)))
                    .setVisibility(AppHelper.getBooleanSetting(S(), AppConfig.ConfigKey.ShowPostcodeAssociateCard) ? 0 : 8);
            View submitRoot = w0();
            (submitRoot != null ? submitRoot.findViewById(ViewIds.validateCardButton) : null).setOnClickListener(clicked -> onSubmitClicked(fragment, clicked));
            return;
        }
        j_2.r("cardService");
        throw null;
    }

    @Override
    public ScreenName getAnalyticsScreen() {
        return ScreenName.Login;
    }
}
