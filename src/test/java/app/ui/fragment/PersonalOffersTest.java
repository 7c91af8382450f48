/*
 * Drives personal offers through the login screen. The first test activates a bundle and checks
 * both the screens and the server; the second checks the Home offers section as offers get read.
 * Sign-in builds LoginActivity from the intent the signed-out widget starts and clicks its button.
 * The app then loads personal promotions, which the tests await on the application object. Offer
 * screens are MyFendeniaActivity instances built from each started intent, first the overview and
 * then a bundle, and promotions waits for their recycler to fill. The second test runs under
 * PromoHomeApp, whose configuration puts the offers section on Home and widens the expiry warning
 * window.
 */
package app.ui.fragment;

import static com.fendenia.marionnaudfrance.application.AccountTestSupport.actions;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.dialogMessage;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.nextStarted;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.selectTab;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.shown;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.tapAction;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.service.PromotionUtils;
import com.fendenia.marionnaudfrance.application.ShopTestApp;
import com.fendenia.marionnaudfrance.ui.activity.LoginActivity;
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity;
import com.fendenia.marionnaudfrance.ui.activity.MyFendeniaActivity;
import com.fendenia.marionnaudfrance.ui.activity.PersonalPromoActivity;
import com.gartetra.consumeraswatson.model.PersonalPromotion;

import app.navigation.menu.HomeFragment;
import app.network.ApiController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Signed in through the login screen, the customer opens the personal offers and activates a bundle. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopTestApp.class)
public class PersonalOffersTest {
    /**
     * Set when each test starts the main activity; tabs are switched and started intents read
     * through it.
     */
    private MainTabActivity main;

    private static FendeniaApp app() {
        return (FendeniaApp) RuntimeEnvironment.getApplication();
    }

