/*
 * Covers getting a loyalty card as the customer who has none, either by requesting one from the
 * Card tab's form or by attaching an existing card by number and postcode in ConnectCardActivity.
 * Each test starts the main activity, signs in through the API controller and waits for the
 * customer to load. It then drives the screen and reads the fake server's customer record to see
 * whether a loyalty object was written. The class-level configuration turns on the postcode field,
 * and one test swaps in a subclass that adds an age limit. Outcomes are read from started intents,
 * field errors and the latest dialog's message.
 */
package app.ui.fragment;

import static com.fendenia.marionnaudfrance.application.AccountTestSupport.dialogMessage;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.nextStarted;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.selectTab;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.application.ShopTestApp;
import com.fendenia.marionnaudfrance.cardlogin.CardLoginFragment;
import com.fendenia.marionnaudfrance.form.FormLayoutFendenia;
import com.fendenia.marionnaudfrance.newlogin.ConnectCardActivity;
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity;
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity;
import com.gartetra.common.form.viewholder.VHFormItemSwitch;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.Map;

import app.network.ApiController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Getting a loyalty card: the Card tab's request form, and attaching a card by number and postcode. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CardRequestTest.PostcodeApp.class)
public class CardRequestTest {
    /**
     * Every test signs in as this customer and reads its server record. The negative tests assert
     * it still has no loyalty object afterwards, so it must begin without one.
     */
    private static final String NO_CARD = "nocard@example.com";

    /** The card attachment asks for the card's postcode. */
    public static class PostcodeApp extends ShopTestApp {
        @Override
        protected void adjust(Map<String, Object> config) {
            // Set for the whole class, so every attach test has a postcode field to fill.
            config.put("ShowPostcodeAssociateCard", true);
        }
    }

    /** The age limit lies above the age of the customer without a card (born 1 January 1990). */
    public static class UnderageApp extends PostcodeApp {
        @Override
        protected void adjust(Map<String, Object> config) {
            // super.adjust keeps the postcode setting. The limit is one more than the years
            // elapsed since 1990, so the customer stays one year short of it in whatever year the
            // test runs.
            super.adjust(config);
            config.put("Underage", (double) (Calendar.getInstance().get(Calendar.YEAR) - 1990 + 1));
        }
    }

    /**
     * Set by startSignedInWithoutCard; JUnit makes a fresh instance per test, so it never carries
     * over between tests.
     */
    private MainTabActivity main;

    private static ApiController controller() {
        return FendeniaApp.controllerFor(RuntimeEnvironment.getApplication());
    }

    private static JsonObject serverCustomer() {
        return ShopTestApp.SERVER.customerData(NO_CARD);
    }

    /** Starts the app and signs in the customer who has no card. */
    private void startSignedInWithoutCard() throws Exception {
        main = ShopTestApp.startMain(null);
        // Sign-in completes asynchronously, so the wait below polls for up to ten seconds until
        // the controller holds a customer.
        controller().loginWithCredentials(NO_CARD, "NoCard1234!", null);
        assertTrue(ShopTestApp.await(() -> controller().getCustomer() != null, 10000));
    }

    /** The Card tab's request button opens the form; returns the activity that shows it. */
    private DetailActivity openRequestForm() throws Exception {
        startSignedInWithoutCard();
        selectTab(main, R.id.tab_card);
        assertTrue(ShopTestApp.await(() -> shown(main) instanceof MyCardFragment && shown(main).getView() != null, 5000));
        shown(main).requireView().findViewById(R.id.register).performClick();
        // nextStarted yields the intent the register button started, and setup() turns it into a
        // resumed DetailActivity.
        Intent intent = nextStarted(main);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // Waiting for the submit row means the form has built its rows, including the terms
        // switch.
        assertTrue(ShopTestApp.await(() -> form(detail) != null && form(detail).getViewHolderFromId("submit") != null, 5000));
        return detail;
    }

