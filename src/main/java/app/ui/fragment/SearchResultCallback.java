/*
 * Receives the product search result for the saved favourite codes and puts it on screen.
 * FavouritesFragment passes it to CartPresenter.fetchProductsByCodes. invoke unboxes the flag and
 * casts the result, then onSearchResult hides the spinner, shows the empty layout when no products
 * came back, orders the products by the stored codes, sets the count text and replaces the
 * adapter's items.
 */
package app.ui.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendenia.marionnaudfrance.R;
import com.gartetra.consumeraswatson.model.Product;
import com.gartetra.consumeraswatson.model.ProductsSearchResult;


import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class SearchResultCallback extends Lambda implements Function2 {
    final View view;
    final FavouritesFragment fragment;
    final Context context;
    final List<String> codes;

    SearchResultCallback(final View view, final FavouritesFragment favouritesFragment, final Context context, final List<String> list) {
        super(2);
        this.view = view;
        this.fragment = favouritesFragment;
        this.context = context;
        this.codes = list;
    }

    @Override
    public Object invoke(Object successful, Object result) {
        this.onSearchResult((Boolean)successful, (ProductsSearchResult)result);
        return Unit.INSTANCE;
    }

    public final void onSearchResult(final boolean successful, final ProductsSearchResult result) {
        ((ProgressBar)view.findViewById(R.id.progressBar)).setVisibility(View.GONE);
        final ArrayList<Product> products = new ArrayList<Product>();
        // count works as a flag: 1 when the result has a non-empty product collection, otherwise
        // 0.
        int count = 0;
        Collection products_;
        if (result != null && (products_ = result.getProducts()) != null && !products_.isEmpty()) {
            count = 1;
        }
        if (count == 0) {
            final RelativeLayout contentLayout = view == null ? null : (RelativeLayout) view.findViewById(R.id.favouritesLayout);
            if (contentLayout != null) {
                contentLayout.setVisibility(View.GONE);
            }
            final RelativeLayout emptyLayout = view == null ? null : (RelativeLayout) view.findViewById(R.id.emptyLayout);
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
        if (result != null) {
            final Iterable<Product> iterable = result.getProducts();
            if (iterable != null) {
                // keep the order of the stored favourite codes
                for (final String code : codes) {
                    // A fresh iterator per code finds the first product with that code. Codes with
                    // no match are skipped, and a repeated code adds its product again. For
                    // example, codes [B, A, C] with products [A, B] give [B, A].
                    final Iterator<Product> iterator = iterable.iterator();
                    Product element;
                    do {
                        if (!iterator.hasNext()) {
                            element = null;
                            break;
                        }
                        element = iterator.next();
                    } while (!element.getCode().equals(code));
                    if (element != null) {
                        products.add(element);
                    }
                }
            }
        }

        // The count text needs the fragment attached for getString; the adapter update below runs
        // either way.
        if (fragment.isAdded()) {
            TextView favoriteNumberTextLabel = view == null ? null : (TextView) view.findViewById(R.id.favouritesCount);

            if (favoriteNumberTextLabel != null) {
                favoriteNumberTextLabel
                    .setText(products.size() > 1
                            ? fragment.getString(R.string.favourite_products_number_message, products.size())
                            : context.getString(R.string.favourite_product_number_message, products.size()));
            }
        }

        FavouritesFragment.getAdapter(fragment).updateItems(products);
    }
}
