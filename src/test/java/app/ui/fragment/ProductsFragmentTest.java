/*
 * Robolectric tests of a category's product list opened from the Shop tab: paging, the filter
 * screen's brand, price and sort choices, and the add-to-basket button signed in and out.
 * openNails opens the nails category and waits for titles. openFilters taps the filter button and
 * builds the filter activity from the intent that was started for a result. Each test then hands
 * that screen's result intent back to the list through onActivityResult with request code 104. The
 * static helpers titles, nails and find, and the endProcess teardown, are reused by the other test
 * classes.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import app.navigation.menu.ShoppingFragment2;
import com.gartetra.consumeraswatson.model.ProductCategory;

import androidx.recyclerview.widget.RecyclerView;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.ShopTestApp;
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity;
import com.fendenia.marionnaudfrance.ui.activity.ProductsFilterActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A category's products from the Shop tab: pages, sorting, add to basket. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopTestApp.class)
public class ProductsFragmentTest {
    /**
     * Set by openNails; openFilters and the basket checks read it.
     */
    private MainTabActivity main;

    /**
     * The app keeps its API controller, with the signed-in customer, in a process-wide singleton;
     * each test runs its own app, as its own process would, so the singleton ends with it.
     */
    @After
    public void endProcess() throws Exception {
        // The field is private and static, so it is made accessible, then set with a null
        // receiver; the next test's app then starts with a fresh controller and no signed-in
        // customer.
        java.lang.reflect.Field instance = app.network.ApiController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The nail products, opened as the Shop tab's category list opens a category. */
    ProductsFragment openNails() throws Exception {
        main = ShopTestApp.startMain(null);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_shop);
        ShoppingFragment2.openCategory(main, new ProductCategory("nails", "Nails"), null, null, false, true);
        // Waits until the shown fragment is the products list and at least one title has bound.
        assertTrue(ShopTestApp.await(() -> SearchFragmentTest.shown(main) instanceof ProductsFragment
                && titles((ProductsFragment) SearchFragmentTest.shown(main)).size() > 0, 5000));
        return (ProductsFragment) SearchFragmentTest.shown(main);
    }

    /** The product titles the list shows, row by row, as its adapter binds them. */
    static List<String> titles(ProductsFragment list) {
        // Creating and binding a fresh holder for each position reads rows that are not laid out
        // yet. Rows without a title view, such as the insert banner, are skipped: 20 products plus
        // a banner give 20 titles.
        RecyclerView recycler = list.requireView().findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView title = holder.itemView.findViewById(R.id.title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /**
     * Builds expected titles from indexes from (inclusive) to to (exclusive) in the names table;
     * nails(0, 22) gives all 22, and any index past 21 throws ArrayIndexOutOfBoundsException.
     */
    static List<String> nails(int from, int to) {
        String[] names = {"Coral", "Ruby", "Cherry", "Rose", "Blush", "Peach", "Sand", "Mocha", "Plum", "Berry",
                "Wine", "Lilac", "Navy", "Teal", "Mint", "Olive", "Gold", "Silver", "Pearl", "Ivory", "Ink", "Jade"};
        List<String> list = new ArrayList<>();
        for (int i = from; i < to; i++) {
            list.add("Nail Colour " + names[i]);
        }
        return list;
    }

    @Test
    public void aCategoryListsItsProductsPageByPage() throws Exception {
        ProductsFragment list = openNails();
        // relevance ranks by sales, highest first: P421 Jade down to P400 Coral
        List<String> all = nails(0, 22);
        // Reversed, the list runs from Jade to Coral, and the first page holds 20 of the 22.
        java.util.Collections.reverse(all);
        assertEquals(all.subList(0, 20), titles(list));

        RecyclerView recycler = list.requireView().findViewById(R.id.recyclerView);
        // the page's insert banner (the stand-in's for make-up) joins the list before the user scrolls to its end
        assertTrue(ShopTestApp.await(() -> recycler.getAdapter().getItemCount() > 20, 5000));
        // Scrolling to the last position, then letting the main looper run for 100 ms, makes the
        // scroll listener see the end and ask for the next page.
        recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
        // a frame passes, so the list lays out at its end and tells its scroll listener
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // The second page adds the last 2 products, so the whole reversed list of 22 must appear
        // in order.
        assertTrue(ShopTestApp.await(() -> titles(list).size() == 22, 10000));
        assertEquals(all, titles(list));
    }

    /** The list's filter button opens the filter screen, shown with its facets. */
    ProductsFilterActivity openFilters(ProductsFragment list) throws Exception {
        list.requireView().findViewById(R.id.fab).performClick();
        // The filter screen is started for a result, so it is read from the for-result record; the
        // tests later pass request code 104 themselves.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ProductsFilterActivity.class.getName(), started.intent.getComponent().getClassName());
        ProductsFilterActivity filters = Robolectric.buildActivity(ProductsFilterActivity.class, started.intent).setup().get();
        RecyclerView facets = filters.findViewById(R.id.facetsRecyclerView);
        // The facets load after the screen starts; the first bound holder shows they are there.
        assertTrue(ShopTestApp.await(() -> facets.findViewHolderForAdapterPosition(0) != null, 3000));
        return filters;
    }

    @Test
    public void aBrandChosenInTheFilterScreenKeepsTheOtherFacetsAndNarrowsTheList() throws Exception {
        ProductsFragment list = openNails();
        ProductsFilterActivity filters = openFilters(list);
        RecyclerView facets = filters.findViewById(R.id.facetsRecyclerView);
        // the price row spans the nails' prices, 7,90 to 11,90
        assertTrue(SearchFragmentTest.texts(facets.getChildAt(4)).containsAll(List.of("PRICE", "7€ ", "12€ ")));
        // Child 1 is the brand row; the label carries the brand's product count, 8.
        find(facets.getChildAt(1), "Lumen (8)").performClick();
        // The tap reloads the facets, so the test waits for the progress bar to go and for the
        // brand option to be listed again.
        assertTrue(ShopTestApp.await(() -> filters.findViewById(R.id.progressBar).getVisibility() == View.GONE
                && SearchFragmentTest.texts(facets).contains("Lumen (8)"), 5000));
        assertTrue(SearchFragmentTest.texts(facets).containsAll(List.of("BRAND", "CATEGORY", "PRICE")));
        filters.findViewById(R.id.bottomApplyLayout).performClick();

        // Robolectric does not deliver the result between activities built separately, so the test
        // passes the filter screen's result intent to the list itself.
        list.onActivityResult(104, Activity.RESULT_OK, shadowOf(filters).getResultIntent());
        assertTrue(ShopTestApp.await(() -> titles(list).size() == 8, 5000));
        // Coral is one of Lumen's 8 products and Ruby is not, which shows the brand filter reached
        // the list.
        assertTrue(titles(list).contains("Nail Colour Coral") && !titles(list).contains("Nail Colour Ruby"));
    }

    @Test
    public void aPriceRangeAloneNarrowsTheList() throws Exception {
        ProductsFragment list = openNails();
        ProductsFilterActivity filters = openFilters(list);
        RecyclerView facets = filters.findViewById(R.id.facetsRecyclerView);
        View bar = facets.getChildAt(4).findViewById(R.id.priceRangeBar);
        // the user drags the upper thumb from 12€ down to 8€
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, bar.getWidth(), y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, bar.getWidth() / 5f, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, bar.getWidth() / 5f, y, 0));
        // Releasing the thumb reloads the facets; applying before the progress bar goes would send
        // the old range.
        assertTrue(ShopTestApp.await(() -> filters.findViewById(R.id.progressBar).getVisibility() == View.GONE, 5000));
        filters.findViewById(R.id.bottomApplyLayout).performClick();

        list.onActivityResult(104, Activity.RESULT_OK, shadowOf(filters).getResultIntent());
        // the five nail colours at 7,90
        assertTrue(ShopTestApp.await(() -> titles(list).size() == 5, 5000));
    }

    @Test
    public void aSortChosenInTheFilterScreenReordersTheList() throws Exception {
        ProductsFragment list = openNails();
        ProductsFilterActivity filters = openFilters(list);
        RecyclerView facets = filters.findViewById(R.id.facetsRecyclerView);
        // Position 0 of the facets list is the sorting row.
        View sorting = facets.findViewHolderForAdapterPosition(0).itemView;
        find(sorting, "Price (lowest first)").performClick();
        filters.findViewById(R.id.bottomApplyLayout).performClick();
        // Applying must finish the screen with RESULT_OK, the result code the list acts on.
        assertEquals(Activity.RESULT_OK, shadowOf(filters).getResultCode());

        list.onActivityResult(104, Activity.RESULT_OK, shadowOf(filters).getResultIntent());
        assertTrue(ShopTestApp.await(() -> titles(list).size() == 20, 5000));
        // the five nail colours at 7,90 come first
        assertEquals(new java.util.HashSet<>(List.of("Nail Colour Coral", "Nail Colour Peach", "Nail Colour Wine",
                "Nail Colour Olive", "Nail Colour Ink")), new java.util.HashSet<>(titles(list).subList(0, 5)));
        // Jade, the best seller and first by relevance, must no longer lead once the list is
        // sorted by lowest price.
        assertTrue(titles(list).indexOf("Nail Colour Jade") > 4);
    }

    /** The clickable view around the text shown under root. */
    static View find(View root, String text) {
        // Searches depth first and returns the first match, climbing from the matching text view
        // to the nearest clickable ancestor; it returns null when no text view under root matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            View view = root;
            while (!view.isClickable()) {
                view = (View) view.getParent();
            }
            return view;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void addingAOneVariantProductPutsItInTheBasket() throws Exception {
        ShopTestApp.signIn();
        ProductsFragment list = openNails();
        RecyclerView recycler = list.requireView().findViewById(R.id.recyclerView);
        // The rows must be laid out before getChildAt(0) can be used.
        ShopTestApp.await(() -> recycler.getChildCount() > 0, 2000);
        // Jade's one variant is P421-10; its basket quantity is read first so the check is
        // relative.
        int before = FavouritesFragmentTest.inCart(main, "P421-10");
        // The first row is Jade, because relevance ranks it first.
        recycler.getChildAt(0).findViewById(R.id.goToPurchase).performClick();   // Nail Colour Jade
        assertTrue(ShopTestApp.await(() -> {
            try {
                return FavouritesFragmentTest.inCart(main, "P421-10") == before + 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 10000));
        // and the list confirms it
        assertTrue(ShopTestApp.await(() -> SearchFragmentTest.texts(main.getWindow().getDecorView())
                .contains(main.getString(R.string.items_added_to_cart)), 10000));
    }

    @Test
    public void signedOutTheAddAsksToLogIn() throws Exception {
        // No sign-in, so the add button must ask the customer to log in instead of adding.
        ProductsFragment list = openNails();
        RecyclerView recycler = list.requireView().findViewById(R.id.recyclerView);
        ShopTestApp.await(() -> recycler.getChildCount() > 0, 2000);
        recycler.getChildAt(0).findViewById(R.id.goToPurchase).performClick();
        // Robolectric keeps the latest dialog shown, which is checked for showing and for the
        // login message.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertTrue(SearchFragmentTest.texts(dialog.getWindow().getDecorView())
                .contains(main.getString(R.string.login_alert_message)));
    }
}
