/*
 * Drives the app's start under Robolectric with ShopTestApp as the application. A SplashActivity
 * is built, the test waits for the intent it starts next, and that same intent then builds the
 * main screen. awaitNextScreen is the shared wait. Robolectric's getNextStartedActivity removes
 * the intent it returns, so the first non-null one is kept in a one-slot array. The tests cover
 * three starts: a deep link reaching the main screen with its tabs and banner, a forced update
 * that stops the start, and an offline start that offers a retry instead.
 */
package com.fendenia.marionnaudfrance.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.ShopTestApp;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The program's start: FendeniaApp, then SplashActivity, then MainTabActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopTestApp.class)
public class AppStartTest {

    /** The screen the splash starts next, once it does, or null. */
    static Intent awaitNextScreen(SplashActivity splash, long millis) throws InterruptedException {
        // The shadow records the intents the splash starts, so the test can read them without
        // running the next activity.
        ShadowActivity shadow = shadowOf(splash);
        Intent[] next = new Intent[1];
        // The lambda stores what it takes in next[0] because each call consumes an intent, and a
        // second call would not return the same one.
        ShopTestApp.await(() -> (next[0] = shadow.getNextStartedActivity()) != null, millis);
        // Stays null when nothing was started before the wait ended, which the two negative tests
        // rely on.
        return next[0];
    }

    @Test
    public void splashOpensTheMainScreenWithTheDeepLink() throws Exception {
        // The link goes in as a plain DEEP_LINK extra rather than as the intent's data, and it
        // must come out unchanged under MainTabActivity.DEEP_LINK.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("DEEP_LINK", "http://localhost/c/parfum");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        Intent next = awaitNextScreen(splash, 10000);
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://localhost/c/parfum", next.getStringExtra(MainTabActivity.DEEP_LINK));
        // The splash is expected to finish itself once it has handed on, so it does not stay
        // behind the main screen.
        assertTrue(splash.isFinishing());

        // The main screen is built from the very intent the splash started, so the deep link extra
        // travels with it.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        Menu tabs = ((BottomNavigationView) main.findViewById(R.id.navigation)).getMenu();
        StringBuilder shown = new StringBuilder("Main screen: tabs");
        for (int i = 0; i < tabs.size(); i++) {
            shown.append(' ').append(tabs.getItem(i).getTitle());
        }
        TextView banner = main.findViewById(R.id.promoBanner);
        // The banner is forced visible before its visibility is read, so the printed summary shows
        // its text rather than "none".
        main.setPromoBannerVisible(true);
        shown.append("; promo banner: ").append(banner.getVisibility() == View.VISIBLE ? banner.getText() : "none");
        shown.append("; content: ").append(main.getSupportFragmentManager().findFragmentById(R.id.container));
        // The printed line is only for reading the test output; the checks follow it.
        System.out.println(shown);
        assertEquals(4, tabs.size());
        // the remote configuration from the shop server supplied the banner
        assertEquals("Free delivery from 49 EUR", banner.getText().toString());
    }

    @Test
    @Config(application = ShopTestApp.ForcedUpdate.class)
    public void aRequiredUpdateStopsTheStart() throws Exception {
        // ForcedUpdate swaps in an application set up to require an update, so for 4 s neither a
        // next screen nor finishing may follow.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(null, awaitNextScreen(splash, 4000));
        assertFalse(splash.isFinishing());
    }

    @Test
    public void offlineTheSplashOffersARetryInsteadOfStarting() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the connectivity shadow report no connection before
        // the splash is created and checks it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(View.VISIBLE, splash.findViewById(R.id.retryButton).getVisibility());
        // A shorter 3 s wait is enough to show that the offline splash does not go on by itself.
        assertEquals(null, awaitNextScreen(splash, 3000));
    }
}
