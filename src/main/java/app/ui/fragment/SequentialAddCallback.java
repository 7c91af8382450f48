/*
 * Continues an add-all run one product at a time. Each instance remembers the index it added. When
 * addToCart reports back, onResult either asks FavouritesFragment to add the next entry with a new
 * callback or, after the last entry, hides the spinner, shows the added-to-cart snackbar and
 * refreshes the cart.
 */
package app.ui.fragment;

import android.view.View;
import android.widget.ProgressBar;

import com.google.android.material.snackbar.Snackbar;
import com.fendenia.marionnaudfrance.R;
import com.gartetra.consumeraswatson.model.Product;


import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class SequentialAddCallback extends Lambda implements Function1 {
    final int index;
    final List<Product> entries;
    final FavouritesFragment fragment;

    SequentialAddCallback(final int index, final List<? extends Product> products, final FavouritesFragment favouritesFragment) {
        super(1);
        this.index = index;
        this.entries = (List<Product>) products;
        this.fragment = favouritesFragment;
    }

    public final void onResult(boolean successful) {
        // For three entries, index 0 leads to 1 and 1 leads to 2; at 2, size 3 is not above 3, so
        // the run finishes.
        final int idx = index + 1;
        if (entries.size() > idx) {
            FavouritesFragment.addEntryAt(fragment, entries, idx);
        } else {
            ProgressBar bar;
            final View view = fragment.getView();
            if (view == null) {
                bar = null;
            } else {
                bar = (ProgressBar) view.findViewById(R.id.progressBar);
            }
            if (bar != null) {
                bar.setVisibility(View.GONE);
            }

            // The snackbar and cart refresh need the fragment's view; without it only the spinner
            // step runs.
            View favFragment = fragment.getView();
            if (favFragment != null) {
                Snackbar.make(favFragment, R.string.items_added_to_cart, Snackbar.LENGTH_LONG).show();
                FavouritesFragment.onItemsAdded(fragment);
            }
        }
    }

    @Override
    public Object invoke(Object result) {
        this.onResult((Boolean) result);
        return Unit.INSTANCE;
    }
}
