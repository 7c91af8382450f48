/*
 * Shows the product category tree in a RecyclerView and opens a product list when a category is
 * tapped. Without a category argument it shows the root tree, taken from the copy cached on the
 * application object or loaded through ProductService. On load, onCategoryLoaded drops banned
 * codes, caches the tree and refreshes the adapter. With a category argument it either shows that
 * category's children directly or, when the detail flag is set, requests its products. The
 * categoryOpening flag lets onCategoryClick open only one category until onResume runs.
 */
package app.navigation.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.application.config.ConfigKey;
import com.fendenia.marionnaudfrance.service.ProductService;
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity;
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity;
import com.fendenia.marionnaudfrance.ui.widget.ServerErrorDialogFragment;
import com.gartetra.consumeraswatson.model.ProductCategory;
import com.gartetra.consumeraswatson.model.ProductsPagination;

import app.ui.adapter.ShoppingAdapter;
import app.ui.fragment.ProductsFragment;
import app.util.DialogUtils;
import app.util.ErrorMessages;
import app.util.ScreenName;

import java.util.Iterator;
import java.util.List;

import retrofit2.Response;

public class ShoppingFragment2 extends BasketFragment implements ProductService.ProductPageListener {

    /**
     * Root tree shown by the adapter; it stays null when a category argument was given.
     */
    private ProductCategory productCategory;
    protected ShoppingAdapter adapter;
    protected ProductService productLoader;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    /**
     * Blocks repeated taps from opening a category twice; it is reset in onResume when the screen comes
     * back.
     */
    private boolean categoryOpening;

    /**
     * Category stored under ARG_PRODUCT_CATEGORY, or null when there are no arguments or no such
     * key; null means the root tree is shown.
     */
    private ProductCategory getCategoryArg() {
        return getArguments() != null ? (ProductCategory) getArguments().getSerializable("ARG_PRODUCT_CATEGORY") : null;
    }

    /**
     * False when arguments are missing, so only an explicit true flag switches to the product
     * request.
     */
    private boolean isDetailArg() {
        return getArguments() != null && getArguments().getBoolean("ARG_PRODUCTS_DETAIL");
    }

    /**
     * The flag is set before opening and only cleared in onResume, so a second tap before the new
     * screen covers this one does nothing.
     */
    private void onCategoryClick(View view, ProductCategory category, ImageView imageView, boolean root) {
        if (!categoryOpening) {
            categoryOpening = true;
            openCategory(getActivity(), category, null, view, root, false);
        }
    }

    /**
     * Inside MainTabActivity the product list is pushed onto the current tab; any other activity
     * starts a DetailActivity holding it.
     */
    public static void openCategory(Activity activity, ProductCategory category, String title, View view, boolean root, boolean products) {
        ProductsFragment fragment = ProductsFragment.newInstance(category, title, null, products);

        if (activity instanceof MainTabActivity) {
            ((MainTabActivity) activity).pushFragment(fragment);
        } else {
            Intent intent = DetailActivity.createIntent(activity, fragment);
            activity.startActivity(intent);
        }
    }

    /**
     * Rebinds the tree and redraws every row, since the tree is replaced as a whole rather than
     * changed item by item.
     */
    private void refreshAdapter() {
        adapter.setCategory(productCategory);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPagesLoaded(Response response, ProductsPagination products) {
    }

    /**
     * Three cases. No argument loads the root tree and shows progress until onCategoryLoaded. An
     * argument without the detail flag shows its children at once in CATEGORY mode with no
     * request. An argument with the flag shows progress and loads its products. The server-error
     * dialog also calls this method to retry.
     */
    protected void loadCategories() {
        if (getCategoryArg() == null) {
            productLoader.loadCategories();
            progressBar.setVisibility(View.VISIBLE);
        } else if (!isDetailArg()) {
            progressBar.setVisibility(View.GONE);
            adapter.setViewMode(ShoppingAdapter.ViewMode.CATEGORY);
            adapter.setCategory(getCategoryArg());
        } else {
            progressBar.setVisibility(View.VISIBLE);
            productLoader.loadCategoryProducts(getCategoryArg());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The loader is tied to the view's lifetime: it is created here and destroyed in
        // onDestroyView.
        productLoader = new ProductService(getContext());
        productLoader.setListener(this);
        View view = inflater.inflate(R.layout.fragment_shopping, container, false);
        progressBar = view.findViewById(R.id.progress);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new ShoppingAdapter();
        adapter.setItemClickListener(this::onCategoryClick);
        recyclerView.setAdapter(adapter);
        // The application-wide cached tree is used only on the root screen; with a category
        // argument this stays null and loadCategories takes the argument path.
        productCategory = getCategoryArg() == null ? FendeniaApp.getAppFromContext(getContext()).getProductCategory() : null;

        if (productCategory != null) {
            // Cached data is shown without the entry animation and without a request.
            adapter.setShowAnimation(false);
            refreshAdapter();
            progressBar.setVisibility(View.GONE);
        } else {
            loadCategories();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        productLoader.destroy();
        super.onDestroyView();
    }

    @Override
    public void onCategoryLoaded(Response response, ProductCategory category) {
        progressBar.setVisibility(View.GONE);
        // A null response means no HTTP response was received; a generic dialog is shown and
        // nothing is cached.
        if (response == null) {
            DialogUtils.showResourceDialog(getContext(), R.string.app_name, R.string.error_title);
            return;
        }
        if (response.isSuccessful()) {
            List<String> bannedCategories = (List<String>) FendeniaApp.getAppConfig(getContext(), ConfigKey.BannedCategories);

            // Drop the categories that the configuration bans
            Iterator<ProductCategory> categoryIterator = category.getCategories().iterator();
            while (categoryIterator.hasNext()){
                ProductCategory c = categoryIterator.next();
                if(bannedCategories.contains(c.getCode())){
                    categoryIterator.remove();
                }
            }

            // The filtered tree is cached on the application so a later root screen can show it
            // without a request; the adapter is refreshed only when the application object is
            // found.
            this.productCategory = category;
            FendeniaApp app = FendeniaApp.getAppFromContext(getContext());
            if (app != null) {
                app.setProductCategory(category);
                refreshAdapter();
            }
        } else {
            int status = response.code();
            // Server-error statuses get a dialog whose retry calls loadCategories again; any other
            // failed status shows the error alert built from the response.
            if (ServerErrorDialogFragment.isServerError(status)) {
                ServerErrorDialogFragment.create(this::loadCategories).showIfServerError(getChildFragmentManager(), status);
            } else {
                ErrorMessages.showErrorAlert(getActivity(), response);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on every return so a category can be tapped again after coming back from a
        // product list.
        categoryOpening = false;
    }

    @Override
    public ScreenName getAnalyticsScreen() {
        return ScreenName.Shopping;
    }

    @Override
    public String getScreenTitle() {
        // The root screen shows the upper-cased shopping label, and a category screen shows that
        // category's name.
        if (getCategoryArg() == null) {
            return getString(R.string.shopping_label).toUpperCase();
        }
        return getCategoryArg().getName();
    }

}
