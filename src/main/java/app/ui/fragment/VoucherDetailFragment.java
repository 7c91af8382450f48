/*
 * Shows one voucher with its EAN-13 barcode, either in a full layout or in a barcode-only layout.
 * The full layout adds the customer's name, card number, amount, validity and a copyable online
 * code. A non-null beneficiary view selects the full layout. The voucher comes from the
 * "voucher_key" argument. App config flags decide whether the barcode container and the online
 * code section show, and whether the online code is the raw or the encoded number. Tapping the
 * copy button puts the code on the clipboard and confirms it in a dialog.
 */
package app.ui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.AppHelper;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.application.config.ConfigKey;
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity;
import com.fendenia.marionnaudfrance.ui.widget.ButtonTextView;
import com.fendenia.marionnaudfrance.utils.CodeEncoder;
import com.gartetra.consumeraswatson.model.Customer;
import com.gartetra.consumeraswatson.model.Voucher;

import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.ScreenName;

public class VoucherDetailFragment extends ToolbarFragment {
    /**
     * Read from the arguments in onCreateView; when it is null, nothing is filled in and the
     * screen is locked to portrait.
     */
    private Voucher voucher;


    public static VoucherDetailFragment newInstance(Voucher voucher) {
        VoucherDetailFragment voucherDetailFragment = new VoucherDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("voucher_key", voucher);
        voucherDetailFragment.setArguments(args);
        return voucherDetailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_voucher, container, false);

        if (getArguments() != null) {
            if (getArguments().containsKey("voucher_key")) {
                voucher = (Voucher) getArguments().getSerializable("voucher_key");
            }
        }

        if (voucher != null) {
            if (getActivity() != null) {
                // The title is the voucher's status text rather than a fixed string.
                getActivity().setTitle(voucher.getStatus(getContext()));
            }

            FendeniaApp app = FendeniaApp.getAppFromContext(v.getContext());
            Customer customer = FendeniaApp.controllerFor(getActivity()).getCustomer();
            // Default barcode size from dimension resources; the barcode-only branch replaces it
            // with values based on the screen.
            int barcodeWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.barcode_width);
            int barcodeHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.barcode_height);
            TextView beneficiarytxt = (TextView) v.findViewById(R.id.beneficiary);
            final String codeNumber;
            if (beneficiarytxt != null) {
                // Without a customer, the name and card number keep their layout defaults while
                // the voucher fields below are still filled.
                if (customer != null) {
                    beneficiarytxt.setText(customer.getName());
                    ((TextView) v.findViewById(R.id.cardNumber)).setText(customer.getLoyalty().getCardNumber());
                }

                ((TextView) v.findViewById(R.id.barcodeString)).setText(voucher.getCodeNumber());
                ((TextView) v.findViewById(R.id.ammount)).setText(voucher.getValue());
                ((TextView) v.findViewById(R.id.validity)).setText(getActivity().getString(R.string.voucher_validity_message, AppHelper.getVoucherExpiryDate(getContext(), voucher)));

                // With ShowBarcode off, the barcode container is hidden and the online code is the
                // plain voucher number. With it on, the code shown and copied is CodeEncoder's
                // output. The barcode image always encodes the plain number either way.
                if (!(Boolean) app.getConfig(ConfigKey.ShowBarcode)) {
                    v.findViewById(R.id.barcodeContainer).setVisibility(View.GONE);
                    codeNumber = voucher.getCodeNumber();
                } else {
                    codeNumber = CodeEncoder.encodeCode(voucher.getCodeNumber());
                }
                // hide the online code when vouchers are not shown or bonus vouchers are hidden
                if (!(Boolean) app.getConfig(ConfigKey.ShowVoucher) ||
                        AppHelper.getBooleanSetting(getContext(), ConfigKey.HideVoucherBonus)) {
                    v.findViewById(R.id.containerOnlineCode).setVisibility(View.GONE);
                }

                // set copy online code
                TextView txtOnlineCode = (TextView) v.findViewById(R.id.txtOnlineCode);
                ButtonTextView buttonTitle = (ButtonTextView) v.findViewById(R.id.buttonTitle);
                txtOnlineCode.setText(codeNumber);
                buttonTitle.setText(R.string.copy_your_online_code);
                buttonTitle.setAllCaps(true);
                // The lambda captures the final codeNumber chosen above, so the clipboard gets
                // exactly what txtOnlineCode shows.
                buttonTitle.setOnClickListener(onCopyCode -> copyToClipboard(v, codeNumber, onCopyCode));
            } else {
                // barcode-only layout: hide the action bar and size the barcode from the screen width
                ((DetailActivity) getActivity()).getSupportActionBar().hide();
                // Width and height become 80% and 40% of the screen width, truncated to int; for
                // example, a 1080-pixel screen gives an 864 by 432 barcode.
                barcodeWidth = Double.valueOf(AppUtils.getScreenWidth(getActivity()) * 0.8).intValue();
                barcodeHeight = Double.valueOf(AppUtils.getScreenWidth(getActivity()) * 0.4).intValue();
            }
            ImageView barcode = (ImageView) v.findViewById(R.id.barcode);

            // Encoding failures, such as a code that EAN-13 does not accept, are logged and leave
            // the image unset rather than stopping the screen.
            try {
                barcode.setImageBitmap(
                        AppUtils.encodeBitmap(voucher.getCodeNumber(), BarcodeFormat.EAN_13, barcodeWidth, barcodeHeight));

            } catch (Exception e) {
                Log.d("EXCEPTION", e.getMessage());
            }

        } else {
            if(getActivity() != null)
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        return v;
    }

    private void copyToClipboard(View v, String codeNumber, View onCopyCode) {
        ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // "online_code" is only the clip's label; the clip text is the code number passed in.
        ClipData clip = ClipData.newPlainText("online_code", codeNumber);
        clipboard.setPrimaryClip(clip);
        DialogUtils.showResourceDialog(getContext(), R.string.voucher_copied, R.string.voucher_copied_message);
    }


    @Override
    public ScreenName getAnalyticsScreen() {
        return ScreenName.CouponDetail;
    }
}
