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
    private MainTabActivity main;

    private static ApiController controller() {
        return FendeniaApp.controllerFor(RuntimeEnvironment.getApplication());
    }

    private void openAccountSignedIn() throws Exception {
        main = ShopTestApp.startMain(null);
        ShopTestApp.signIn();
        assertTrue(ShopTestApp.await(() -> controller().getCustomer().getLoyalty() != null
                && controller().getCustomer().getAllVouchers() != null, 5000));
        selectTab(main, R.id.tab_account);
        assertTrue(ShopTestApp.await(() -> shown(main).getView() != null
                && shown(main).requireView().findViewById(R.id.loggedInUserWidget).isShown(), 5000));
    }

    /** Builds the activity of the intent and returns the screen it shows. */
    private static Fragment open(Intent intent) throws Exception {
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(AppCompatActivity.class), intent).setup().get();
        Fragment[] shown = new Fragment[1];
        assertTrue(ShopTestApp.await(() -> !activity.getSupportFragmentManager().getFragments().isEmpty()
                && (shown[0] = activity.getSupportFragmentManager().getFragments().get(0)).getView() != null, 5000));
        return shown[0];
    }

    @Test
    public void theCardShowsTheNumberAsABarcodeAndThePoints() throws Exception {
        openAccountSignedIn();
        shown(main).onOptionsItemSelected(new RoboMenuItem(R.id.card));
        Fragment card = open(nextStarted(main));
        assertTrue(card instanceof LoyaltyCardFragment);
        View view = card.requireView();
        assertEquals("2900000000017", ((TextView) view.findViewById(R.id.barcodeString)).getText().toString());
        assertNotNull(((ImageView) view.findViewById(R.id.barcode)).getDrawable());
        assertEquals("240", ((TextView) view.findViewById(R.id.points)).getText().toString());
    }

    @Test
    public void theVoucherWidgetListsTheUsableVouchersAndOpensOne() throws Exception {
        openAccountSignedIn();
        // the account reloads the profile when shown; its vouchers follow
        assertTrue(ShopTestApp.await(() -> controller().getCustomer().getAllVouchers() != null
                && AppHelper.getAvailableVouchers(main, controller().getCustomer()).size() == 1, 5000));
        View tickets = shown(main).requireView().findViewById(R.id.ticketWidget);
        tickets.performClick();
        Fragment list = open(nextStarted(main));
        assertTrue(list instanceof VoucherListFragment);
        ListView vouchers = list.requireView().findViewById(R.id.listView);
        assertEquals(1, vouchers.getAdapter().getCount());
        vouchers.performItemClick(vouchers.getAdapter().getView(0, null, vouchers), 0, 0);
        Fragment detail = open(nextStarted(list.requireActivity()));
        assertTrue(detail instanceof VoucherDetailFragment);
        assertTrue(texts(detail.requireView()).toString(), texts(detail.requireView()).contains("2100000000019"));
    }
}
