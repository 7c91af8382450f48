/*
 * Shows personal promotions in a RecyclerView in one of two modes. With no usable bundle argument,
 * it lists a description row, one carousel row per bundle and one row per unbundled promotion.
 * With a bundle, it lists that bundle's promotions, marks the bundle read and may show an activate
 * button. loadPromotions rebuilds the list on view creation, on every resume and after a
 * successful activation reported through onSuccess.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.service.PromotionService;
import com.fendenia.marionnaudfrance.service.PromotionUtils;
import com.fendenia.marionnaudfrance.ui.activity.MyFendeniaActivity;
import com.fendenia.marionnaudfrance.ui.activity.PersonalPromoActivity;
import com.gartetra.consumeraswatson.model.PersonalPromotion;
import com.gartetra.consumeraswatson.model.PersonalPromotionBundle;

import app.ui.adapter.PromotionAdapter;
import app.util.DialogUtils;
import app.util.ErrorMessages;

import java8.util.stream.StreamSupport;

import java.util.LinkedList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class MyFendeniaFragment extends Fragment implements PromotionAdapter.PromotionListener, PromotionService.ResultListener {

    private static final String ARG_BUNDLE = "ARG_BUNDLE";

    private RecyclerView recyclerView;
    private PromotionAdapter adapter;
    private PromotionService promotionService;
    private View activateButton;

    /**
     * Set only in bundle mode, from the application's own record; in overview mode it stays null
     * and is still passed along when a promotion is opened.
     */
    private PersonalPromotionBundle selectedBundle = null;

    /**
     * Asks the service to refresh promotions for the bundle id; the outcome comes back through
     * this fragment's ResultListener methods.
     */
    private void activateBundle(String bundleId, View view) {
        promotionService.refreshPromotions(bundleId);
    }

    public static Fragment newInstance() {
        return new MyFendeniaFragment();
    }

    /**
     * The bundle is stored as a Serializable argument, and only its id is used later to look up
     * the application's record.
     */
    public static Fragment newInstanceWithBundle(PersonalPromotionBundle bundle) {
        Fragment fragment = new MyFendeniaFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_BUNDLE, bundle);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Log.d("MyFendeniaFragment", "onCreateView: MyFendeniaFragment");

        View view = inflater.inflate(R.layout.fragment_my_fendenia, container, false);

        activateButton = view.findViewById(R.id.btnActivateBundle);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new PromotionAdapter();
        adapter.setListener(this);

        promotionService = new PromotionService(getContext());
        promotionService.withListener(this);

        // Items are set on the adapter before it is attached, so the first layout already has
        // them.
        loadPromotions();

        recyclerView.setAdapter(adapter);

        return view;
    }

    private void loadPromotions() {
        // Guards against calls made before onCreateView has bound the views.
        if (recyclerView != null) {

            List<PromotionAdapter.PromotionItem> items = new LinkedList<>();

            List<PersonalPromotion> promotions = null;
            // Bundle mode needs an argument bundle and a matching application record. If the
            // lookup by id fails or the record has no promotion list, promotions stays null and
            // the overview branch below runs instead.
            if (getArguments() != null && getContext() != null) {
                PersonalPromotionBundle bundle = (PersonalPromotionBundle) getArguments().getSerializable(ARG_BUNDLE);
                if (bundle != null) {
                    selectedBundle = FendeniaApp.getAppFromContext(getContext()).getBundleById(bundle.getId());
                    if (selectedBundle != null) {
                        promotions = selectedBundle.getPersonalPromotions();
                        if (!selectedBundle.isRead()) {
                            FendeniaApp.getAppFromContext(getContext()).markBundleRead(selectedBundle.getId());
                        }
                    }
                }
            }

            // Overview mode: an empty or null list picks the no-promotions description, bundles
            // are listed before unbundled promotions, and the activate button is hidden.
            if (promotions == null) {
                promotions = PromotionUtils.getPromotions(getContext());
                PromotionUtils.BundledPromotions bundledPromotions = PromotionUtils.bundlePromotions(PromotionUtils.getBundles(getContext()), promotions);

                items.add(new PromotionAdapter.PromotionItem(
                    getString((promotions != null && promotions.size() > 0) ? R.string.mymarionnaud_description : R.string.mymarionnaud_no_promotions_description),
                    PromotionAdapter.PromotionItemType.DESCRIPTION
                ));

                StreamSupport.stream(bundledPromotions.getBundles()).forEach(bundle -> items.add(new PromotionAdapter.PromotionItem(bundle, PromotionAdapter.PromotionItemType.CAROUSEL)));
                StreamSupport.stream(bundledPromotions.getUnbundled()).forEach(promo -> items.add(new PromotionAdapter.PromotionItem(promo, PromotionAdapter.PromotionItemType.PROMO)));

                activateButton.setVisibility(View.GONE);

            } else {

                StreamSupport.stream(promotions).forEach(promo -> items.add(new PromotionAdapter.PromotionItem(promo, PromotionAdapter.PromotionItemType.PROMO)));

                // The button becomes visible only when this flag is false: no promotion in the
                // bundle is activated and the bundle type is ALL_IN. One activated promotion, or
                // any other type, keeps it hidden.
                boolean showActivateButton =
                    StreamSupport.stream(promotions).filter(PersonalPromotion::isActivated).findFirst().isPresent()
                    || selectedBundle.getType() != PersonalPromotionBundle.Type.ALL_IN;

                if (!showActivateButton) {
                    activateButton.setVisibility(View.VISIBLE);
                    String bundleId = selectedBundle.getId();
                    // The id is captured in a local so the click targets the bundle shown when the
                    // list was built.
                    activateButton.setOnClickListener(v -> activateBundle(bundleId, v));
                } else {
                    activateButton.setVisibility(View.GONE);
                }

            }

            // The adapter receives a fresh list each time, and notifyDataSetChanged redraws every
            // row.
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBundleSelected(PersonalPromotionBundle bundle) {
        startActivity(MyFendeniaActivity.Companion.newIntent(getContext(), bundle));
    }

    @Override
    public void onPromotionSelected(PersonalPromotion promotion) {
        startActivity(PersonalPromoActivity.Companion.newIntent(getContext(), promotion, selectedBundle));
    }

    @Override
    public void onResume() {
        super.onResume();

        loadPromotions();
    }

    @Override
    public void onSuccess(Response<ResponseBody> response) {
        // A successful activation shows a dialog whose action reloads the list; a null or failed
        // response goes to the error alert helper.
        if (response != null && response.isSuccessful()) {
            DialogUtils.showDialogWithAction(
                getActivity(),
                getString(R.string.app_name),
                getString(R.string.promotion_activated),
                this::loadPromotions
            );
        } else {
            ErrorMessages.showErrorAlert(getActivity(), response);
        }
    }

    @Override
    public void onError(Response<ResponseBody> response) {

    }

}
