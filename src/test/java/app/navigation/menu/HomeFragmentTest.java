/*
 * Drives the home tab end to end under Robolectric against the test app's shop server and checks
 * which rows the home list shows. The rows and row helpers find the fragment in the main container
 * and ask its list adapter for every row, so assertions read texts and views without scrolling.
 * Both helpers return an empty list or null until the home fragment has a view. Sections arrive
 * from the server asynchronously, so tests poll with ShopTestApp.await. A nested app subclass
 * edits the bundled configuration before startup to move the store section's index.
 */
package app.navigation.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.shown;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendenia.marionnaudfrance.ui.activity.LoginActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.ShopTestApp;
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.util.PreferencesStore;

/** The Home tab: the sections the bundled configuration lists, filled from the shop server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopTestApp.class)
public class HomeFragmentTest {

    /** Every text of every row the home list shows. */
    static List<String> rows(MainTabActivity main) {
        // Collects texts row by row in adapter order, so indexes in the result follow display
        // order. Before the home fragment or its view exists it returns an empty list, which keeps
        // the polling lambdas from throwing.
        List<String> found = new ArrayList<>();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.container);
        if (!(home instanceof HomeFragment) || home.getView() == null) {
            return found;
        }
        ListView list = home.requireView().findViewById(R.id.homeList);
        ListAdapter adapter = list.getAdapter();
        // Each row is requested with no view to reuse. The adapter null check ends the loop at
        // once while the list has no adapter yet.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            found.addAll(ViewTexts.of(adapter.getView(i, null, list)));
        }
        return found;
    }

    /**
     * Gives the emulated device a GPS fix in central Paris so the home screen can look up nearby
     * stores: it grants fine location, enables the GPS provider and sets its last known position.
     * It also sets the SelverelShown preference, so it must run before startMain for the activity
     * to see all of this at launch.
     */
    private static void locateInParis() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.86);
        here.setLongitude(2.34);
        // The fix carries the current time rather than a zero timestamp.
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        PreferencesStore.setSelverelShown(app, true);
    }

    @Test
    public void theHomeTabShowsTheConfiguredSectionsFromTheServer() throws Exception {
        locateInParis();
        MainTabActivity main = ShopTestApp.startMain(null);
        // Waits up to eight seconds for three separate sources to fill in: the best-seller section
        // title, the favourites row and a store row whose name contains Centre, which depends on
        // the nearby-store lookup.
        boolean shown = ShopTestApp.await(() -> rows(main).contains(main.getString(R.string.best_seller))
                && rows(main).contains("favourites") && rows(main).stream().anyMatch(t -> t.contains("Centre")), 8000);
        // On failure the message prints the fragment in the container and the current rows, which
        // tells a missing fragment apart from missing sections.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) + " " + rows(main), shown);
        // This snapshot is taken once the sections are in; the later order and membership checks
        // read it rather than calling rows again.
        List<String> rows = rows(main);
        // best sellers in the server's ranking: the mascara first
        assertTrue(rows.toString(), rows.indexOf("Volume Mascara") < rows.indexOf("Velvet Lipstick"));
        // the header's highlights come first
        assertEquals(List.of("Make-up", "Fragrance", "Face"), rows.subList(0, 3));
        // the CMS banners, daily offer and product carousels, the try-on banner and the social links
        assertTrue(ShopTestApp.await(() -> row(main, R.id.viewPager) != null
                && ((ViewPager) row(main, R.id.viewPager)).getAdapter() != null && row(main, R.id.ivOffers) != null, 5000));
        // The daily offer image must be visible, not merely present in a row.
        assertEquals(View.VISIBLE, row(main, R.id.ivOffers).getVisibility());
        assertTrue(rows.toString(), rows.containsAll(List.of("favourites", "Our", "him", "For")));
        assertTrue(row(main, R.id.fallbackImage) != null);
        assertTrue(rows.toString(), rows.containsAll(List.of("Facebook", "Instagram", "YouTube")));
        // Tapping the social link must start an activity whose data is the site's address, read
        // back from the shadow's queue of started intents.
        row(main, R.id.socialInstagram).performClick();
        assertEquals("https://www.instagram.com/", shadowOf(main).getNextStartedActivity().getDataString());
        // the booking and institute rows show their word, and a tap opens the booking page
        String booking = main.getString(R.string.homepage_booking_title);
        assertTrue(rows.toString(), rows.containsAll(List.of(booking, main.getString(R.string.homepage_institute_title))));
        ListView list = main.findViewById(R.id.homeList);
        // Clicks every row whose texts are exactly the booking title and nothing else.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (ViewTexts.of(view).equals(List.of(booking))) {
                view.performClick();
            }
        }
        // The booking tap replaces the container's fragment with a web view fragment. The expected
        // URL is built from the local test server's port, with mobileView=true as a query
        // parameter.
        assertTrue(ShopTestApp.await(() -> shown(main) instanceof WebViewFragment && shown(main).getView() != null, 5000));
        assertEquals("https://localhost:" + ShopTestApp.SERVER.port() + "/booking?mobileView=true",
                shadowOf((WebView) shown(main).requireView().findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** Starts with the store section set to show the sixth nearest store. */
    public static class SixthStoreApp extends ShopTestApp {
        /**
         * Runs on the parsed configuration map before startup. It walks the HomeItems list and,
         * for the section whose id is STORE, sets datasourceIndex to 5.0, a zero-based index
         * meaning the sixth nearest store. Other sections are left as they are.
         */
        @Override
        @SuppressWarnings("unchecked")
        protected void adjust(java.util.Map<String, Object> config) {
            for (Object section : (List<Object>) config.get("HomeItems")) {
                if ("STORE".equals(((java.util.Map<String, Object>) section).get("id"))) {
                    ((java.util.Map<String, Object>) section).put("datasourceIndex", 5.0);
                }
            }
        }
    }

    @Test
    @Config(application = SixthStoreApp.class)
    public void withFewerNearbyStoresThanTheSectionIndexTheStoreCardStaysEmpty() throws Exception {
        locateInParis();
        MainTabActivity main = ShopTestApp.startMain(null);
        // Waiting for the best-seller title confirms the home list is filled before the store card
        // is checked.
        assertTrue(ShopTestApp.await(() -> rows(main).contains(main.getString(R.string.best_seller)), 8000));
        // the three stores near Paris come in meanwhile
        ShopTestApp.await(() -> false, 1000);
        // With three stores near Paris, index 5 is out of range, so no row may contain the store
        // name Centre.
        assertFalse(rows(main).toString(), rows(main).stream().anyMatch(t -> t.contains("Centre")));
    }

    /** The view with this id among the home list's rows, or null. */
    static View row(MainTabActivity main, int id) {
        // Same lookup as rows, but returns the first view with the given id in any row, in adapter
        // order. It returns null while the home fragment or its view is missing, or when no row
        // has that id.
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.container);
        if (!(home instanceof HomeFragment) || home.getView() == null) {
            return null;
        }
        ListView list = home.requireView().findViewById(R.id.homeList);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View found = adapter.getView(i, null, list).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void anonymousTheWidgetOffersLoginAndSignedInItShowsTheCard() throws Exception {
        MainTabActivity main = ShopTestApp.startMain(null);
        // Without signing in, the home list must show the logged-off widget. Its button reads the
        // login title and opens the login activity.
        assertTrue(ShopTestApp.await(() -> row(main, R.id.loggedOffUserWidget) != null
                && row(main, R.id.loggedOffUserWidget).getVisibility() == View.VISIBLE, 8000));
        assertEquals(main.getString(R.string.login_title), ((TextView) row(main, R.id.submitWidget)).getText().toString());
        row(main, R.id.submitWidget).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // After signIn, switching to the shop tab and back to home makes the home tab build its
        // rows again, so the signed-in state is read.
        ShopTestApp.signIn();
        BottomNavigationView tabs = main.findViewById(R.id.navigation);
        tabs.setSelectedItemId(R.id.tab_shop);
        tabs.setSelectedItemId(R.id.tab_home);
        assertTrue(ShopTestApp.await(() -> row(main, R.id.loggedInUserWidget) != null
                && row(main, R.id.loggedInUserWidget).getVisibility() == View.VISIBLE, 8000));
        View card = row(main, R.id.loggedInUserWidget);
        // The signed-in card shows the test server customer's progress and ticket values: 240 and
        // 1.
        assertEquals("240", ((TextView) card.findViewById(R.id.progressWidget).findViewById(R.id.value)).getText().toString());
        assertEquals("1", ((TextView) card.findViewById(R.id.ticketWidget).findViewById(R.id.value)).getText().toString());
    }
}
