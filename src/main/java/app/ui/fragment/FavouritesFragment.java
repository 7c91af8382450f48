/*
 * Shows the stored favourite products and lets the user open or remove them, or add them to the
 * cart one at a time or all together. onCreateView builds the adapter and its action listener,
 * fetches products for the saved codes through CartPresenter with SearchResultCallback, and fills
 * the category strip from app config. Adding needs a logged-in customer; otherwise the request is
 * kept in pendingProduct or addAllPending and replayed in onResume after login. Add-all walks the
 * list through showSelverelFor and SequentialAddCallback, one cart call at a time, and the
 * callback classes reach private state through the static accessors.
 */
package app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.config.ConfigKey;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.service.FavouritesManager;
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity;
import com.fendenia.marionnaudfrance.ui.activity.SelverelActivity;
import com.fendenia.marionnaudfrance.ui.activity.ProductDetailActivityNew;
import com.gartetra.consumeraswatson.model.Customer;
import com.gartetra.consumeraswatson.model.Product;
import com.gartetra.consumeraswatson.model.navigationmenu.NavigationMenuResponse;

import app.presenter.CartPresenter;
import app.util.ScreenName;
import app.ui.adapter.FavouritesAdapter;
import app.navigation.menu.BasketFragment;
import app.navigation.menu.ShoppingFragment;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class FavouritesFragment extends BasketFragment {

    /**
     * Created in onCreateView only when a context is available; the callbacks read it through
     * getAdapter.
     */
    private FavouritesAdapter adapter;
    /**
     * Product whose add-to-bag tap came while logged out; onResume replays it and clears it once a
     * customer exists.
     */
    private Product pendingProduct;
    /**
     * Set when add-all is tapped while logged out; onResume clears it and clicks the add-all
     * button again.
     */
    private boolean addAllPending;
    /**
     * Presenter shared by single adds and the sequential add-all chain; assigned in onCreateView.
     */
    private CartPresenter productService;

    /**
     * Static bridge so SequentialAddCallback can continue the chain at the given index.
     */
    public static void addEntryAt(final FavouritesFragment fragment, final List<? extends Product> entries, final int index) {
        fragment.showSelverelFor(entries, index);
    }

    public static FavouritesAdapter getAdapter(final FavouritesFragment fragment) {
        return fragment.adapter;
    }

    /**
     * Called by both add callbacks when they finish, to refresh the cart.
     */
    public static void onItemsAdded(final FavouritesFragment fragment) {
        fragment.refreshCart();
    }

    @Override
    protected int getMenuResId() {
        return R.menu.menu_basket;
    }

    @Override
    public boolean isBasketVisible() {
        return true;
    }

    @Override
    public ScreenName getAnalyticsScreen() {
        return ScreenName.Favourites;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(R.string.favorite_label);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The fragment_favourites layout is inflated here regardless of the superclass result, and
        // this view is the one returned.
        final View view = inflater.inflate(R.layout.fragment_favourites, container, false);
        final Context context = getContext();
        // Without a context nothing is wired: the view is returned with no adapter, no list data
        // and no listeners.
        if (context != null) {
            adapter = new FavouritesAdapter(context);
            adapter.setListener(new FavouritesAdapter.ItemActionListener() {
                // Deletes the code from saved favourites, then from the adapter, switches to the
                // empty layout if nothing is left, and rewrites the count text.
                private static void removeFromFavourites(@NonNull final Context context, @NonNull final Product product, @NonNull final FavouritesFragment fragment, final DialogInterface dialog, final int which) {
                    FavouritesManager.Companion.removeFavourite(context, product.getCode());
                    Snackbar.make(fragment.requireActivity().findViewById(android.R.id.content), R.string.removed_from_favourite_message, Snackbar.LENGTH_LONG).show();
                    FavouritesFragment.getAdapter(fragment).removeItemByCode(product.getCode());
                    if (FavouritesFragment.getAdapter(fragment).getItems().isEmpty()) {
                        final View root = fragment.getView();
                        final RelativeLayout contentLayout = root == null ? null : (RelativeLayout) root.findViewById(R.id.favouritesLayout);
                        if (contentLayout != null) {
                            contentLayout.setVisibility(View.GONE);
                        }
                        final View emptyRoot = fragment.getView();
                        final RelativeLayout emptyLayout = emptyRoot == null ? null : (RelativeLayout) emptyRoot.findViewById(R.id.emptyLayout);
                        if (emptyLayout != null) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    final View root = fragment.getView();
                    final TextView countText = root == null ? null : (TextView) root.findViewById(R.id.favouritesCount);
                    if (countText != null) {
                        // More than one item uses the plural message; zero and one both use the
                        // singular one.
                        countText.setText(
                                FavouritesFragment.getAdapter(fragment).getItems().size() > 1
                                        ? fragment.getString(R.string.favourite_products_number_message, FavouritesFragment.getAdapter(fragment).getItems().size())
                                        :  fragment.getString(R.string.favourite_product_number_message, FavouritesFragment.getAdapter(fragment).getItems().size()));
                    }
                }

                private static void dismissDialog(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }

                @Override
                public void onRemoveClick(@NonNull final Product product) {
                    // Removal happens only after the user confirms in this dialog; the negative
                    // button only dismisses it.
                    new AlertDialog.Builder(context, R.style.AlertDialogStyle)
                            .setTitle(R.string.favorite_label)
                            .setMessage(R.string.remove_from_favorite_message)
                            .setPositiveButton(R.string.remove_from_favorite_yes_text, (dialog, which) -> removeFromFavourites(context, product, FavouritesFragment.this, dialog, which))
                            .setNegativeButton(R.string.remove_from_favorite_no_text, (dialog, which) -> dismissDialog(dialog, which))
                            .show();
                }

                @Override
                public void onAddToBagClick(@NonNull final Product product) {
                    // A logged-out tap does not add anything now; the product waits in
                    // pendingProduct until onResume sees a customer.
                    if (getSession().getCustomer() == null) {
                        // remembered until the user returns from the login screen
                        pendingProduct = product;
                        SelverelActivity.LoginActivityCompanion.startLogin(requireActivity());
                    } else {
                        ((ProgressBar) view.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
                        SelverelActivity.LoginActivityCompanion
                                .addToCart(requireActivity(), productService, product, new AddSingleCallback(view, FavouritesFragment.this));
                    }
                }

                @Override
                public void onOpenClick(@NonNull final Product product) {
                    startActivity(ProductDetailActivityNew.createIntent(context, product));
                }
            });
            ((RecyclerView) view.findViewById(R.id.favouritesList)).setLayoutManager(new LinearLayoutManager(context));
            ((RecyclerView) view.findViewById(R.id.favouritesList)).setAdapter(adapter);

            final CartPresenter presenter = new CartPresenter(context);
            // An empty code list skips the network fetch and shows the empty layout directly.
            List<String> codes = FavouritesManager.getFavourites(context);
            if (!codes.isEmpty()) {
                final ProgressBar progressBar = view.findViewById(R.id.progressBar);
                progressBar.setVisibility(View.VISIBLE);
                // SearchResultCallback hides this spinner, fills the adapter in code order and
                // sets the count text.
                presenter.fetchProductsByCodes(codes, new SearchResultCallback(view, FavouritesFragment.this, context, codes));
            } else {
                final RelativeLayout contentLayout = view.findViewById(R.id.favouritesLayout);
                if (contentLayout != null) {
                    contentLayout.setVisibility(View.GONE);
                }
                final RelativeLayout emptyLayout = view.findViewById(R.id.emptyLayout);
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }

            // Kept so later add-to-bag and add-all taps reuse this presenter.
            productService = presenter;

            // A missing config value counts as no categories.
            List<?> configValue = (List<?>) FendeniaApp.getAppConfig(context, ConfigKey.WishlistCategories);
            if (configValue == null) {
                configValue = Collections.emptyList();
            }

            // round trip through JSON to turn the config value into typed components
            final Type type = new CategoryTypeToken().getType();
            final String element = new Gson().toJson(configValue);
            // A null parse result becomes an empty list, so the loop below runs zero times.
            List<NavigationMenuResponse.Component> components = new Gson().fromJson(element, type);
            if (components == null) {
                components = Collections.emptyList();
            }
            if (view != null) {
                FlexboxLayout wishlistFlexBoxLayout = view.findViewById(R.id.categoriesLayout);
                if (wishlistFlexBoxLayout != null) {
                    // Cleared before the entries are added, so the strip holds only the configured
                    // components.
                    wishlistFlexBoxLayout.removeAllViews();
                }
            }
            for (final NavigationMenuResponse.Component component : components) {
                // Each config component becomes one entry view built by ShoppingFragment's
                // companion.
                final View vComponent = ShoppingFragment.Companion.createEntryView(getActivity(), component, false);
                if (view != null) {
                    FlexboxLayout wishlistFlexBoxLayout = view.findViewById(R.id.categoriesLayout);
                    if (wishlistFlexBoxLayout != null) {
                        wishlistFlexBoxLayout.addView(vComponent);
                    }
                }
            }


            // The footer layout serves as the add-all button: its detail area is hidden and its
            // label replaced.
            View wishlistMakeuplookProductsFooter = view.findViewById(R.id.footer);
            if (wishlistMakeuplookProductsFooter != null) {
                ((LinearLayout)wishlistMakeuplookProductsFooter.findViewById(R.id.footerDetailsLayout)).setVisibility(View.GONE);
                ((TextView)wishlistMakeuplookProductsFooter.findViewById(R.id.footerButtonText)).setText(this.getString(R.string.makeup_lookproducts_footer_addalltobasket_button_title));
            }
            RelativeLayout addAllLayout = view.findViewById(R.id.addAllButton);
            if (addAllLayout != null) {
                // The click goes through onAddAllClicked, which checks login before adding
                // anything.
                addAllLayout.setOnClickListener(v -> onAddAllClicked(FavouritesFragment.this, v));
            }

        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        final Customer customer = getSession().getCustomer();
        if (customer != null) {
            // Runs on every resume with a customer, before any deferred add is replayed.
            refreshCart();
            final Product product = pendingProduct;
            if (product != null) {
                final FavouritesAdapter.ItemActionListener listener = adapter.getListener();
                if (listener != null) {
                    // With a customer present, the listener takes its add-to-cart branch, so
                    // pendingProduct is not set again before it is cleared below.
                    listener.onAddToBagClick(product);
                }
                pendingProduct = null;
            }
            if (addAllPending) {
                // Cleared before the replayed click so the click, now seeing a customer, starts
                // add-all and this block does not fire again.
                addAllPending = false;
                final View view = getView();
                if (view != null) {
                    final RelativeLayout addAllLayout = view.findViewById(R.id.addAllButton);
                    if (addAllLayout != null) {
                        addAllLayout.performClick();
                    }
                }
            }
        }
        // The toolbar is forced visible only when the host is MainTabActivity.
        if (getActivity() instanceof MainTabActivity) {
            final Activity activity = getActivity();
            final Toolbar toolbar = activity == null ? null : (Toolbar) activity.findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A logged-out tap only records the wish and opens login; the logged-in path adds whatever the
     * adapter currently lists.
     */
    private static void onAddAllClicked(@NonNull final FavouritesFragment fragment, final View view) {
        if (fragment.getSession().getCustomer() == null) {
            fragment.addAllPending = true;
            SelverelActivity.LoginActivityCompanion.startLogin(fragment.requireActivity());
        } else {
            fragment.addAllToCart(fragment.adapter.getItems());
        }
    }

    // adds one entry; the callback continues with the next index until the list is done
    private void showSelverelFor(@NonNull final List<? extends Product> entries, final int index) {
        // index must be within entries; addAllToCart starts at 0 only for a non-empty list, and
        // the callback checks the size before advancing.
        final SelverelActivity.LoginActivityCompanion companion = SelverelActivity.LoginActivityCompanion;
        final FragmentActivity activity = requireActivity();

        companion.addToCart(activity, productService, entries.get(index), new SequentialAddCallback(index, entries, this));
    }

    /**
     * Checks stock first and either starts the sequential add at index 0 or lists the unavailable
     * items in a confirm dialog. An empty list does nothing.
     */
    private void addAllToCart(@NonNull final List<? extends Product> entries) {
        if (entries.isEmpty()) {
            return;
        }
        String unavailableProducts = "";
        for (final Product product : entries) {
            final Product.ProductStock stock = product.getStock();
            // Products without stock data count as available.
            if (stock == null) {
                continue;
            }
            final Number stockLevel = stock.getStockLevel();
            // A level below 1 counts as unavailable, for example 0.5.
            boolean itemUnavailable = stockLevel.doubleValue() < 1.0;
            if (itemUnavailable) {
                final String currentItemUnavailable;
                // A level equal to the Double 0.0 gets the out-of-stock line with name and brand.
                // Other levels below 1 use the plural string with the level cut to int, so 0.5
                // selects the quantity-0 form.
                if (Objects.equals(stock.getStockLevel(), 0.0)) {
                    final String format = getResources().getString(R.string.wishlist_out_of_stock);
                    currentItemUnavailable = String.format(format, Arrays.copyOf(new Object[]{product.getName(), product.getBrand()}, 2));
                }
                else {
                    currentItemUnavailable = getResources().getQuantityString(R.plurals.wishlist_item_unavailable, (int) stock.getStockLevel().doubleValue(), product.getName(), product.getBrand(), stock.getStockLevel());
                }
                // Each unavailable product adds one line to the dialog text.
                unavailableProducts = unavailableProducts + (currentItemUnavailable + "\n");
            }
        }
        // No unavailable lines: the spinner is shown and the chain starts at once.
        if (TextUtils.isEmpty((CharSequence)unavailableProducts)) {
            final View root = getView();
            final ProgressBar progressBar = root == null ? null : (ProgressBar) root.findViewById(R.id.progressBar);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            showSelverelFor(entries, 0);
        } else if (getActivity() != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireActivity());
            unavailableProducts = unavailableProducts + "\n" + this.getString(R.string.wishlist_item_error);
            alertDialog.setTitle(R.string.app_name);
            alertDialog.setMessage(unavailableProducts);
            alertDialog.setPositiveButton(R.string.wishlist_proceed, (dialog, which) -> {
                final View root = getView();
                final ProgressBar progressBar2 = root == null ? null : (ProgressBar) root.findViewById(R.id.progressBar);
                if (progressBar2 != null) {
                    progressBar2.setVisibility(View.VISIBLE);
                }
                showSelverelFor(entries, 0);
            });
            alertDialog.setNegativeButton(android.R.string.cancel, null);
            alertDialog.show();
        }
    }


}
