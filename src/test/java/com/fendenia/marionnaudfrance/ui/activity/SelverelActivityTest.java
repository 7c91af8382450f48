/*
 * Walks the virtual make-up entry from the app's start: the /miroir-virtuel link, then the
 * onboarding, the looks pager and a look's product screen. openOnboarding and pickLook are public
 * helpers reused by MainMakeUpActivityTest. Each step waits on ShopTestApp.await until a fragment
 * or view has appeared, because screens and data load asynchronously. awaitStarted consumes the
 * next started intent, and that intent builds the next activity. The tests check the product label
 * and related list, the sign-in gate and the server basket, a look whose product is unknown, and
 * the onboarding with try-a-look turned off.
 */
package com.fendenia.marionnaudfrance.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.ShopTestApp;
import app.ui.fragment.SearchFragmentTest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.navigation.menu.MakeupTryLookFragment;
import app.navigation.menu.OnboardingFragment;
import app.presenter.CartPresenter;

import com.gartetra.consumeraswatson.model.Cart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Virtual make-up, part 1: the /miroir-virtuel link, the onboarding, the looks, a look's products. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopTestApp.class)
public class SelverelActivityTest {

    /**
     * Delegates to SearchFragmentTest.texts so that every test collects visible texts in the same
     * way.
     */
    static List<String> texts(View view) {
        return SearchFragmentTest.texts(view);
    }