    /**
     * Waits until the activity's recycler exists, has an adapter and at least one row, then
     * returns it.
     */
    private static RecyclerView promotions(MyFendeniaActivity activity) throws Exception {
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(ShopTestApp.await(() -> (list[0] = activity.findViewById(R.id.recyclerView)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 0, 5000));
        return list[0];
    }

    @Test
    public void theCustomerActivatesABundleOfPersonalOffers() throws Exception {
        // The main activity starts signed out; login happens through the screen below.
        main = ShopTestApp.startMain(null);
        selectTab(main, R.id.tab_account);
        // The account fragment must list its actions before its submit widget is clicked.
        assertTrue(ShopTestApp.await(() -> shown(main).getView() != null && !actions(shown(main)).isEmpty(), 5000));
        // On the signed-out account tab the submit widget starts LoginActivity.
        shown(main).requireView().findViewById(R.id.submitWidget).performClick();
        Intent next = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((TextView) login.findViewById(R.id.emailField)).setText("test@example.com");
        ((TextView) login.findViewById(R.id.passwordField)).setText("Test1234!");
        login.findViewById(R.id.loginWithCredentials).performClick();
        // Bundles appearing on the application object mark that login finished and offers were
        // loaded.
        assertTrue(ShopTestApp.await(() -> app().getPersonalPromotionBundles() != null, 10000));

        // Switching to Home and back makes the account tab show again with the signed-in actions,
        // including the offers entry.
        selectTab(main, R.id.tab_home);
        selectTab(main, R.id.tab_account);
        String offers = main.getString(R.string.account_mymarionnaud);
        assertTrue(ShopTestApp.await(() -> actions(shown(main)).contains(offers), 5000));
        tapAction(shown(main), offers);
        MyFendeniaActivity overview = Robolectric.buildActivity(MyFendeniaActivity.class, nextStarted(main)).setup().get();
        RecyclerView list = promotions(overview);
        // the description, then the two bundles
        assertEquals(3, list.getAdapter().getItemCount());
        // Row 0 is the description, so row 1 is the first bundle.
        tapRow(list, 1);

        MyFendeniaActivity bundle = Robolectric.buildActivity(MyFendeniaActivity.class, nextStarted(overview)).setup().get();
        promotions(bundle);
        // The activate button must be visible while the bundle is not yet activated.
        View activate = bundle.findViewById(R.id.btnActivateBundle);
        assertTrue(activate.isShown());
        activate.performClick();
        String done = bundle.getString(R.string.promotion_activated);
        assertTrue(ShopTestApp.await(() -> done.equals(dialogMessage()), 10000));
        // the dialog's OK shows the bundle again from the app's copy, which holds the activation
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After OK the bundle is shown again and the activate button is hidden.
        assertTrue(ShopTestApp.await(() -> !activate.isShown(), 5000));
        RecyclerView members = promotions(bundle);
        for (int i = 0; i < members.getAdapter().getItemCount(); i++) {
            // Each row is created and bound directly through the adapter instead of read from the
            // laid-out list, so rows outside the visible area are checked too.
            RecyclerView.ViewHolder offer = members.getAdapter().createViewHolder(members, members.getAdapter().getItemViewType(i));
            members.getAdapter().bindViewHolder(offer, i);
            assertEquals(bundle.getString(R.string.mymarionnaud_activated),
                    ((TextView) offer.itemView.findViewById(R.id.txtExpires)).getText().toString());
        }

        // the server now holds both offers of the bundle as activated
        ApiController controller = FendeniaApp.controllerFor(app());
        // A raw generic array holds the server's answer; it stays null until onResponse runs.
        List<PersonalPromotion>[] held = new List[1];
        controller.getPersonalPromotions(false, false, new Callback<List<PersonalPromotion>>() {
            @Override
            public void onResponse(Call<List<PersonalPromotion>> call, Response<List<PersonalPromotion>> response) {
                held[0] = response.body();
            }

            // A failure leaves held null, so the wait below fails.
            @Override
            public void onFailure(Call<List<PersonalPromotion>> call, Throwable t) {
            }
        });
        assertTrue(ShopTestApp.await(() -> held[0] != null, 5000));
        for (PersonalPromotion promotion : held[0]) {
            // The offer's number is the failure message, naming the offer that is not activated.
            assertTrue(promotion.getNumber(), promotion.isActivated());
        }
    }

    /** The Home tab's row holding this view, as the list shows it now, or null while the list lacks it. */
    private View homeRow(int id) {
        // Home must be the shown fragment with a view; otherwise there is no row yet.
        Fragment home = shown(main);
        if (!(home instanceof HomeFragment) || home.getView() == null) {
            return null;
        }
        ListView list = home.requireView().findViewById(R.id.homeList);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Inflating each row through the adapter gives a view even for positions the list has
            // not laid out; the whole row holding the id is returned.
            View row = adapter.getView(i, null, list);
            if (row.findViewById(id) != null) {
                return row;
            }
        }
        return null;
    }

    /** The offers section's text, "" while it is hidden. */
    private String promoWarning() {
        // Three outcomes: null while the section's row is missing, "" while it is hidden,
        // otherwise its text. Waits can therefore tell a missing row from a hidden one.
        View row = homeRow(R.id.txtPromoDescription);
        return row == null ? null : row.getVisibility() != View.VISIBLE ? ""
                : ((TextView) row.findViewById(R.id.txtPromoDescription)).getText().toString();
    }

