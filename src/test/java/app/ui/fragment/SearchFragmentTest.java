/*
 * Tests search opened from the toolbar of the first fragment shown: suggestions while typing,
 * submitting to a product list, brand and category suggestions, barcode results and the scan
 * button setting. openSearch starts the main activity, selects the search option on the current
 * fragment and waits for the popular terms, so every test starts from the untyped state. Texts are
 * gathered recursively from view trees, and the RecyclerView helper binds each item itself instead
 * of relying on layout. NoBarcodeApp changes the configuration before startup to turn scanning
 * off.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.ShopTestApp;
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity;
import com.fendenia.marionnaudfrance.ui.activity.ProductDetailActivityNew;
import com.fendenia.marionnaudfrance.utils.UriRouter;
import com.gartetra.consumeraswatson.model.Product;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/** Search from a tab's toolbar: suggestions while typing, the product list, the barcode. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopTestApp.class)
public class SearchFragmentTest {
    private MainTabActivity main;

    /** Every text shown under the view. */
    public static List<String> texts(View view) {
        // Searches depth-first in child order. A TextView, including an EditText, contributes its
        // text and ends its branch, and views that are neither add nothing. It is public and
        // static so other tests can reuse it.
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    static Fragment shown(MainTabActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private SearchFragment openSearch() throws Exception {
        main = ShopTestApp.startMain(null);
        // A fake menu item with the search id drives the fragment's options handler the way a
        // toolbar tap would.
        shown(main).onOptionsItemSelected(new RoboMenuItem(R.id.search));
        // The results of both waits are not checked; the second lets the popular terms arrive
        // before any test types.
        ShopTestApp.await(() -> shown(main) instanceof SearchFragment && shown(main).getView() != null, 3000);
        // the popular terms show first, as before a customer types
        ShopTestApp.await(() -> texts(shown(main).requireView().findViewById(R.id.resultsList)).contains("mascara"), 5000);
        return (SearchFragment) shown(main);
    }

    private static EditText searchBar(SearchFragment search) {
        return search.requireView().findViewById(R.id.searchBar);
    }

    @Test
    public void typingSuggestsAndSubmittingListsTheProducts() throws Exception {
        SearchFragment search = openSearch();
        View results = search.requireView().findViewById(R.id.resultsList);
        // Four letters bring suggestions, and both a product name and a search term appear.
        searchBar(search).setText("crea");
        assertTrue(ShopTestApp.await(() -> texts(results).contains("Hydra Day Cream"), 5000));
        assertTrue(texts(results).contains("cream"));

        // The search action submits the text and replaces search with a product list that has the
        // night cream but not the lipstick.
        searchBar(search).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(ShopTestApp.await(() -> shown(main) instanceof ProductsFragment
                && texts(shown(main).requireView()).contains("Night Repair Cream"), 5000));
        assertFalse(texts(shown(main).requireView()).contains("Velvet Lipstick"));
    }

    /** The row that shows this text, as the list binds it when scrolled into view; null if none. */
    private static View row(RecyclerView list, String text) {
        // Creates and binds a new holder for each position until one contains the text, so rows
        // far down the list are found without scrolling. The returned view belongs to that new
        // holder, and a click on it runs the listener from that binding.
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (texts(holder.itemView).contains(text)) {
                return holder.itemView;
            }
        }
        return null;
    }

    @Test
    public void aBrandSuggestionCountsItsProductsAndACategorySuggestionOpensItsList() throws Exception {
        SearchFragment search = openSearch();
        RecyclerView results = search.requireView().findViewById(R.id.resultsList);
        searchBar(search).setText("nordia");
        assertTrue(ShopTestApp.await(() -> row(results, "Nordia") != null, 5000));
        // The brand suggestion shows its product count, three, in parentheses.
        assertTrue(texts(row(results, "Nordia")).contains("(3)"));
        // Tapping the category suggestion opens only the men's fragrance list.
        row(results, "Fragrance > Men").performClick();
        assertTrue(ShopTestApp.await(() -> shown(main) instanceof ProductsFragment
                && texts(shown(main).requireView()).contains("Cedar Eau de Parfum"), 5000));
        assertFalse(texts(shown(main).requireView()).contains("Fleur Eau de Parfum"));
    }

    @Test
    public void aScannedBarcodeOpensItsProductOrFallsBackToATextSearch() throws Exception {
        SearchFragment search = openSearch();
        // The scanner result goes straight to the fragment, with request code 124 and the code
        // under the result extra.
        search.onActivityResult(124, Activity.RESULT_OK, new Intent().putExtra("result", "2000000002004"));
        Intent[] next = new Intent[1];
        assertTrue(ShopTestApp.await(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null, 5000));
        assertEquals(ProductDetailActivityNew.class.getName(), next[0].getComponent().getClassName());
        assertEquals("Velvet Lipstick", ((Product) next[0].getSerializableExtra("product_key")).getName());
        // the shop's link to it is one the app's router takes for a product
        assertTrue(UriRouter.isProductUri(Uri.parse(((Product) next[0].getSerializableExtra("product_key")).getDetailURLString())));

        // When the server does not know a code, nothing opens: the zero-results view shows and the
        // code is put in the search bar as a text search.
        search.onActivityResult(124, Activity.RESULT_OK, new Intent().putExtra("result", "4006381333931"));
        View zeroResults = search.requireView().findViewById(R.id.zeroResultsContainer);
        assertTrue(ShopTestApp.await(() -> zeroResults.getVisibility() == View.VISIBLE, 5000));
        assertEquals("4006381333931", searchBar(search).getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void leavingWhileABarcodeIsLookedUpOpensNothing() throws Exception {
        SearchFragment search = openSearch();
        search.onActivityResult(124, Activity.RESULT_OK, new Intent().putExtra("result", "2000000002004"));
        // Back is pressed right after the scan result, before its lookup answers.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(ShopTestApp.await(() -> !search.isAdded(), 3000));
        // A condition that never holds makes await a one-second pause. This gives a late answer
        // time to start an activity, and none may start.
        ShopTestApp.await(() -> false, 1000);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void twoLettersShowThePopularTermsInsteadOfSuggestions() throws Exception {
        SearchFragment search = openSearch();
        View results = search.requireView().findViewById(R.id.resultsList);
        assertTrue(ShopTestApp.await(() -> texts(results).contains("mascara"), 5000));
        // Two letters are too few for suggestions, so the popular terms stay. The half-second
        // pause gives any suggestion request time to show.
        searchBar(search).setText("cr");
        ShopTestApp.await(() -> false, 500);
        assertTrue(texts(results).contains("mascara"));
        assertFalse(texts(results).contains("Hydra Day Cream"));
        // barcode scanning is on in the configuration
        Toolbar toolbar = search.requireView().findViewById(R.id.toolbar);
        // With the default configuration, the search toolbar has the barcode item.
        assertTrue(toolbar.getMenu().findItem(R.id.barcode) != null);
    }

    @Test
    @Config(application = NoBarcodeApp.class)
    public void withBarcodeScanningOffTheScanButtonIsGone() throws Exception {
        SearchFragment search = openSearch();
        Toolbar toolbar = search.requireView().findViewById(R.id.toolbar);
        assertNull(toolbar.getMenu().findItem(R.id.barcode));
    }

    public static class NoBarcodeApp extends ShopTestApp {
        @Override
        protected void adjust(Map<String, Object> config) {
            // Set on the configuration map before startup, so the search toolbar is built without
            // the barcode item.
            config.put("AllowBarcodeScan", false);
        }
    }
}
