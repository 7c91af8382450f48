/*
 * Robolectric tests of the contact-preferences screen, run on the shop test app and its fake
 * server. open builds a screen from a started intent, then idles the main looper in 16 ms frames
 * until the form shows its submit row. form finds the preferences fragment's form, and optIns
 * reads back what the fake server stored for the test customer. One test switches on the SMS
 * opt-in and checks the server saved it. The other checks that the preferences screen is pushed
 * only on the first signed-in visit.
 */
package app.account.fragments;

import static com.fendenia.marionnaudfrance.application.AccountTestSupport.nextStarted;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.openAccountTab;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.selectTab;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.shown;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.tapAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.ShopTestApp;
import com.fendenia.marionnaudfrance.form.FormLayoutFendenia;
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity;
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity;
import com.fendenia.marionnaudfrance.ui.activity.PrivacyPolicyActivity;
import com.google.gson.JsonObject;

import app.navigation.menu.AccountFragment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The signed-in customer's marketing opt-ins (contact preferences), reached from the Account tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopTestApp.class)
public class ContactPreferencesTest {

    /**
     * The screen sizes its explainer video by the film's metadata; the raw resource here is a
     * placeholder, so the retriever answers what a device reads from the film: 1280x720.
     */
    @Before
    public void explainerVideoSize() {
        // Every file descriptor maps to one key, so the metadata registered below answers
        // whichever raw file the video view opens.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw video");
        DataSource video = DataSource.toDataSource("raw video");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
    }

    /**
     * Returns null until a contact-preferences fragment has a view, so callers poll on it.
     */
    private static FormLayoutFendenia form(FragmentActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactPreferencesFragment && f.getView() != null) {
                return f.requireView().findViewById(R.id.formLayoutCreateAccount);
            }
        }
        return null;
    }

    /** Builds the screen the intent opens and lets frames pass until its form has laid out all rows. */
    private static <T extends FragmentActivity> T open(Class<T> screen, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        assertTrue(ShopTestApp.await(() -> {
            // Each poll advances the paused main looper by one 16 ms frame, letting posted layout
            // work run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return form(activity) != null && form(activity).getViewHolderFromId("submit") != null;
        }, 5000));
        return activity;
    }

    private static Object shownValue(FragmentActivity screen, String row) {
        // The value of a row's view holder, e.g. the true or false state of a switch row.
        return form(screen).getViewHolderFromId(row).getValue();
    }

    private static JsonObject optIns() {
        // Reads the server's copy rather than the app's, so the assertions prove the save reached
        // the server.
        return ShopTestApp.SERVER.customerData("test@example.com").getAsJsonObject("mktNotificationData");
    }

    @Test
    public void switchingOnSmsOffersIsSavedOnTheServer() throws Exception {
        MainTabActivity main = openAccountTab(true);
        // the first signed-in visit has already asked for the preferences in a screen of their own
        assertEquals(PrivacyPolicyActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // The preferences entry of the Account list starts the detail screen that hosts the form.
        tapAction(shown(main), main.getString(R.string.account_preferences));
        DetailActivity detail = open(DetailActivity.class, nextStarted(main));
        // The starting state comes from the fake server: e-mail on, SMS off.
        assertEquals(true, shownValue(detail, "internalEmailFlag"));
        assertEquals(false, shownValue(detail, "internalSmsFlag"));

        // One click flips the SMS switch. The e-mail flag is untouched, and the final assertions
        // check it was kept.
        form(detail).getViewHolderFromId("internalSmsFlag").itemView.performClick();
        form(detail).getViewHolderFromId("submit").itemView.findViewById(R.id.button_item).performClick();
        // A successful save closes the detail screen; the test waits up to 10 s for that.
        assertTrue(ShopTestApp.await(detail::isFinishing, 10000));
        assertTrue(optIns().get("acceptsInternalPromotionsBySMS").getAsBoolean());
        assertTrue(optIns().get("acceptsInternalPromotionsByEMail").getAsBoolean());
        // The main screen stays open behind it.
        assertFalse(main.isFinishing());
    }

    @Test
    public void thePreferencesAreAskedForOnceOnTheFirstSignedInVisit() throws Exception {
        MainTabActivity main = openAccountTab(true);
        // The screen started automatically on the first visit is built here, and its title must be
        // the preferences title.
        PrivacyPolicyActivity asked = open(PrivacyPolicyActivity.class, nextStarted(main));
        assertEquals(main.getString(R.string.account_preferences), String.valueOf(asked.getTitle()));
        // Leaving the tab and coming back must not start the preferences screen a second time.
        selectTab(main, R.id.tab_home);
        selectTab(main, R.id.tab_account);
        // Waits until the Account fragment is shown again with a view, then checks that no further
        // screen was started.
        assertTrue(ShopTestApp.await(() -> shown(main) instanceof AccountFragment && shown(main).getView() != null, 5000));
        assertNull(nextStarted(main));
    }
}
