/*
 * Drives the main screen's Account tab through AccountTestSupport. openAccount opens the tab
 * signed in or out and returns the action labels shown, and tapAction picks an action by its
 * label. Each screen is awaited as the fragment in the container before its views are read. back
 * navigates up and waits for the account list to fill again, so the next tap finds its label; the
 * main field holds the activity for all of these. The last test counts starts of the main screen
 * to check when the rating dialog appears.
 */
package app.navigation.menu;

import static com.fendenia.marionnaudfrance.application.AccountTestSupport.actions;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.nextStarted;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.openAccountTab;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.shown;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.tapAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.application.ShopTestApp;
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity;
import com.fendenia.marionnaudfrance.ui.widget.RatingDialog;

import app.ui.fragment.AddressesFragment;
import app.ui.fragment.ContactFragment;
import app.ui.fragment.MyOrdersFragment;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The Account tab: the actions config and sign-in allow, each opening its screen; contact us. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopTestApp.class)
public class AccountTabTest {
    private MainTabActivity main;

    /** A configuration with a delete-account page and without the wish list. */
    public static class DeleteAccountApp extends ShopTestApp {
        @Override
        protected void adjust(Map<String, Object> config) {
            config.put("DeleteAccountURL", "http://localhost/delete-account");
            config.put("RemoveWishList", true);
        }
    }

    private List<String> openAccount(boolean signedIn) throws Exception {
        main = openAccountTab(signedIn);
        return actions(shown(main));
    }

    private void back() throws Exception {
        main.onSupportNavigateUp();
        // Waiting for a non-empty action list, not only the fragment type, makes sure the labels
        // can be tapped again.
        ShopTestApp.await(() -> shown(main) instanceof AccountFragment && !actions(shown(main)).isEmpty(), 5000);
    }

    @Test
    public void signedInTheActionsOpenTheirScreens() throws Exception {
        List<String> items = openAccount(true);
        assertTrue(items.containsAll(List.of(main.getString(R.string.account_orders), main.getString(R.string.wish_list),
                main.getString(R.string.personal_info), main.getString(R.string.addresses), main.getString(R.string.logout_action))));
        // Delete account is absent here; it is listed in the DeleteAccountApp test below, which
        // adds its URL.
        assertFalse(items.contains(main.getString(R.string.delete_account)));

        tapAction(shown(main), main.getString(R.string.account_orders));
        assertTrue(ShopTestApp.await(() -> shown(main) instanceof MyOrdersFragment, 5000));
        back();
        // the bundled configuration's page, an https page on this machine, loads with the customer's token
        tapAction(shown(main), main.getString(R.string.payment_methods));
        // The wait also needs the fragment's view, because the web view is looked up in it next.
        assertTrue(ShopTestApp.await(() -> shown(main) instanceof WebViewFragment && shown(main).getView() != null, 5000));
        WebView page = shown(main).requireView().findViewById(R.id.webview);
        assertEquals("https://localhost:" + ShopTestApp.SERVER.port() + "/my-account/payment-methods",
                shadowOf(page).getLastLoadedUrl());
        // The header sent with the page must equal the controller's Authorization header for the
        // signed-in customer.
        assertEquals(FendeniaApp.controllerFor(main).getAuthHeaders().get("Authorization"),
                shadowOf(page).getLastAdditionalHttpHeaders().get("Authorization"));
        back();
        tapAction(shown(main), main.getString(R.string.addresses));
        assertTrue(ShopTestApp.await(() -> shown(main) instanceof AddressesFragment, 5000));
    }

    @Test
    public void contactUsDialsAndMailsCustomerService() throws Exception {
        openAccount(false);
        tapAction(shown(main), main.getString(R.string.account_support_group));
        String contact = main.getString(R.string.account_support);
        // The support group unfolds into further actions, so the contact entry is awaited before
        // it is tapped.
        assertTrue(ShopTestApp.await(() -> actions(shown(main)).contains(contact), 5000));
        tapAction(shown(main), contact);
        assertTrue(ShopTestApp.await(() -> shown(main) instanceof ContactFragment && shown(main).getView() != null, 5000));

        shown(main).requireView().findViewById(R.id.callItem).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // For a dial intent, the data's scheme-specific part is the number after the scheme.
        assertEquals(main.getString(R.string.customer_service_phone), dial.getData().getSchemeSpecificPart());

        shown(main).requireView().findViewById(R.id.emailItem).performClick();
        // The mail intent is wrapped in another intent, so it is read from that intent's
        // EXTRA_INTENT extra.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:service@example.com", mail.getDataString());
    }

    @Test
    public void signedOutTheAccountShowsTheLoginAndNoCustomerActions() throws Exception {
        List<String> items = openAccount(false);
        View login = shown(main).requireView().findViewById(R.id.submitWidget);
        // If isShown fails, the message shows the visibility of the login widget and of its
        // parent.
        assertTrue(login.getVisibility() + " " + ((View) login.getParent()).getVisibility(), login.isShown());
        assertFalse(items.contains(main.getString(R.string.account_orders)));
        assertFalse(items.contains(main.getString(R.string.logout_action)));
    }

    @Test
    @Config(application = DeleteAccountApp.class)
    public void configuredDeleteAccountIsListedAndOpensItsPage() throws Exception {
        List<String> items = openAccount(true);
        assertFalse(items.contains(main.getString(R.string.wish_list)));
        tapAction(shown(main), main.getString(R.string.delete_account));
        assertTrue(ShopTestApp.await(() -> shown(main) instanceof WebViewFragment && shown(main).getView() != null, 5000));
        // The configured URL is loaded with isMobileWebView=true appended.
        assertEquals("http://localhost/delete-account?isMobileWebView=true",
                shadowOf((WebView) shown(main).requireView().findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void theRatingIsAskedFromTheThirdStartUntilTheStoreIsOpened() throws Exception {
        // The first two starts show no dialog, and the third shows a RatingDialog.
        ShopTestApp.startMain(null);
        ShopTestApp.startMain(null);
        assertNull(ShadowDialog.getLatestDialog());
        main = ShopTestApp.startMain(null);
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating instanceof RatingDialog && rating.isShowing());
        ((ViewGroup) rating.findViewById(R.id.optionsContainer)).getChildAt(0).performClick();
        // Tapping the first option must close the dialog and open the store listing for this
        // package.
        assertFalse(rating.isShowing());
        assertEquals("market://details?id=" + main.getPackageName(), nextStarted(main).getDataString());
        ShopTestApp.startMain(null);
        // After the store was opened, a fourth start shows no new dialog, so the latest dialog is
        // still the same instance.
        assertSame(rating, ShadowDialog.getLatestDialog());
    }
}
