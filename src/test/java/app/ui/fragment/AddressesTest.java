/*
 * Drives the address book through Robolectric, using CustomerInfoTest's helpers to sign in and tap
 * the Account tab action. Each step taps a list row or the add button, builds a DetailActivity
 * from the intent the main screen started, fills the form by field id and then reads the fake
 * server's customer record. Every edit screen is awaited until its form has a "city" row, so
 * typing never reaches a half-built form. After a detail screen closes, backTo pauses and resumes
 * the main activity before the list is searched again. The second test runs with a configuration
 * that uses the tabbed billing/shipping form, whose form sits one fragment deeper.
 */
package app.ui.fragment;

import static app.ui.fragment.CustomerInfoTest.next;
import static app.ui.fragment.CustomerInfoTest.openFromAccount;
import static app.ui.fragment.CustomerInfoTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.ShopTestApp;
import com.fendenia.marionnaudfrance.form.FormLayoutFendenia;
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity;
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity;
import com.gartetra.common.form.viewholder.VHFormItemTextField;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import app.account.fragments.AddressEditFragment;
import app.address.form.AddressFormFragment;

/** The signed-in customer's address book, opened from the Account tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopTestApp.class)
public class AddressesTest {

    /**
     * A prefilled phone row selects its country in a spinner: let it select as on a device, where
     * the listener hears of it with the row's view once laid out (Robolectric's default calls it
     * at once with none).
     */
    @Before
    public void spinnersSelectAsOnADevice() {
        // The property is set before each test because a system property is process-wide, and the
        // spinner code reads it when it runs.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * Clearing it keeps real spinner selection from leaking into other test classes run in the
     * same JVM.
     */
    @After
    public void spinnersSelectAsBefore() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** The row of the address list whose text contains this. */
    private static View row(RecyclerView list, String text) {
        // Only rows currently attached to the RecyclerView are searched, so an off-screen address
        // is not found. Null means no match yet, which callers keep polling for.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (contains(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * This is a depth-first search where a TextView matches only if it is shown and its text
     * contains the string anywhere. A bare postcode therefore finds a row whose line holds more
     * text around it.
     */
    private static boolean contains(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Entries without a postalCode key are skipped rather than throwing. The match must be exact,
     * so the edit checks can show a move as old count 0 and new count 1 instead of a second
     * address.
     */
    private static int addressesWithPostcode(String postcode) {
        JsonArray addresses = ShopTestApp.SERVER.customerData("test@example.com").getAsJsonArray("addresses");
        int n = 0;
        for (JsonElement a : addresses) {
            if (a.getAsJsonObject().has("postalCode") && postcode.equals(a.getAsJsonObject().get("postalCode").getAsString())) {
                n++;
            }
        }
        return n;
    }

    /**
     * The one-element array lets the polling lambda hand the found row back, since a lambda can
     * only capture effectively final locals. It waits up to ten seconds for the row, clicks it,
     * then builds the screen that click started.
     */
    private static DetailActivity edit(MainTabActivity main, RecyclerView list, String text) throws Exception {
        View[] item = new View[1];
        assertTrue(ShopTestApp.await(() -> (item[0] = row(list, text)) != null, 10000));
        item[0].performClick();
        return open(main);
    }

    /** The closed detail screen gives the main screen back the front. */
    private static void backTo(MainTabActivity main) {
        // as Robolectric's own activity controller pauses and resumes an activity
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performPause");
        // performResume is called through reflection with false and the reason "back", as on a
        // return from another screen. This lets the fragment see it is in front again before the
        // next row search.
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false),
                ReflectionHelpers.ClassParameter.from(String.class, "back"));
    }

    /**
     * next() drains started intents until one targets DetailActivity, and setup() takes the
     * activity to resumed. Waiting for the city row holds the caller until the edit fragment has
     * built its form.
     */
    private static DetailActivity open(MainTabActivity main) throws Exception {
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, next(main, DetailActivity.class)).setup().get();
        assertTrue(ShopTestApp.await(() -> form(detail) != null && form(detail).getViewHolderFromId("city") != null, 5000));
        return detail;
    }

    /**
     * Returns null until the AddressEditFragment has a view; open() polls on this.
     */
    private static FormLayoutFendenia form(DetailActivity detail) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof AddressEditFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.formLayoutCreateAccount);
            }
        }
        return null;
    }

    /**
     * This is only valid after open(). Before then form() is null and the call throws, and an id
     * naming a row that is not a text field fails the cast.
     */
    private static void type(DetailActivity detail, String id, String text) {
        ((VHFormItemTextField) form(detail).getViewHolderFromId(id)).getEditText().setText(text);
    }

    /**
     * One flow over shared server state: each step finds its address by the postcode the previous
     * step wrote, so the steps cannot be reordered.
     */
    @Test
    public void aShippingAddressIsAddedEditedAndDeletedButNotTheContactOne() throws Exception {
        MainTabActivity main = openFromAccount("My addresses");
        // Tapping the action replaces the container's fragment, and waiting for its view keeps
        // requireView below from throwing.
        assertTrue(ShopTestApp.await(() -> shown(main) instanceof AddressesFragment && shown(main).getView() != null, 5000));
        RecyclerView list = shown(main).requireView().findViewById(R.id.listView);

        // the contact address is listed, and its screen offers no delete
        DetailActivity contact = edit(main, list, "Rue Des Lilas");
        // GONE shows the delete control is absent for the contact address, not merely disabled.
        assertEquals(View.GONE, contact.findViewById(R.id.buttonDelete).getVisibility());
        contact.finish();

        // add
        shown(main).requireView().findViewById(R.id.addNewAddressButton).performClick();
        DetailActivity added = open(main);
        type(added, "firstName", "Alex");
        type(added, "lastName", "Martin");
        type(added, "streetNumber", "12");
        type(added, "streetName", "Quai Saint-Antoine");
        type(added, "postcode", "69002");
        type(added, "city", "Lyon");
        added.findViewById(R.id.buttonSubmit).performClick();
        // The server checks run only once the screen has begun finishing, at most ten seconds
        // after submit.
        assertTrue(ShopTestApp.await(added::isFinishing, 10000));
        assertEquals(1, addressesWithPostcode("69002"));
        // Street number and name are typed into separate fields, but the server keeps them joined
        // in line1 with a space: "12" and "Quai Saint-Antoine" become "12 Quai Saint-Antoine".
        assertEquals("12 Quai Saint-Antoine", serverAddress("69002").get("line1").getAsString());

        // back on the list, which loads again: edit the new one
        backTo(main);
        DetailActivity edited = edit(main, list, "69002");
        type(edited, "postcode", "69005");
        edited.findViewById(R.id.buttonSubmit).performClick();
        assertTrue(ShopTestApp.await(edited::isFinishing, 10000));
        // Zero for 69002 and one for 69005 show the same address was updated rather than a second
        // one added.
        assertEquals(0, addressesWithPostcode("69002"));
        assertEquals(1, addressesWithPostcode("69005"));

        // delete it
        backTo(main);
        DetailActivity deleted = edit(main, list, "69005");
        // A shipping address shows the delete button that the contact address lacks.
        assertEquals(View.VISIBLE, deleted.findViewById(R.id.buttonDelete).getVisibility());
        deleted.findViewById(R.id.buttonDelete).performClick();
        assertTrue(ShopTestApp.await(deleted::isFinishing, 10000));
        assertEquals(0, addressesWithPostcode("69005"));
        // The 75001 address is still there, so the delete removed only the address that was
        // opened.
        assertEquals(1, addressesWithPostcode("75001"));
    }

    /** A configuration that edits addresses in the tabbed billing/shipping form. */
    public static class NewEditAddressApp extends ShopTestApp {
        @Override
        protected void adjust(Map<String, Object> config) {
            config.put("UseNewEditAddress", true);
        }
    }

    /**
     * The tabbed form's AddressFormFragment is a child of a fragment in the activity, so both
     * managers are walked, and the first child that has a view is used.
     */
    private static FormLayoutFendenia tabbedForm(DetailActivity detail) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof AddressFormFragment && child.getView() != null) {
                    return child.getView().findViewById(R.id.formLayoutCreateAccount);
                }
            }
        }
        return null;
    }

    /**
     * Returns the first address with exactly this postcode, or null. Callers chain get() on it, so
     * a missing address fails with a NullPointerException.
     */
    private static JsonObject serverAddress(String postcode) {
        for (JsonElement a : ShopTestApp.SERVER.customerData("test@example.com").getAsJsonArray("addresses")) {
            if (a.getAsJsonObject().has("postalCode") && postcode.equals(a.getAsJsonObject().get("postalCode").getAsString())) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Same as open(), but waits on the nested tabbed form instead.
     */
    private static DetailActivity openTabbed(MainTabActivity main) throws Exception {
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, next(main, DetailActivity.class)).setup().get();
        assertTrue(ShopTestApp.await(() -> tabbedForm(detail) != null && tabbedForm(detail).getViewHolderFromId("city") != null, 5000));
        return detail;
    }

    private static void typeTabbed(DetailActivity detail, String id, String text) {
        ((VHFormItemTextField) tabbedForm(detail).getViewHolderFromId(id)).getEditText().setText(text);
    }

    @Test
    @Config(application = NewEditAddressApp.class)
    public void withTheTabbedFormTheChosenTabMakesAShippingAddressThatCanBeEdited() throws Exception {
        MainTabActivity main = openFromAccount("My addresses");
        assertTrue(ShopTestApp.await(() -> shown(main) instanceof AddressesFragment && shown(main).getView() != null, 5000));
        RecyclerView list = shown(main).requireView().findViewById(R.id.listView);
        shown(main).requireView().findViewById(R.id.addNewAddressButton).performClick();
        DetailActivity added = openTabbed(main);
        // The shipping tab is chosen before typing; the checks below expect shippingAddress true
        // and billingAddress false on the saved record.
        added.findViewById(R.id.shippingTab).performClick();
        typeTabbed(added, "firstName", "Alex");
        typeTabbed(added, "lastName", "Martin");
        // Number and street are typed together into the single streetName field of this form.
        typeTabbed(added, "streetName", "12 Quai Saint-Antoine");
        typeTabbed(added, "postcode", "69002");
        typeTabbed(added, "city", "Lyon");
        added.findViewById(R.id.submitButton).performClick();
        assertTrue(ShopTestApp.await(added::isFinishing, 10000));
        assertTrue(serverAddress("69002").get("shippingAddress").getAsBoolean());
        assertFalse(serverAddress("69002").get("billingAddress").getAsBoolean());

        backTo(main);
        View[] item = new View[1];
        assertTrue(ShopTestApp.await(() -> (item[0] = row(list, "69002")) != null, 10000));
        item[0].performClick();
        DetailActivity edited = openTabbed(main);
        // Editing an existing address hides the type tabs, and the last check shows it stays a
        // shipping address.
        assertEquals(View.GONE, edited.findViewById(R.id.addressTypeTabs).getVisibility());
        typeTabbed(edited, "postcode", "69005");
        edited.findViewById(R.id.submitButton).performClick();
        assertTrue(ShopTestApp.await(edited::isFinishing, 10000));
        // No address keeps 69002, so the edit changed the record in place.
        assertEquals(0, addressesWithPostcode("69002"));
        assertTrue(serverAddress("69005").get("shippingAddress").getAsBoolean());
    }
}