    /**
     * Home's offers section: hidden before sign-in, "new" while some offer is unread, then, once
     * all are read, "expiring" as an activated offer ends within the configured warning time.
     */
    @Test
    @Config(application = PromoHomeApp.class)
    public void theHomeOffersSectionWarnsOfNewThenOfExpiringOffers() throws Exception {
        // the video's size, as a device reads it from the file
        DataSource.setFileDescriptorTransform((fd, offset) -> "promo video");
        // The descriptor transform maps every opened file descriptor to one data source key, and
        // the metadata registered under that key answers the width and height queries.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("promo video"),
                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("promo video"),
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        // offers 1 and 2 were read on this phone before
        PromotionUtils.savePromotionId(app(), "OF1");
        PromotionUtils.savePromotionId(app(), "OF2");
        main = ShopTestApp.startMain(null);
        // Before sign-in the offers row is present but hidden, and the signed-out widget is
        // visible.
        assertTrue(String.valueOf(promoWarning()), ShopTestApp.await(() -> "".equals(promoWarning())
                && homeRow(R.id.loggedOffUserWidget) != null
                && homeRow(R.id.loggedOffUserWidget).findViewById(R.id.loggedOffUserWidget).getVisibility() == View.VISIBLE, 5000));

        // The submit widget inside Home's signed-out row starts LoginActivity.
        homeRow(R.id.submitWidget).findViewById(R.id.submitWidget).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(main)).setup().get();
        ((TextView) login.findViewById(R.id.emailField)).setText("test@example.com");
        ((TextView) login.findViewById(R.id.passwordField)).setText("Test1234!");
        login.findViewById(R.id.loginWithCredentials).performClick();
        // This wait is on the promotions list rather than the bundles, which is what Home's
        // section reads.
        assertTrue(ShopTestApp.await(() -> app().getPersonalPromotions() != null, 10000));
        // Leaving Home and coming back rebuilds it with the signed-in offers.
        selectTab(main, R.id.tab_shop);
        selectTab(main, R.id.tab_home);
        String fresh = main.getString(R.string.personal_promotion_new);
        assertTrue(String.valueOf(promoWarning()), ShopTestApp.await(() -> fresh.equals(promoWarning()), 5000));

        // the customer reads offer 3 (in the second bundle), which needs no activation
        homeRow(R.id.txtPromoDescription).performClick();
        MyFendeniaActivity overview = Robolectric.buildActivity(MyFendeniaActivity.class, nextStarted(main)).setup().get();
        // Row 2 of the overview is the second bundle.
        tapRow(promotions(overview), 2);
        MyFendeniaActivity bundle = Robolectric.buildActivity(MyFendeniaActivity.class, nextStarted(overview)).setup().get();
        RecyclerView offers = promotions(bundle);
        // Row 0 is created and bound by hand to get a view carrying its click listener.
        RecyclerView.ViewHolder offer = offers.getAdapter().createViewHolder(offers, offers.getAdapter().getItemViewType(0));
        offers.getAdapter().bindViewHolder(offer, 0);
        offer.itemView.findViewById(R.id.container).performClick();
        Intent read = nextStarted(bundle);
        assertEquals(PersonalPromoActivity.class.getName(), read.getComponent().getClassName());
        // Setting up the offer's activity is the reading of that offer; with all offers read, the
        // section switches to the expiring warning.
        Robolectric.buildActivity(PersonalPromoActivity.class, read).setup();
        selectTab(main, R.id.tab_shop);
        selectTab(main, R.id.tab_home);
        String expiring = main.getString(R.string.personal_promotion_expiring);
        assertTrue(String.valueOf(promoWarning()), ShopTestApp.await(() -> expiring.equals(promoWarning()), 5000));
    }

    /** Home shows the offers section; offers ending within ten years (the data's run to 2031) are warned of. */
    public static class PromoHomeApp extends ShopTestApp {
        @Override
        protected void adjust(Map<String, Object> config) {
            List<Object> items = new ArrayList<>();
            // Home shows only the loyalty section and the offers video section, in order 0 then 1.
            items.add(section("LOYALTY", "ViewHolderCustomer", 0));
            items.add(section("MYMARIONNAUD", "ViewHolderPromoVideo", 1));
            config.put("HomeItems", items);
            // 10 × 365 × 24 × 3600 = 315,360,000 seconds, ten 365-day years, so an activated offer
            // ending within that span counts as expiring.
            config.put("PromotionWarningExpirationDate", 10 * 365 * 24 * 3600.0);
        }

        private static Map<String, Object> section(String id, String classType, double order) {
            // LinkedTreeMap keeps insertion order, the same map type Gson builds for JSON objects.
            Map<String, Object> map = new com.google.gson.internal.LinkedTreeMap<>();
            map.put("id", id);
            map.put("classType", classType);
            // The order is a double because Gson reads untyped JSON numbers as Double.
            map.put("order", order);
            return map;
        }
    }
}