    /**
     * Fails the test if nothing is started within 5 s; the intent it returns is removed from the
     * activity's record, so repeated calls walk through successive starts.
     */
    static Intent awaitStarted(android.app.Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        assertTrue(ShopTestApp.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 5000));
        return next[0];
    }

    /** Follows the link from the app's start to the make-up onboarding. */
    static SelverelOnboradingActivity openOnboarding() throws InterruptedException {
        // The deep link is handed to the splash as an extra, and startMain returns the main screen
        // it leads to.
        MainTabActivity main = ShopTestApp.startMain(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("DEEP_LINK", "http://localhost/miroir-virtuel"));
        // The onboarding's start is read from the main screen, not the splash.
        Intent next = awaitStarted(main);
        // with a session kept from an earlier sign-in the splash may hand on to the main screen twice
        while (MainTabActivity.class.getName().equals(next.getComponent().getClassName())) {
            // Each pass consumes one more started intent from the main screen; the loop stops at
            // the first one that is not for the main screen, which must then be the onboarding.
            next = awaitStarted(main);
        }
        assertEquals(SelverelOnboradingActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SelverelOnboradingActivity.class, next).setup().get();
    }

    static Fragment shown(SelverelOnboradingActivity onboarding) {
        // Reads whatever currently sits in the container, so it changes as the onboarding replaces
        // fragments, and it can be null.
        return onboarding.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Onboarding → "try a look" → the looks pager, and picks the look with that title. */
    public static Intent pickLook(String title) throws InterruptedException {
        SelverelOnboradingActivity onboarding = openOnboarding();
        // Waits for the fragment type and its view together, because requireView throws until the
        // view has been created.
        assertTrue(ShopTestApp.await(() -> shown(onboarding) instanceof OnboardingFragment && shown(onboarding).getView() != null, 3000));
        LinearLayout entries = shown(onboarding).requireView().findViewById(R.id.categoriesContainer);
        // With try-a-look on there are two entries; the second, clicked next, leads to the looks
        // pager.
        assertEquals(2, entries.getChildCount());
        entries.getChildAt(1).performClick();
        assertTrue(ShopTestApp.await(() -> shown(onboarding) instanceof MakeupTryLookFragment && shown(onboarding).getView() != null, 3000));
        View looks = shown(onboarding).requireView();
        View[] item = new View[1];
        // Pager pages are laid out asynchronously, and lookItem returns null until a page with
        // this title exists, so the poll retries for up to 5 s.
        assertTrue(ShopTestApp.await(() -> (item[0] = lookItem(looks.findViewById(R.id.looksPager), title)) != null, 5000));
        item[0].performClick();
        Button tryLook = looks.findViewById(R.id.tryLookButton);
        // The click on the look is what must leave the try button enabled.
        assertTrue(tryLook.isEnabled());
        tryLook.performClick();
        Intent next = awaitStarted(onboarding);
        // The onboarding finishes as it hands on, and the intent it started is returned for the
        // caller to build.
        assertTrue(onboarding.isFinishing());
        return next;
    }

    /**
     * Searches only the pager's current children, so a page not yet laid out is not found. Every
     * page is assumed to have a lookTitle TextView. The result is the page's lookItem view, or
     * null.
     */
    static View lookItem(ViewGroup pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (title.equals(((TextView) page.findViewById(R.id.lookTitle)).getText().toString())) {
                return page.findViewById(R.id.lookItem);
            }
        }
        return null;
    }

    @Test
    public void theLinkLeadsThroughTheOnboardingToTheChosenLookAndItsProducts() throws Exception {
        Intent next = pickLook("Day look");
        assertEquals(SelverelActivity.class.getName(), next.getComponent().getClassName());
        // The look travels by id, not by title: "Day look" arrives as "look-day".
        assertEquals("look-day", next.getStringExtra("ARG_SELECTED_LOOK"));

        SelverelActivity selverel = Robolectric.buildActivity(SelverelActivity.class, next).setup().get();
        TextView label = selverel.findViewById(R.id.productLabel);
        // A euro sign in the label is taken as the sign that the product has loaded with its
        // price.
        assertTrue(ShopTestApp.await(() -> label.getText().toString().contains("€"), 5000));
        System.out.println("SelverelActivity shows: " + label.getText());
        assertTrue(label.getText().toString().contains("Velvet Lipstick"));
        RecyclerView related = selverel.findViewById(R.id.relatedList);
        // The related list counts only once it is visible and its adapter has at least one item.
        assertTrue(ShopTestApp.await(() -> related.getVisibility() == View.VISIBLE && related.getAdapter().getItemCount() > 0, 5000));
        assertEquals(View.VISIBLE, selverel.findViewById(R.id.addToCartButton).getVisibility());
    }

    @Test
    public void addingTheLooksProductToTheBasketNeedsASignedInCustomer() throws Exception {
        SelverelActivity selverel = Robolectric.buildActivity(SelverelActivity.class, pickLook("Day look")).setup().get();
        View add = selverel.findViewById(R.id.addToCartButton);
        // The button is enabled only once the product has loaded; clicking earlier would test
        // nothing.
        assertTrue(ShopTestApp.await(() -> add.isEnabled(), 5000));
        add.performClick();
        android.app.Dialog login = ShadowDialog.getLatestDialog();
        assertNotNull(login);
        // Signed out, the click shows a login dialog instead of adding to the basket.
        assertTrue(login.isShowing());
        login.dismiss();

        // After sign-in, the same button on the same screen adds directly.
        ShopTestApp.signIn();
        add.performClick();
        TextView count = selverel.findViewById(R.id.cartCount);
        // The confirmation text may appear anywhere in the window, so the whole decor view is
        // searched.
        assertTrue(ShopTestApp.await(() -> texts(selverel.getWindow().getDecorView())
                .contains(selverel.getString(R.string.items_added_to_cart)), 5000));
        // the server's basket now holds the lipstick (as its first shade)
        List<String> held = serverBasket(selverel);
        System.out.println("Basket on the server: " + held + "; count shown: " + count.getText());
        // Exactly one entry, as "code xquantity": the product code with its shade suffix and
        // quantity 1.
        assertEquals(List.of("P200-RED x1"), held);
    }

    /** The signed-in customer's basket as the server holds it: "code xquantity" per entry. */
    public static List<String> serverBasket(android.app.Activity activity) throws InterruptedException {
        // held is filled from the listener's callback, so the wait below watches it grow.
        List<String> held = new ArrayList<>();
        // A fresh presenter on the given activity reads the basket of whoever is signed in at that
        // moment.
        CartPresenter cart = new CartPresenter(activity);
        cart.setCartListener(new CartPresenter.CartListener() {
            @Override
            public void onCartLoaded(retrofit2.Response<?> response, Cart data) {
                // Each entry becomes "code xN", for example "P200-RED x1".
                for (Cart.Entry entry : data.getEntries()) {
                    held.add(entry.getProduct().getCode() + " x" + entry.getQuantity());
                }
            }

            @Override
            public void onCartUpdated(boolean result, retrofit2.Response<?> response) {
            }
        });
        cart.loadCart();
        // An empty server basket never ends the wait, so it fails the assertion after 5 s rather
        // than returning an empty list.
        assertTrue(ShopTestApp.await(() -> !held.isEmpty(), 5000));
        return held;
    }

    @Test
    public void aLookWhoseProductTheShopDoesNotKnowShowsItsNameOnlyAndAddsNothing() throws Exception {
        SelverelActivity selverel = Robolectric.buildActivity(SelverelActivity.class, pickLook("Night look")).setup().get();
        View add = selverel.findViewById(R.id.addToCartButton);
        assertTrue(ShopTestApp.await(() -> add.isEnabled(), 5000));
        // Only the product's name is shown, with no price, for a look whose product the shop does
        // not know.
        assertEquals("Midnight Lacquer", ((TextView) selverel.findViewById(R.id.productLabel)).getText().toString());
        add.performClick();
        // A condition that never holds turns await into a plain 300 ms pause that gives the click
        // time to act.
        ShopTestApp.await(() -> false, 300);
        // Unlike the signed-out add of the Day look product, no login dialog appears.
        assertEquals(null, ShadowDialog.getLatestDialog());
        // The progress bar stays hidden, so no request is seen running.
        assertEquals(View.GONE, selverel.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    @Config(application = NoTryALookApp.class)
    public void withTryALookOffTheOnboardingOffersOnlyComposingALookAndItsDemo() throws Exception {
        // Runs under NoTryALookApp, so the same path from the link now shows the reduced
        // onboarding.
        SelverelOnboradingActivity onboarding = openOnboarding();
        assertTrue(ShopTestApp.await(() -> shown(onboarding) instanceof OnboardingFragment && shown(onboarding).getView() != null, 3000));
        LinearLayout entries = shown(onboarding).requireView().findViewById(R.id.categoriesContainer);
        // Only one entry remains, and it is the compose-a-look one.
        assertEquals(1, entries.getChildCount());
        assertEquals(onboarding.getString(R.string.makeup_compose_look), texts(entries).get(0));
        entries.getChildAt(0).performClick();
        assertTrue(ShopTestApp.await(() -> shown(onboarding) instanceof app.navigation.menu.MakeupFragment
                && shown(onboarding).getView() != null, 3000));
        // its Demo button opens the guide, which sets its own toolbar
        shown(onboarding).requireView().findViewById(R.id.demoButton).performClick();
        // The demo activity is built from the intent the onboarding started when Demo was clicked.
        SelverelDemoActivity demo = Robolectric.buildActivity(SelverelDemoActivity.class, awaitStarted(onboarding)).setup().get();
        assertNotNull(demo.getSupportActionBar());
        // The guide shows five pager dots, one per page.
        assertEquals(5, ((ViewGroup) demo.findViewById(R.id.pagerDots)).getChildCount());
    }

    /**
     * adjust receives the configuration map the app starts with; turning the try-a-look flag off
     * here is the only change from ShopTestApp.
     */
    public static class NoTryALookApp extends ShopTestApp {
        @Override
        protected void adjust(Map<String, Object> config) {
            config.put("ShouldShowSelverelTryALook", false);
        }
    }
}
