/*
 * Handles the outcome of adding one favourite to the cart. FavouritesFragment passes it to
 * addToCart, and the Kotlin invoke entry point unboxes the Boolean result for onResult, which
 * hides the spinner and shows a success or error snackbar.
 */
package app.ui.fragment;

import android.view.View;
import android.widget.ProgressBar;

import com.google.android.material.snackbar.Snackbar;
import com.fendenia.marionnaudfrance.R;


import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AddSingleCallback extends Lambda implements Function1 {
    final View view;
    final FavouritesFragment fragment;

    AddSingleCallback(final View view, final FavouritesFragment fragment) {
        super(1);
        this.view = view;
        this.fragment = fragment;
    }

    public final void onResult(final boolean success) {
        ((ProgressBar)view.findViewById(R.id.progressBar)).setVisibility(View.GONE);
        if (success) {
            Snackbar.make(view, R.string.items_added_to_cart, Snackbar.LENGTH_LONG).show();
            // Only a success refreshes the cart, through the fragment's static accessor.
            FavouritesFragment.onItemsAdded(fragment);
        }
        else {
            Snackbar.make(view, R.string.error_title, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public Object invoke(Object result) {
        // The result must be a non-null Boolean, since it is cast and unboxed.
        this.onResult((Boolean)result);
        return Unit.INSTANCE;
    }
}
