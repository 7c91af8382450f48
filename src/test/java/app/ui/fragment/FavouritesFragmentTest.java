/*
 * Checks favourites and the basket starting from the nail category list. A long press opens the
 * quick preview, whose favourite button marks the product, and the Account tab's wish list entry
 * lists the marked products. Basket counts are read from the server through the API controller,
 * and each check compares a count before and after an action. Helpers from ProductsFragmentTest
 * and SearchFragmentTest open the list and find the shown fragment, and that class's cleanup runs
 * after each test.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.AccountAdapter;
import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.ShopTestApp;
import com.fendenia.marionnaudfrance.newlogin.navigation.AccountNavigator;
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity;
import com.fendenia.marionnaudfrance.ui.activity.ProductDetailPreviewActivity;
import com.gartetra.consumeraswatson.model.Cart;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Favourites kept on the device: marked from the quick preview, listed, removed, added to the basket. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopTestApp.class)
public class FavouritesFragmentTest {
    private MainTabActivity main;

    @After
    public void endProcess() throws Exception {
        // The new instance exists only to reach its cleanup method.
        new ProductsFragmentTest().endProcess();
    }

    /** Long-presses the list's tile at this position and marks the product in the quick preview. */
    private void favouriteFromPreview(RecyclerView recycler, int position) throws Exception {
        recycler.scrollToPosition(position);
        // The wait has no assert, so a tile that never binds fails on the next line with a
        // NullPointerException.
        ShopTestApp.await(() -> recycler.findViewHolderForAdapterPosition(position) != null, 2000);
        recycler.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductDetailPreviewActivity.class.getName(), preview.getComponent().getClassName());
        ProductDetailPreviewActivity activity = Robolectric.buildActivity(ProductDetailPreviewActivity.class, preview).setup().get();
        // Finishing the preview returns to the list, ready for the next call.
        activity.findViewById(R.id.favouriteCard).performClick();
        activity.finish();
    }

    private FavouritesFragment openFavourites() throws Exception {
        // Navigates as tapping the Account tab's wish list entry would.
        AccountNavigator.Companion.navigate(main,
                new AccountAdapter.AccountItem(main, AccountAdapter.AccountItem.AccountItemType.WishList), null);
        assertTrue(ShopTestApp.await(() -> SearchFragmentTest.shown(main) instanceof FavouritesFragment
                && SearchFragmentTest.shown(main).getView() != null, 5000));
        return (FavouritesFragment) SearchFragmentTest.shown(main);
    }

    /** The product names the favourites list shows, as its adapter binds them. */
    static List<String> names(FavouritesFragment favourites) {
        RecyclerView recycler = favourites.requireView().findViewById(R.id.favouritesList);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A holder is created and bound for every position, so names come from the adapter's
            // data, including rows not on screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /** How many of this product or variant code the server's cart for the customer holds. */
    public static int inCart(MainTabActivity main, String code) throws Exception {
        // -1 means no cart came back within the retry window, which is distinct from 0 for a cart
        // without the code.
        Cart cart = serverCart(main);
        if (cart == null) {
            return -1;
        }
        int quantity = 0;
        for (Cart.Entry entry : cart.getEntries()) {
            if (code.equals(entry.getProduct().getCode())) {
                // Entries with the same code are summed, so quantities 2 and 1 give 3.
                quantity += entry.getQuantity();
            }
        }
        return quantity;
    }

    /** The customer's cart as the server holds it now (asked again while a request fails). */
    static Cart serverCart(MainTabActivity main) throws Exception {
        Cart[] cart = new Cart[1];
        long end = System.currentTimeMillis() + 5000;
        // Retries for about five seconds in all. A failed call or an empty body leaves cart[0]
        // null, and the loop asks again.
        while (cart[0] == null && System.currentTimeMillis() < end) {
            boolean[] done = {false};
            ShopTestApp.controllerFor(main).getCart(new retrofit2.Callback<Cart>() {
                public void onResponse(retrofit2.Call<Cart> call, retrofit2.Response<Cart> response) {
                    cart[0] = response.body();
                    done[0] = true;
                }

                public void onFailure(retrofit2.Call<Cart> call, Throwable t) {
                    done[0] = true;
                }
            });
            // Each attempt waits up to five seconds for either callback to set done.
            ShopTestApp.await(() -> done[0], 5000);
        }
        return cart[0];
    }

    /** Signs in and opens the nail category's list. */
    private RecyclerView signedInNails() throws Exception {
        ShopTestApp.signIn();
        ProductsFragment list = new ProductsFragmentTest().openNails();
        // The list's activity becomes main for the later helpers.
        main = (MainTabActivity) list.requireActivity();
        return list.requireView().findViewById(R.id.recyclerView);
    }

    @Test
    public void favouritesFromThePreviewAreListedRemovedAndAddedToTheBasket() throws Exception {
        RecyclerView recycler = signedInNails();
        favouriteFromPreview(recycler, 0);   // Nail Colour Jade
        favouriteFromPreview(recycler, 1);   // Nail Colour Ink

        FavouritesFragment favourites = openFavourites();
        assertTrue(ShopTestApp.await(() -> names(favourites).size() == 2, 5000));
        assertEquals(List.of("Nail Colour Jade", "Nail Colour Ink"), names(favourites));

        RecyclerView shown = favourites.requireView().findViewById(R.id.favouritesList);
        ShopTestApp.await(() -> shown.getChildCount() == 2, 2000);
        // Remove asks for confirmation, and the positive button gives it.
        shown.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.removeButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(ShopTestApp.await(() -> names(favourites).equals(List.of("Nail Colour Ink")), 2000));

        // Counts taken before adding, so items already in the basket do not upset the check.
        int jade = inCart(main, "P421-10");
        int ink = inCart(main, "P420-10");
        favourites.requireView().findViewById(R.id.addAllButton).performClick();
        assertTrue(ShopTestApp.await(() -> {
            try {
                // inCart throws checked exceptions, which the lambda must wrap to be usable as a
                // condition.
                return inCart(main, "P420-10") == ink + 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 10000));
        // Jade was removed from favourites, so adding all leaves its count unchanged.
        assertEquals(jade, inCart(main, "P421-10"));
        assertTrue(ShopTestApp.await(() -> SearchFragmentTest.texts(main.getWindow().getDecorView())
                .contains(main.getString(R.string.items_added_to_cart)), 5000));
    }

    @Test
    public void thePreviewAddsAPurchasableProductToTheBasket() throws Exception {
        RecyclerView recycler = signedInNails();
        ShopTestApp.await(() -> recycler.getChildCount() > 0, 2000);
        int jade = inCart(main, "P421-10");
        recycler.getChildAt(0).performLongClick();   // Nail Colour Jade, in stock online
        ProductDetailPreviewActivity preview = Robolectric.buildActivity(ProductDetailPreviewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        View add = preview.findViewById(R.id.addToCartCard);
        assertTrue(add.isEnabled());
        add.performClick();
        assertTrue(ShopTestApp.await(() -> SearchFragmentTest.texts(preview.getWindow().getDecorView())
                .contains(main.getString(R.string.items_added_to_cart)), 5000));
        assertEquals(jade + 1, inCart(main, "P421-10"));
    }

    @Test
    public void favouritesOutliveTheScreenAndNeedASignedInCustomer() throws Exception {
        ProductsFragment list = new ProductsFragmentTest().openNails();
        main = (MainTabActivity) list.requireActivity();
        RecyclerView recycler = list.requireView().findViewById(R.id.recyclerView);
        ShopTestApp.await(() -> recycler.getChildCount() > 0, 2000);
        recycler.getChildAt(0).performLongClick();
        ProductDetailPreviewActivity preview = Robolectric.buildActivity(ProductDetailPreviewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Signed out, the preview hides the favourite button entirely.
        assertEquals(View.GONE, preview.findViewById(R.id.favouriteCard).getVisibility());
        preview.finish();

        ShopTestApp.signIn();
        favouriteFromPreview(recycler, 0);   // Nail Colour Jade
        // Restarting the main activity shows the favourite is kept beyond the screen that marked
        // it.
        main.finish();
        main = ShopTestApp.startMain(null);
        FavouritesFragment favourites = openFavourites();
        assertTrue(ShopTestApp.await(() -> names(favourites).size() == 1, 5000));
        assertEquals(List.of("Nail Colour Jade"), names(favourites));
    }
}
