/*
 * Drives the Account tab's notification settings and the push and permission flows under
 * Robolectric, then checks what the stub shop server holds afterwards. openAccount stores the
 * MainTabActivity in main. save then replays the intent the tab started into a DetailActivity,
 * keeps it in detail, and reads the settings form through form(), so every test that saves must
 * open the account first. promoType reads the stored promotion channel back from the server both
 * before and after each save. AlertsApp switches on the configuration the tests depend on, and the
 * one test that needs it off swaps in the plain ShopTestApp.
 */
package app.navigation.menu;

import static com.fendenia.marionnaudfrance.application.AccountTestSupport.actions;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.openAccountTab;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.nextStarted;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.shown;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.tapAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.ShopTestApp;
import com.fendenia.marionnaudfrance.form.FormLayoutFendenia;
import com.fendenia.marionnaudfrance.newlogin.LoginActivity;
import com.fendenia.marionnaudfrance.service.FendeniaFirebaseMessagingService;
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity;
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity;
import com.google.gson.JsonObject;

import app.account.fragments.NotificationSettingsFragment;
import app.util.PreferencesStore;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The customer's notification choices from the Account tab, and the push device registration. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NotificationSettingsTest.AlertsApp.class)
public class NotificationSettingsTest {
    /**
     * Set by openAccount or ShopTestApp.startMain at the start of each test, and read by save and
     * the assertions, so it must be set before either is used.
     */
    private MainTabActivity main;

    /** A configuration that lists the notification settings and opens the new login screen. */
    public static class AlertsApp extends ShopTestApp {
        /**
         * Every test in this class gets these two keys in the configuration map unless it
         * overrides the application; withoutTheConfigSwitchTheSettingsAreNotListed does exactly
         * that and expects the alerts row to be missing.
         */
        @Override
        protected void adjust(Map<String, Object> config) {
            config.put("ShowPrivacyNotificationEmail", true);
            config.put("UseNewRegistration", true);
        }
    }

    /**
     * Returns the action titles of the fragment the Account tab shows; tests only check whether
     * the alerts string is among them.
     */
    private List<String> openAccount(boolean signedIn) throws Exception {
        main = openAccountTab(signedIn);
        return actions(shown(main));
    }

    /**
     * The settings screen (or the first-start permission screen) built from the intent main
     * recorded; form() searches its fragments.
     */
    private DetailActivity detail;