    /**
     * Returns null until the LoyaltyCardFragment has a view.
     */
    private static FormLayoutFendenia form(DetailActivity detail) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof app.account.fragments.LoyaltyCardFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.formLayoutCreateAccount);
            }
        }
        return null;
    }

    /**
     * The terms switch is set through its view holder rather than tapped. The click goes to the
     * button inside the submit row, not to the row itself.
     */
    private static void acceptTermsAndSubmit(DetailActivity detail) {
        ((VHFormItemSwitch) form(detail).getViewHolderFromId("loyaltyTerms")).setValue(true);
        form(detail).getViewHolderFromId("submit").itemView.findViewById(R.id.button_item).performClick();
    }

    /**
     * Drains the activity's queue of started intents. Each call consumes what it reads, so intents
     * for other screens are dropped and a match is reported only once.
     */
    private static boolean started(Activity activity, Class<?> screen) {
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (screen.getName().equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aCustomerWithoutACardRequestsOneThroughTheForm() throws Exception {
        DetailActivity detail = openRequestForm();
        acceptTermsAndSubmit(detail);
        assertTrue(ShopTestApp.await(() -> serverCustomer().has("loyalty"), 10000));
        assertTrue(serverCustomer().getAsJsonObject("loyalty").get("cardNumber").getAsString().startsWith("29"));
        // A successful request ends by starting MainTabActivity.
        assertTrue(ShopTestApp.await(() -> started(detail, MainTabActivity.class), 5000));
    }

    @Test
    public void theRequestNeedsTheTermsAccepted() throws Exception {
        DetailActivity detail = openRequestForm();
        form(detail).getViewHolderFromId("submit").itemView.findViewById(R.id.button_item).performClick();
        // The condition is always false, so this is a fixed half-second pause that lets pending
        // work run before the checks.
        ShopTestApp.await(() -> false, 500);
        VHFormItemSwitch terms = (VHFormItemSwitch) form(detail).getViewHolderFromId("loyaltyTerms");
        // The error is shown on the switch row's label text, not on the switch.
        assertNotNull(((android.widget.TextView) terms.itemView.findViewById(R.id.label_text_item)).getError());
        assertFalse(serverCustomer().has("loyalty"));
    }

    @Test
    @Config(application = UnderageApp.class)
    public void anUnderageCustomerGetsTheCardOnlyAfterTheAgeNotice() throws Exception {
        DetailActivity detail = openRequestForm();
        acceptTermsAndSubmit(detail);
        // Both must hold at once: the server already has the card while the age notice is up. What
        // waits for the notice is the return to the main screen.
        assertTrue(ShopTestApp.await(() -> serverCustomer().has("loyalty")
                && detail.getString(R.string.request_card_age_message).equals(dialogMessage()), 10000));
        // started() consumes the queued intents here, so the later check sees only intents started
        // after the dialog is confirmed.
        assertFalse(started(detail, MainTabActivity.class));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(ShopTestApp.await(() -> started(detail, MainTabActivity.class), 5000));
    }

    /**
     * Set by openCardLogin so the attach tests can check whether the screen finishes.
     */
    private ConnectCardActivity connect;

    /** The attach screen is ConnectCardActivity's one content. */
    private CardLoginFragment openCardLogin() throws Exception {
        startSignedInWithoutCard();
        connect = Robolectric.buildActivity(ConnectCardActivity.class).setup().get();
        // setup() must already have placed the fragment in fragmentContainer; the cast fails if
        // another fragment is there.
        CardLoginFragment cardLogin = (CardLoginFragment) connect.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertNotNull(cardLogin.getView());
        return cardLogin;
    }

    private static void attach(CardLoginFragment cardLogin, String number, String postcode) {
        ((EditText) cardLogin.requireView().findViewById(R.id.cardNumberField)).setText(number);
        ((EditText) cardLogin.requireView().findViewById(R.id.postcodeField)).setText(postcode);
        cardLogin.requireView().findViewById(R.id.validateCardButton).performClick();
    }

    @Test
    public void aCardIsAttachedByNumberAndPostcode() throws Exception {
        CardLoginFragment cardLogin = openCardLogin();
        attach(cardLogin, "2900000000024", "69002");
        // Finishing the screen marks a successful attach. Both the server record and the
        // controller's loaded customer must then carry the number.
        assertTrue(ShopTestApp.await(connect::isFinishing, 10000));
        assertEquals("2900000000024", serverCustomer().getAsJsonObject("loyalty").get("cardNumber").getAsString());
        assertEquals("2900000000024", controller().getCustomer().getLoyalty().getCardNumber());
    }

    @Test
    public void aMissingNumberOrPostcodeOrAWrongPostcodeAttachesNothing() throws Exception {
        CardLoginFragment cardLogin = openCardLogin();
        EditText number = cardLogin.requireView().findViewById(R.id.cardNumberField);
        EditText postcode = cardLogin.requireView().findViewById(R.id.postcodeField);
        // Three attempts on one screen. An empty number stops at the number field, and an empty
        // postcode stops at the postcode field with the number error cleared. A postcode that does
        // not match reaches the server and gets an error dialog.
        attach(cardLogin, "", "69002");
        assertEquals(main.getString(R.string.invalid_card_number), String.valueOf(number.getError()));
        attach(cardLogin, "2900000000024", "");
        assertNull(number.getError());
        assertEquals(main.getString(R.string.requiredFields), String.valueOf(postcode.getError()));
        attach(cardLogin, "2900000000024", "75001");
        assertTrue(ShopTestApp.await(() -> main.getString(R.string.associate_card_error_message).equals(dialogMessage()), 10000));
        assertFalse(serverCustomer().has("loyalty"));
        assertFalse(connect.isFinishing());
    }

    @Test
    public void theScannerFillsInTheCardNumber() throws Exception {
        CardLoginFragment cardLogin = openCardLogin();
        // Camera permission is granted before the tap, since the scanner uses the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        cardLogin.requireView().findViewById(R.id.scanButton).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(connect).getNextStartedActivityForResult();
        assertEquals(com.fendenia.marionnaudfrance.ui.activity.ScannerActivity.class.getName(),
                scan.intent.getComponent().getClassName());
        // Hands back a RESULT_OK result carrying the number under the "result" extra, as the
        // scanner would.
        shadowOf(connect).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "2900000000024"));
        assertEquals("2900000000024",
                ((EditText) cardLogin.requireView().findViewById(R.id.cardNumberField)).getText().toString());
    }
}
