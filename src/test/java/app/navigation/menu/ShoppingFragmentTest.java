/*
 * Exercises the shop tab of the main activity: the catalogue entries it builds from the server,
 * the expandable navigation menu an entry opens, the product list behind a leaf, the barcode scan
 * and the offline dialog. Entries are added one at a time with a short delay, so lookups advance
 * the main looper step by step while polling instead of reading the views once. entry searches any
 * view tree for a text and groups reads the expandable list by flat position. menuEntry waits for
 * a shop-tab entry, and openEntry clicks its card and returns the menu that takes its place.
 */
package app.navigation.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.ShopTestApp;
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity;
import com.fendenia.marionnaudfrance.ui.activity.ProductDetailActivityNew;
import com.fendenia.marionnaudfrance.ui.activity.ScannerActivity;
import com.gartetra.consumeraswatson.model.Product;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.ui.fragment.ProductsFragment;

/** The Shop tab: the server's catalogue menu, a category's sub-categories, a leaf's product list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopTestApp.class)
public class ShoppingFragmentTest {

    /**
     * Reads the container's fragment fresh on every call, because switching tabs or menus replaces
     * it.
     */
    static Fragment shown(MainTabActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Depth-first search for a TextView whose whole text equals the title. The root is checked
     * first, then its children in order, and the search stops at the first match; it returns null
     * if there is none.
     */
    private static View entry(View root, String title) {
        View found = null;
        if (root instanceof android.widget.TextView && title.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; found == null && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                found = entry(((android.view.ViewGroup) root).getChildAt(i), title);
            }
        }
        return found;
    }

    /** The group titles of the expandable menu, by flat position (the header first). */
    private static List<String> groups(ExpandableListView list) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Each flat position's first text stands for its title. A row with no text adds an empty
        // string, so list indexes stay aligned with flat positions.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            List<String> texts = ViewTexts.of(adapter.getView(i, null, list));
            titles.add(texts.isEmpty() ? "" : texts.get(0));
        }
        return titles;
    }

    /** The Shop tab's entry with this title, once shown: the entries come in one after another, 50 ms apart. */
    private static View menuEntry(MainTabActivity main, String title) throws InterruptedException {
        // Holds the match found inside the lambda, because a lambda cannot assign a local
        // variable.
        View[] found = new View[1];
        assertTrue(ShopTestApp.await(() -> {
            // Each poll moves the main looper forward 50 ms, so the delayed entries get their turn
            // to post while the test waits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return shown(main) instanceof ShoppingFragment && shown(main).getView() != null
                    && (found[0] = entry(shown(main).requireView(), title)) != null;
        }, 8000));
        return found[0];
    }

    /** Taps the card of the Shop tab's entry that shows this title and returns the menu it opens. */
    private static ExpandableListView openEntry(MainTabActivity main, String title) throws Exception {
        View card = menuEntry(main, title);
        // The match is the title's text view. The walk climbs through its parents to the enclosing
        // view with id cardEntry, whose click opens the menu.
        while (card.getId() != R.id.cardEntry) {
            card = (View) card.getParent();
        }
        card.performClick();
        // More than one group is required because the header takes flat position 0, so at least
        // one real group must have loaded.
        assertTrue(ShopTestApp.await(() -> shown(main) instanceof NavigationMenuFragment && shown(main).getView() != null
                && groups(shown(main).requireView().findViewById(R.id.navigationList)).size() > 1, 8000));
        return shown(main).requireView().findViewById(R.id.navigationList);
    }

    @Test
    public void theBrandsTileListsTheBrandsByInitial() throws Exception {
        MainTabActivity main = ShopTestApp.startMain(null);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_shop);
        ExpandableListView list = openEntry(main, "Brands");
        List<String> groups = groups(list);
        // The brand menu groups brands under their initials.
        assertTrue(groups.toString(), groups.containsAll(List.of("A", "L", "N", "V")));
        int l = groups.indexOf("L");
        // Clicking the L group expands it, so its first brand, Lumen, appears at the next flat
        // position.
        list.performItemClick(list.getAdapter().getView(l, null, list), l, list.getAdapter().getItemId(l));
        assertEquals("Lumen", groups(list).get(l + 1));
    }

    @Test
    public void aCategoryOpensItsSubCategoriesAndALeafItsProducts() throws Exception {
        MainTabActivity main = ShopTestApp.startMain(null);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_shop);
        menuEntry(main, "Brands");
        View menu = shown(main).requireView();
        // The category entries are expected to be present once Brands has appeared, so they are
        // checked on the same view with no further wait.
        assertTrue(entry(menu, "Make-up") != null && entry(menu, "Face") != null && entry(menu, "Fragrance") != null);

        ExpandableListView[] list = {openEntry(main, "Make-up")};
        List<String> groups = groups(list[0]);
        assertTrue(groups.toString(), groups.contains("Lips") && groups.contains("Eyes"));

        int lips = groups.indexOf("Lips");
        // Expanding Lips places its children right after it, and the first child is the view-all
        // entry.
        list[0].performItemClick(list[0].getAdapter().getView(lips, null, list[0]), lips, list[0].getAdapter().getItemId(lips));
        assertEquals(main.getString(R.string.view_all), groups(list[0]).get(lips + 1));
        // Clicking view all opens a product list for Lips: the lipstick and the gloss, but not the
        // mascara.
        list[0].performItemClick(list[0].getAdapter().getView(lips + 1, null, list[0]), lips + 1, list[0].getAdapter().getItemId(lips + 1));
        assertTrue(ShopTestApp.await(() -> shown(main) instanceof ProductsFragment && shown(main).getView() != null
                && ViewTexts.of(shown(main).requireView()).contains("Velvet Lipstick"), 8000));
        List<String> products = ViewTexts.of(shown(main).requireView());
        assertTrue(products.contains("Lip Gloss Shine"));
        assertEquals(false, products.contains("Volume Mascara"));
    }

    @Test
    public void reloadedWhileItsEntriesStillComeInTheShopTabShowsEachOnce() throws Exception {
        MainTabActivity main = ShopTestApp.startMain(null);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_shop);
        menuEntry(main, "Brands");
        // Two seconds of looper time let every delayed entry arrive before the count is taken as
        // the reference.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        android.view.ViewGroup entries = shown(main).requireView().findViewById(R.id.containerLayout);
        int count = entries.getChildCount();
        // paused and resumed twice, the menu loads twice: the second answer comes before the first's entries
        androidx.fragment.app.FragmentManager fragments = main.getSupportFragmentManager();
        Fragment shop = shown(main);
        View progress = shop.requireView().findViewById(R.id.progress_bar);
        // Capping the fragment at STARTED and then raising it to RESUMED pauses and resumes it.
        // Each resume shows the progress bar at once and starts a menu load, which hides the bar
        // when done.
        for (int reload = 0; reload < 2; reload++) {
            fragments.beginTransaction().setMaxLifecycle(shop, androidx.lifecycle.Lifecycle.State.STARTED).commitNow();
            fragments.beginTransaction().setMaxLifecycle(shop, androidx.lifecycle.Lifecycle.State.RESUMED).commitNow();
            assertEquals(View.VISIBLE, progress.getVisibility());
            assertTrue(ShopTestApp.await(() -> progress.getVisibility() == View.GONE, 5000));
        }
        // After both reloads, the delayed entries from every load have had time to post. The
        // container must then hold as many entries as before, each title once, so overlapping
        // loads cannot add duplicates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < entries.getChildCount(); i++) {
            titles.add(((android.widget.TextView) entries.getChildAt(i).findViewById(R.id.entryTitle)).getText().toString());
        }
        assertEquals(titles.toString(), count, titles.stream().distinct().count());
        assertEquals(titles.toString(), count, titles.size());
    }

    @Test
    public void aBarcodeScannedFromTheShopTabOpensItsProduct() throws Exception {
        MainTabActivity main = ShopTestApp.startMain(null);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_shop);
        assertTrue(ShopTestApp.await(() -> shown(main) instanceof ShoppingFragment && shown(main).getView() != null, 8000));
        shown(main).requireView().findViewById(R.id.action_scan).performClick();
        // The scan button only starts the scanner. The result is then fed back through the shadow
        // as RESULT_OK, with the code under the result extra.
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "2000000002004"));
        Intent[] next = new Intent[1];
        // The product lookup answers asynchronously, so the test polls while advancing the looper
        // 100 ms at a time until a started activity appears.
        assertTrue(ShopTestApp.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return (next[0] = shadowOf(main).getNextStartedActivity()) != null;
        }, 5000));
        assertEquals(ProductDetailActivityNew.class.getName(), next[0].getComponent().getClassName());
        // The detail activity receives the looked-up product as a serializable extra under
        // product_key.
        assertEquals("Velvet Lipstick", ((Product) next[0].getSerializableExtra("product_key")).getName());
    }

    @Test
    public void offlineTheShopTabShowsTheDialogAndLoadsTheMenuWhenItCloses() throws Exception {
        MainTabActivity main = ShopTestApp.startMain(null);
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so it can be restored after the offline phase; setting
        // it to null makes the device appear offline.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        org.robolectric.Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_shop);
        androidx.fragment.app.DialogFragment[] offline = new androidx.fragment.app.DialogFragment[1];
        // The dialog is found by its fragment tag, offline, and its dialog must already be
        // created.
        assertTrue(ShopTestApp.await(() -> (offline[0] = (androidx.fragment.app.DialogFragment)
                main.getSupportFragmentManager().findFragmentByTag("offline")) != null && offline[0].getDialog() != null, 5000));
        // Two seconds later the menu must still be empty, because nothing loads while offline.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(null, entry(shown(main).requireView(), "Make-up"));

        // The network is restored before the dialog closes, so the load that the close starts can
        // reach the server.
        org.robolectric.Shadows.shadowOf(connectivity).setActiveNetworkInfo(online);
        offline[0].getDialog().findViewById(R.id.btnClose).performClick();
        // the entries come in one after another, 50 ms apart
        assertTrue(ShopTestApp.await(() -> {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return entry(shown(main).requireView(), "Make-up") != null;
        }, 8000));
    }
}
