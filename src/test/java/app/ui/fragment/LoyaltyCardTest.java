/*
 * Drives the main tab activity under Robolectric with a signed-in customer and checks three
 * screens: the card tab, the account's voucher widget and the card screen opened from the account
 * menu. Each screen fills asynchronously. So every test first waits until the controller's
 * customer carries loyalty data and vouchers, then selects a tab and waits for the shown fragment
 * to have a view. Screens reached through an intent are built by open, which creates the target
 * activity and waits for its first fragment's view. The voucher tests walk from widget to list to
 * detail, each step reading the intent the previous screen started.
 */
package app.ui.fragment;

import static com.fendenia.marionnaudfrance.application.AccountTestSupport.nextStarted;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.selectTab;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.shown;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.AppHelper;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.application.ShopTestApp;
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity;
import com.gartetra.consumeraswatson.model.Customer;

import app.network.ApiController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/** The loyalty card of a signed-in customer, and the vouchers behind the account's card widget. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopTestApp.class)
public class LoyaltyCardTest {
    /**
     * Set by each test when it starts the main activity; selectTab and shown read its current tab.
     */
    private MainTabActivity main;

    /**
     * The controller is looked up on every call instead of held in a field, so each polling lambda
     * asks the application again.
     */
    private static ApiController controller() {
        return FendeniaApp.controllerFor(RuntimeEnvironment.getApplication());
    }

    /**
     * Order matters: sign in, wait until both loyalty and vouchers are loaded, and only then
     * select the account tab, so the tab opens with the customer's data already present.
     */
    private void openAccountSignedIn() throws Exception {
        main = ShopTestApp.startMain(null);
        ShopTestApp.signIn();
        assertTrue(ShopTestApp.await(() -> controller().getCustomer().getLoyalty() != null
                && controller().getCustomer().getAllVouchers() != null, 5000));
        selectTab(main, R.id.tab_account);
        // The account fragment's view can exist before the signed-in widget is displayed, so the
        // wait also needs loggedInUserWidget to be shown.
        assertTrue(ShopTestApp.await(() -> shown(main).getView() != null
                && shown(main).requireView().findViewById(R.id.loggedInUserWidget).isShown(), 5000));
    }

    /** Builds the activity of the intent and returns the screen it shows. */
    private static Fragment open(Intent intent) throws Exception {
        // The class is resolved by name from the intent's component and narrowed with asSubclass,
        // so an intent naming anything other than an AppCompatActivity throws here; setup takes
        // the activity through create, start and resume.
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(AppCompatActivity.class), intent).setup().get();
        // A one-element array lets the polling lambda hand back the fragment it found, which a
        // plain local variable could not.
        Fragment[] shown = new Fragment[1];
        // Emptiness is checked first because get(0) on an empty list would throw; the assignment
        // inside the condition records the first fragment on each poll until its view exists.
        assertTrue(ShopTestApp.await(() -> !activity.getSupportFragmentManager().getFragments().isEmpty()
                && (shown[0] = activity.getSupportFragmentManager().getFragments().get(0)).getView() != null, 5000));
        return shown[0];
    }

    @Test
    public void theCardTabShowsTheNumberAsABarcodeAndThePoints() throws Exception {
        openAccountSignedIn();
        // After sign-in, moving from the account tab to the card tab must show
        // LoyaltyCardFragment.
        selectTab(main, R.id.tab_card);
        // The message argument prints whatever fragment is shown, so a timeout names the screen
        // that appeared instead.
        assertTrue(String.valueOf(shown(main)), ShopTestApp.await(() -> shown(main) instanceof LoyaltyCardFragment
                && shown(main).getView() != null, 5000));
        View view = shown(main).requireView();
        assertEquals("2900000000017", ((TextView) view.findViewById(R.id.barcodeString)).getText().toString());
        // Only the presence of a drawable is checked, not the content of the barcode image.
        assertNotNull(((ImageView) view.findViewById(R.id.barcode)).getDrawable());
        assertEquals("240", ((TextView) view.findViewById(R.id.points)).getText().toString());
        assertEquals("Privilege VIP", ((TextView) view.findViewById(R.id.advantageType)).getText().toString());
    }

    @Test
    public void theVoucherWidgetListsTheUsableVouchersAndOpensOne() throws Exception {
        openAccountSignedIn();
        // the account reloads the profile when shown; its vouchers follow
        assertTrue(ShopTestApp.await(() -> controller().getCustomer().getAllVouchers() != null
                && AppHelper.getAvailableVouchers(main, controller().getCustomer()).size() == 1, 5000));
        // The widget belongs to the account fragment still shown on main; clicking it starts an
        // activity whose intent nextStarted hands to open.
        View tickets = shown(main).requireView().findViewById(R.id.ticketWidget);
        tickets.performClick();
        Fragment list = open(nextStarted(main));
        assertTrue(list instanceof VoucherListFragment);
        ListView vouchers = list.requireView().findViewById(R.id.listView);
        assertEquals(1, vouchers.getAdapter().getCount());
        // Clicking with a freshly inflated view for position 0 fires the list's item listener as a
        // tap on the first voucher would.
        vouchers.performItemClick(vouchers.getAdapter().getView(0, null, vouchers), 0, 0);
        // The detail is started by the list's own activity, not by main, so its intent is read
        // from there.
        Fragment detail = open(nextStarted(list.requireActivity()));
        assertTrue(detail instanceof VoucherDetailFragment);
        assertTrue(texts(detail.requireView()).toString(), texts(detail.requireView()).contains("2100000000019"));
    }

    /**
     * Usable vouchers are the active or available ones not yet expired: the card counts them and
     * names the earliest expiry day with the number of vouchers ending that day; the list shows
     * them and the detail their validity (a French phone: the app's dates follow its locale).
     */
    @Test
    @Config(qualifiers = "fr-rFR")
    public void onlyActiveUnexpiredVouchersCountAndTheEarliestExpiryDayIsNamed() throws Exception {
        // Signs in through the controller with a customer whose data holds several vouchers,
        // instead of the default customer used by openAccountSignedIn.
        main = ShopTestApp.startMain(null);
        controller().loginWithCredentials("vouchers@example.com", "Vouchers1234!", null);
        assertTrue(ShopTestApp.await(() -> controller().getCustomer() != null
                && controller().getCustomer().getLoyalty() != null && controller().getCustomer().getAllVouchers() != null, 10000));
        // the account reloads the profile when shown; its vouchers follow
        Customer before = controller().getCustomer();
        selectTab(main, R.id.tab_account);
        // Comparing by reference with the earlier Customer waits until the reload has replaced the
        // object, so the assertions below read the refreshed vouchers, not the ones from login.
        assertTrue(ShopTestApp.await(() -> controller().getCustomer() != before
                && controller().getCustomer().getAllVouchers() != null && shown(main).getView() != null
                && shown(main).requireView().findViewById(R.id.loggedInUserWidget).isShown(), 5000));
        // Calls onOptionsItemSelected directly with a RoboMenuItem carrying R.id.card, as a tap on
        // that menu entry would; the card screen opens in a new activity.
        shown(main).onOptionsItemSelected(new RoboMenuItem(R.id.card));
        View card = open(nextStarted(main)).requireView();
        // of five: one active but expired, one used; of the three left, the two listed last
        // end on 5 March 2031
        assertEquals(main.getString(R.string.loyalty_checks_number, "3"),
                ((TextView) card.findViewById(R.id.checkMessage)).getText().toString());
        // The string holds a JJ/MM/AAAA placeholder that is filled with the formatted day, so the
        // expected text is built the same way; the fr-rFR qualifier gives the day/month/year
        // order.
        assertEquals(main.getString(R.string.check_condition_more, "2").replace("JJ/MM/AAAA", "05/03/2031"),
                ((TextView) card.findViewById(R.id.checkCondition)).getText().toString());

        // Back on main, the account fragment's ticket widget opens the voucher list.
        shown(main).requireView().findViewById(R.id.ticketWidget).performClick();
        Fragment list = open(nextStarted(main));
        ListView vouchers = list.requireView().findViewById(R.id.listView);
        assertEquals(3, vouchers.getAdapter().getCount());
        View row = vouchers.getAdapter().getView(0, null, vouchers);
        // The row shows its status upper-cased, so it is compared with the upper-cased resource
        // string.
        assertEquals(main.getString(R.string.voucher_available).toUpperCase(),
                ((TextView) row.findViewById(R.id.status)).getText().toString());
        vouchers.performItemClick(row, 0, 0);
        View detail = open(nextStarted(list.requireActivity())).requireView();
        assertEquals("2100000001033", ((TextView) detail.findViewById(R.id.barcodeString)).getText().toString());
        // The validity day in the detail is formatted day first as well, under the French locale.
        assertEquals(main.getString(R.string.voucher_validity_message, "01/09/2031"),
                ((TextView) detail.findViewById(R.id.validity)).getText().toString());
    }
}