    /**
     * Returns null until a NotificationSettingsFragment is attached and has created its view, so
     * callers poll it with await; the getView check keeps requireView from throwing in between.
     */
    private FormLayoutFendenia form() {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof NotificationSettingsFragment && f.getView() != null) {
                return f.requireView().findViewById(R.id.formLayoutCreateAccount);
            }
        }
        return null;
    }

    /**
     * Null when the customer has no mktNotificationData object or no personalPromoReceivingType
     * key; "EMAIL".equals(null) is then false, so save expects both rows unticked before anything
     * is stored.
     */
    private static String promoType() {
        JsonObject data = ShopTestApp.SERVER.customerData("test@example.com").getAsJsonObject("mktNotificationData");
        return data == null || !data.has("personalPromoReceivingType") ? null : data.get("personalPromoReceivingType").getAsString();
    }

    /**
     * Taps the notification settings in the Account tab, sees both rows show the stored channel,
     * ticks the given rows of the form (laid out row by row over frames) and saves; returns the
     * promotion channel the server then holds.
     */
    private String save(String... rows) throws Exception {
        tapAction(shown(main), main.getString(R.string.alerts));
        // Robolectric only records the started intent, so it is replayed here into a real
        // DetailActivity.
        detail = Robolectric.buildActivity(DetailActivity.class, nextStarted(main)).setup().get();
        assertTrue(ShopTestApp.await(() -> form() != null, 5000));
        // The form binds its rows over several frames, so the looper is advanced 200 ms before any
        // row is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(main.getString(R.string.alerts), String.valueOf(detail.getTitle()));
        // Each channel row must start ticked exactly when the server holds that channel, for
        // example marketingEmail true and marketingPost false after EMAIL was saved.
        assertEquals("EMAIL".equals(promoType()), form().getViewHolderFromId("marketingEmail").getValue());
        assertEquals("MAIL".equals(promoType()), form().getViewHolderFromId("marketingPost").getValue());
        // Rows are clicked in the order given, starting from the state the stored channel set.
        for (String row : rows) {
            form().getViewHolderFromId(row).itemView.performClick();
        }
        // The click goes to the inner button_item, which carries the submit listener, not to the
        // row itself.
        form().getViewHolderFromId("submit").itemView.findViewById(R.id.button_item).performClick();
        // The screen finishing is the sign that the save round trip is done; only then is the
        // server read again.
        assertTrue(ShopTestApp.await(detail::isFinishing, 10000));
        return promoType();
    }

    @Test
    public void choosingPromotionsByPostIsSavedOnTheServer() throws Exception {
        openAccount(true);
        assertEquals("MAIL", save("marketingPost"));
    }

    @Test
    public void aStoredChoiceIsKeptPostWinsOverEmailAndNeitherSendsNoChannel() throws Exception {
        // Each save starts from what the previous one stored: EMAIL, then an unchanged save that
        // keeps EMAIL, then both rows tapped giving MAIL, then the post row tapped while MAIL is
        // stored giving an empty string, the value for no channel.
        openAccount(true);
        assertEquals("EMAIL", save("marketingEmail"));
        assertEquals("EMAIL", save());
        assertEquals("MAIL", save("marketingEmail", "marketingPost"));
        assertEquals("", save("marketingPost"));
    }

    @Test
    public void notificationSettingsAreListedOnlyWhenSignedIn() throws Exception {
        // Signed out, the alerts row must be absent even with the configuration switch on.
        assertFalse(openAccount(false).contains(main.getString(R.string.alerts)));
    }

    @Test
    @Config(application = ShopTestApp.class)
    public void withoutTheConfigSwitchTheSettingsAreNotListed() throws Exception {
        assertFalse(openAccount(true).contains(main.getString(R.string.alerts)));
    }

    @Test
    public void loggingInRegistersThePushToken() throws Exception {
        // commit writes synchronously, so the token is already in the default preferences under
        // fcm_token when the login runs.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("fcm_token", "push-token-1").commit();
        openAccount(false);
        // On the signed-out tab this button starts the login screen, which is then replayed as a
        // LoginActivity.
        shown(main).requireView().findViewById(R.id.submitWidget).performClick();
        Intent next = nextStarted(main);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((TextView) login.findViewById(R.id.txtLogin)).setText("test@example.com");
        ((TextView) login.findViewById(R.id.txtCredential)).setText("Test1234!");
        login.findViewById(R.id.btnLogin).performClick();
        // The stub server returns a device for the token only once the app has registered it.
        assertTrue(ShopTestApp.await(() -> ShopTestApp.SERVER.device("push-token-1") != null, 10000));
    }

    @Test
    public void aNewPushTokenIsKeptAndRegistered() throws Exception {
        // The app is started first so the service runs inside a started application; onNewToken is
        // then called directly, as the platform would call it.
        ShopTestApp.startMain(null);
        Robolectric.setupService(FendeniaFirebaseMessagingService.class).onNewToken("push-token-2");
        assertTrue(ShopTestApp.await(() -> ShopTestApp.SERVER.device("push-token-2") != null, 10000));
    }

    @Test
    public void theFirstStartAsksForTheNotificationPermissionOnce() throws Exception {
        // Clearing the flag makes this start behave like a first start, which opens the permission
        // screen in a DetailActivity.
        PreferencesStore.setNotificationsShown(RuntimeEnvironment.getApplication(), false);
        main = ShopTestApp.startMain(null);
        detail = Robolectric.buildActivity(DetailActivity.class, nextStarted(main)).setup().get();
        detail.findViewById(R.id.textViewAllow).performClick();
        // Robolectric records the permission request instead of showing the system dialog.
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        // Clears the recorded starts; the second startMain must then start nothing, showing the
        // prompt is asked only once.
        shadowOf(detail).clearNextStartedActivities();
        main = ShopTestApp.startMain(null);
        assertNull(nextStarted(main));
    }
}
