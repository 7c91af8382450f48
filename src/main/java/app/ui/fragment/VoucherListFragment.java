/*
 * Lists the current customer's available vouchers and opens the tapped one in a detail screen.
 * onCreateView fills in the empty-state message, loads vouchers through AppHelper when a customer
 * is known, and binds them to the list. The click handler then indexes that same vouchers field.
 * The empty message appears when there is no customer or no voucher.
 */
package app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.AppHelper;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.application.config.ConfigKey;
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity;
import com.fendenia.marionnaudfrance.ui.activity.DetailActivityRotation;
import com.gartetra.consumeraswatson.model.Customer;
import com.gartetra.consumeraswatson.model.Voucher;

import app.network.ApiController;
import app.ui.adapter.VoucherAdapter;
import app.util.ScreenName;

import java.util.List;

public class VoucherListFragment extends ToolbarFragment {
    VoucherAdapter voucherAdapter;
    View emptyView;
    /**
     * Stays null when no customer is available; it is shared by the adapter and onVoucherClicked.
     */
    List<Voucher> vouchers;

    @Override
    public ScreenName getAnalyticsScreen() {
        return ScreenName.Coupons;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            getActivity().setTitle(R.string.voucher_list_title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_create_new_account, container, false);

        emptyView = v.findViewById(R.id.no_elements_message);
        TextView emptyMessageTitleView = (TextView) emptyView.findViewById(R.id.no_elements_message_title);
        emptyMessageTitleView.setText(R.string.no_vouchers_shown_title);
        TextView emptyMessageTextView = (TextView) emptyView.findViewById(R.id.no_elements_message_message);
        // The PointsLimit config is read as a Double and truncated to int for the message
        // argument; for example, 150.0 becomes 150.
        emptyMessageTextView.setText(getResources().getString(R.string.no_vouchers_shown_message, new Object[]{Integer.valueOf(((Double) FendeniaApp.getAppConfig(getContext(), ConfigKey.PointsLimit)).intValue())}));

        ApiController apiController = FendeniaApp.controllerFor(v.getContext());
        // A missing controller is treated the same as having no customer.
        Customer customer = apiController != null ? apiController.getCustomer() : null;
        if (customer != null) {
            vouchers = AppHelper.getAvailableVouchers(getContext(), customer);
        }


        voucherAdapter = new VoucherAdapter(getActivity(), vouchers);
        ListView listView = (ListView) v.findViewById(R.id.listView);
        listView.setOnItemClickListener((parent, view, position, id) -> onVoucherClicked(parent, view, position, id));
        listView.setAdapter(voucherAdapter);
        // Covers both a null list (no customer) and an empty one.
        emptyView.setVisibility(vouchers != null && vouchers.size() > 0 ? View.GONE : View.VISIBLE);
        return v;
    }

    private void onVoucherClicked(AdapterView parent, View view, int position, long id) {
        // The click position indexes vouchers directly, relying on the adapter showing them in the
        // same order.
        Voucher voucher = vouchers.get(position);

        boolean showBarcode = AppHelper.getBooleanSetting(getContext(), ConfigKey.ShowBarcode);
        // When the ShowBarcode setting is on, DetailActivityRotation hosts the voucher screen;
        // otherwise plain DetailActivity does. Both receive the fragment through
        // DetailActivity.putFragmentExtras.
        Intent intent = new Intent(getActivity(), showBarcode ? DetailActivityRotation.class : DetailActivity.class);
        DetailActivity.putFragmentExtras(VoucherDetailFragment.newInstance(voucher), intent);
        startActivity(intent);
    }
}
