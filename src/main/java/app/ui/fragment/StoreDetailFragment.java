/*
 * Shows one store's details in a list and, when opened with a product, lets the user pick that
 * store. The factory methods put the store and the optional product into the arguments bundle.
 * onCreateView reads them back into the fields, builds the adapter and wires the select button.
 * onActivityCreated later sets the title from the store name. Picking the store sends it back to
 * the host activity's caller as a RESULT_OK intent and closes the host.
 */
package app.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatButton;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.AppHelper;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.application.config.ConfigKey;
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity;
import com.gartetra.consumeraswatson.model.Product;
import com.gartetra.consumeraswatson.model.Store;

import app.ui.adapter.StoreDetailAdapter;
import app.navigation.menu.WebViewFragment;
import app.util.ScreenName;

public class StoreDetailFragment extends ToolbarFragment {
    /**
     * Filled from the "store_key" argument in onCreateView, and stays null if that argument is
     * missing.
     */
    public Store store;
    /**
     * Filled from "product_key", so it is non-null only when built through newInstanceWithProduct;
     * its presence alone decides whether the select button shows.
     */
    public Product product;

    public static StoreDetailFragment newInstance(Store store) {
        StoreDetailFragment storeDetailFragment = new StoreDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("store_key", store);
        storeDetailFragment.setArguments(args);
        return storeDetailFragment;
    }

    /**
     * Builds on newInstance so that one bundle carries both "store_key" and "product_key"; the
     * null check only covers newInstance having set no arguments.
     */
    public static StoreDetailFragment newInstanceWithProduct(Store store, Product product) {
        StoreDetailFragment storeDetailFragment = newInstance(store);
        Bundle args = storeDetailFragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putSerializable("product_key", product);
        storeDetailFragment.setArguments(args);
        return storeDetailFragment;
    }

    @Override
    public ScreenName getAnalyticsScreen() {
        return ScreenName.StoreDetail;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The framework calls this after onCreateView, so store has already been read from the
        // arguments. The super call's toolbar update leaves the title alone because getScreenTitle
        // is null here, so the upper-cased store name is the title that applies.
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            getActivity().setTitle(store.getName().toUpperCase());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_store_detail, container, false);
        if (getArguments() != null) {
            if (getArguments().containsKey("store_key")) {
                store = (Store) getArguments().getSerializable("store_key");
            }
            if (getArguments().containsKey("product_key")) {
                product = (Product) getArguments().getSerializable("product_key");
            }
        }

        StoreDetailAdapter adapter = new StoreDetailAdapter(getActivity(), store, new StoreDetailAdapter.StoreClickListener() {
            @Override
            public void onStoreClick(Store store) {
                // An empty institute URL on the store falls back to the HomeInstituteUrl app
                // config value before resolveWebUrl runs; if the resolved URL is empty, the click
                // does nothing.
                String instituteUrl = AppHelper.resolveWebUrl(getActivity(), TextUtils.isEmpty(store.getInstituteUrl()) ? (String) FendeniaApp.getAppConfig(getContext(), ConfigKey.HomeInstituteUrl) : store.getInstituteUrl());
                if (!TextUtils.isEmpty(instituteUrl)) {
                    // The page opens in a separate DetailActivity that hosts a WebViewFragment,
                    // not inside this fragment's activity.
                    WebViewFragment fragment = WebViewFragment.newInstance(getActivity().getString(R.string.homepage_institute_label), instituteUrl);
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    DetailActivity.putFragmentExtras(fragment, intent);
                    startActivity(intent);
                }
            }
        });
        ListView listView = v.findViewById(R.id.listView);
        listView.setAdapter(adapter);

        Button btnSelectStore = (AppCompatButton) v.findViewById(R.id.btnSelectStore);
        btnSelectStore.setVisibility(product == null ? View.GONE : View.VISIBLE);
        btnSelectStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen store goes back under the same "store_key" key used for the
                // arguments, and finishing the host delivers the result to the activity that
                // started it for a result.
                Intent intent = new Intent();
                intent.putExtra("store_key", store);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });

        return v;
    }
}
