/*
 * Checks how links that start the app are routed. openLink builds a VIEW intent with the link as
 * its data, aimed at SplashActivity, and ShopTestApp.startMain returns the main screen it leads
 * to. A category link shows the native product list, a product link starts the product page
 * activity, and other paths load in a WebViewFragment inside the main screen. With the native list
 * and page turned off, both open in the web view instead. A separate test covers the
 * OPEN_IN_BROWSER extra, which hands the page to a browser and never opens the main screen.
 */
package com.fendenia.marionnaudfrance.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.ShopTestApp;
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity;
import com.fendenia.marionnaudfrance.ui.activity.ProductDetailActivityNew;
import com.fendenia.marionnaudfrance.ui.activity.SplashActivity;
import com.gartetra.consumeraswatson.model.Product;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.navigation.menu.WebViewFragment;
import app.ui.fragment.ProductsFragment;

import static app.ui.fragment.SearchFragmentTest.texts;

/** A link that starts the app (VIEW intent on the splash) opens its screen in the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopTestApp.class)
public class DeepLinkTest {

    private static String link(String path) {
        // Uses the port of ShopTestApp.SERVER, so every link points at the server the tests run
        // against.
        return "http://localhost:" + ShopTestApp.SERVER.port() + path;
    }

    /** Starts the app as the system does for a link the app handles. */
    private static MainTabActivity openLink(String path) throws InterruptedException {
        // Unlike the DEEP_LINK extra in AppStartTest, the link here is the intent's data, the way
        // the system delivers a link.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link(path)))
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        return ShopTestApp.startMain(view);
    }

    private static Fragment shown(MainTabActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The URL the web view screen shown in the main screen has loaded. */
    private static String webPage(MainTabActivity main) {
        // webPage returns null until a WebViewFragment with a created view is shown, which lets
        // callers poll it.
        Fragment shown = shown(main);
        if (!(shown instanceof WebViewFragment) || shown.getView() == null) {
            return null;
        }
        // The shadow gives the last URL loaded into the fragment's webview.
        return shadowOf((WebView) shown.requireView().findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void categoryProductAndOtherLinksOpenTheirScreens() throws Exception {
        MainTabActivity main = openLink("/c/lips");
        // The list is filtered to the category: both lip products appear, while the day cream must
        // not.
        assertTrue(ShopTestApp.await(() -> shown(main) instanceof ProductsFragment && shown(main).getView() != null
                && texts(shown(main).requireView()).contains("Velvet Lipstick"), 5000));
        assertTrue(texts(shown(main).requireView()).contains("Lip Gloss Shine"));
        assertFalse(texts(shown(main).requireView()).contains("Hydra Day Cream"));

        MainTabActivity main2 = openLink("/maquillage/levres/p/P200");
        Intent[] next = new Intent[1];
        // A product link does not stay in the main screen: it starts ProductDetailActivityNew.
        assertTrue(ShopTestApp.await(() -> (next[0] = shadowOf(main2).getNextStartedActivity()) != null, 5000));
        assertEquals(ProductDetailActivityNew.class.getName(), next[0].getComponent().getClassName());
        // The Product passed as product_key carries the code from the link, here P200.
        assertEquals("P200", ((Product) next[0].getSerializableExtra("product_key")).getCode());
        ProductDetailActivityNew page = Robolectric.buildActivity(ProductDetailActivityNew.class, next[0]).setup().get();
        assertTrue(ShopTestApp.await(() -> texts(page.getWindow().getDecorView()).contains("Velvet Lipstick"), 5000));

        MainTabActivity main3 = openLink("/faq");
        assertTrue(ShopTestApp.await(() -> webPage(main3) != null, 5000));
        // The URL is also the assertion message, so a failure shows what was loaded.
        assertTrue(webPage(main3), webPage(main3).contains("localhost:" + ShopTestApp.SERVER.port() + "/faq"));
        // An unknown path stays inside the main screen and starts no other activity.
        assertNull(shadowOf(main3).getNextStartedActivity());
    }

    @Test
    @Config(application = NoNativeListsApp.class)
    public void withTheNativeListAndPageOffLinksOpenTheWebView() throws Exception {
        MainTabActivity main = openLink("/c/lips");
        assertTrue(ShopTestApp.await(() -> webPage(main) != null, 5000));
        // With ShowPLP off, the category path itself is loaded in the web view.
        assertTrue(webPage(main), webPage(main).contains("/c/lips"));

        MainTabActivity main2 = openLink("/maquillage/levres/p/P200");
        assertTrue(ShopTestApp.await(() -> webPage(main2) != null, 5000));
        assertTrue(webPage(main2), webPage(main2).contains("/maquillage/levres/p/P200"));
        // With ShowPDP off, the product link starts no product page either.
        assertNull(shadowOf(main2).getNextStartedActivity());
    }

    @Test
    public void aLinkToOpenInTheBrowserLeavesTheApp() throws Exception {
        String page = link("/magasins");
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("OPEN_IN_BROWSER", page);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Read with no wait, so the browser intent must already be started during setup.
        Intent opened = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The page URL passes unchanged as the data of an ACTION_VIEW intent.
        assertEquals(page, opened.getDataString());
        // the main screen does not open behind the browser
        ShopTestApp.await(() -> false, 3000);
        // After 3 s the splash has still started nothing more.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** The shop's configuration has the native product list and page off. */
    public static class NoNativeListsApp extends ShopTestApp {
        @Override
        protected void adjust(Map<String, Object> config) {
            // Both native screens are turned off in the starting configuration.
            config.put("ShowPLP", false);
            config.put("ShowPDP", false);
            // the stub server's published configuration turns ShowPDP on: not fetched here
            config.remove("ConfigurationURL");
        }
    }
}
