/*
 * Robolectric tests of account creation through the sign-up form, on a test app whose
 * configuration turns on the new registration. openSignUp walks the real path: the signed-out
 * Account tab's log-in button, the login screen, its help button, and the detail screen holding
 * the form. fill types a complete, valid customer into the form rows by id, and submit clicks the
 * form's button. The tests then check the signed-in customer on the app's controller, the field
 * errors, or the underage confirmation dialog.
 */
package app.account.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.ShopTestApp;
import com.fendenia.marionnaudfrance.form.FormLayoutFendenia;
import com.fendenia.marionnaudfrance.newlogin.LoginActivity;
import com.fendenia.marionnaudfrance.newlogin.SignUpFragment;
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity;
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity;
import com.gartetra.common.form.viewholder.VHFormItem;
import com.gartetra.common.form.viewholder.VHFormItemInternationalPhoneNumber;
import com.gartetra.common.form.viewholder.VHFormItemTextField;
import com.gartetra.consumeraswatson.model.Address;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.network.ApiController;

/** Sign-up from the login screen that the signed-out Account tab opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SignUpTest.NewRegistrationApp.class)
public class SignUpTest {

    /** The configuration that opens the new login screen with its sign-up link. */
    public static class NewRegistrationApp extends ShopTestApp {
        @Override
        protected void adjust(Map<String, Object> config) {
            config.put("UseNewRegistration", true);
        }
    }

    /** Registration asks for confirmation below 18. */
    public static class UnderageApp extends NewRegistrationApp {
        @Override
        protected void adjust(Map<String, Object> config) {
            // The super call keeps the parent's setting, and the underage keys are added on top.
            super.adjust(config);
            config.put("ShowUnderageRegistrationMessage", true);
            // A 2015 birthday falls under this age, which the underage test relies on.
            config.put("Underage", 18.0);
        }
    }

    private DetailActivity detail;

    /** The next screen the activity started of the given class. */
    private static Intent next(android.app.Activity activity, Class<?> screen) throws InterruptedException {
        List<Intent> started = new ArrayList<>();
        // The failure message lists every intent seen, to show what started instead.
        assertTrue("" + started, ShopTestApp.await(() -> {
            // Drains the queue of started intents on each poll, because each one can be taken only
            // once.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                started.add(i);
            }
            return started.stream().anyMatch(i -> screen.getName().equals(i.getComponent().getClassName()));
        }, 10000));
        // Returns the first intent of the wanted class; later matches are dropped with the list.
        return started.stream().filter(i -> screen.getName().equals(i.getComponent().getClassName())).findFirst().get();
    }

    /** The signed-out Account tab's log-in button, once bound. */
    private static View accountTabLogIn(MainTabActivity main) throws InterruptedException {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_account);
        // the Account tab takes the Home's place (whose card widget has a log-in button too)
        View[] logIn = new View[1];
        // Only a shown button with a click listener counts, so the click below reaches a bound
        // handler. The one-slot array lets the lambda hand the view out.
        assertTrue(ShopTestApp.await(() -> {
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
            logIn[0] = shown instanceof app.navigation.menu.AccountFragment && shown.getView() != null
                    ? shown.requireView().findViewById(R.id.submitWidget) : null;
            return logIn[0] != null && logIn[0].isShown() && logIn[0].hasOnClickListeners();
        }, 10000));
        return logIn[0];
    }

    private SignUpFragment openSignUp() throws Exception {
        MainTabActivity main = ShopTestApp.startMain(null);
        accountTabLogIn(main).performClick();
        // The login screen is built from the intent here, because Robolectric only records started
        // activities and never launches them.
        Intent loginIntent = next(main, LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        // The result is not checked; a missing help button fails on the click below instead.
        ShopTestApp.await(() -> login.findViewById(R.id.btnHelp) != null, 3000);
        login.findViewById(R.id.btnHelp).performClick();
        detail = Robolectric.buildActivity(DetailActivity.class, next(login, DetailActivity.class)).setup().get();
        // The form is ready once its submit row is bound.
        assertTrue(ShopTestApp.await(() -> form() != null && form().getViewHolderFromId("submit") != null, 5000));
        return (SignUpFragment) shownFragment();
    }

    private Fragment shownFragment() {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            // Picks the sign-up fragment by type among the detail screen's fragments; null before
            // it is added.
            if (f instanceof SignupFragment) {
                return f;
            }
        }
        return null;
    }

    private FormLayoutFendenia form() {
        Fragment f = shownFragment();
        // Null while the fragment or its view is missing, which the polling callers treat as not
        // ready.
        return f == null || f.getView() == null ? null : ((SignupFragment) f).getFormLayout();
    }

    /**
     * Works only for text-field rows; any other row type fails the cast.
     */
    private void type(String id, String text) {
        ((VHFormItemTextField) form().getViewHolderFromId(id)).getEditText().setText(text);
    }

    private CharSequence error(String id) {
        // The error shown on the row's edit text, or null when the field passed validation.
        return ((VHFormItemTextField) form().getViewHolderFromId(id)).getEditText().getError();
    }

    private void fill(String email) {
        // Title and birthday are set through setValue rather than typed into a field.
        VHFormItem title = form().getViewHolderFromId("title");
        title.setValue("mrs");
        type("firstName", "Jeanne");
        type("lastName", "Martin");
        // Day/month/year text, which the first test expects to be stored as 15, 1 and 1990.
        form().getViewHolderFromId("birthday").setValue("15/01/1990");
        type("email", email);
        type("password", "Secret12!");
        // Both password rows get the same value so the confirmation check passes.
        type("confirm_password", "Secret12!");
        type("streetName", "3 rue des Lilas");
        type("postcode", "75011");
        type("city", "Paris");
    }

    private void submit() {
        // Clicks the button inside the submit row, since that button holds the click handler.
        form().getViewHolderFromId("submit").itemView.findViewById(R.id.button_item).performClick();
    }

    @Test
    public void aFilledFormRegistersTheCustomerAndSignsThemIn() throws Exception {
        openSignUp();
        fill("jeanne@example.com");
        // France, the one country listed, is chosen
        ((VHFormItemInternationalPhoneNumber) form().getViewHolderFromId("mobile")).getEditText().setText("612345678");
        submit();
        ApiController controller = ShopTestApp.controllerFor(detail);
        // Registration also signs the customer in, so the customer appears on the controller once
        // the server answers.
        assertTrue(ShopTestApp.await(() -> controller.getCustomer() != null, 10000));
        assertEquals("jeanne@example.com", controller.getCustomer().getUid());
        assertEquals("Jeanne", controller.getCustomer().getFirstName());
        Address contact = controller.getCustomer().getContactAddress();
        // The month is stored without its leading zero.
        assertEquals(List.of("15", "1", "1990"), List.of(contact.getDayOfBirth(), contact.getMonthOfBirth(), contact.getYearOfBirth()));
        // The number is stored without a country prefix, alongside the France ISO code.
        assertEquals(List.of("612345678", "FR"), List.of(contact.getMobilePhoneNumber().getPhoneNumber(),
                contact.getMobilePhoneNumber().getCountryIso()));
        // Afterwards the app returns to the main screen; next fails the test if that screen does
        // not start within 10 s.
        next(detail, MainTabActivity.class);
    }

    @Test
    public void theAccountTabsCreateAccountFormKeepsTheMobilePhone() throws Exception {
        // This path opens the form from the create-account title next to the Account tab's log-in
        // button, not through the login screen.
        MainTabActivity main = ShopTestApp.startMain(null);
        ((View) accountTabLogIn(main).getParent()).findViewById(R.id.buttonTitle).performClick();
        detail = Robolectric.buildActivity(DetailActivity.class, next(main, DetailActivity.class)).setup().get();
        assertTrue(ShopTestApp.await(() -> form() != null && form().getViewHolderFromId("submit") != null, 5000));
        fill("paul@example.com");
        ((VHFormItemInternationalPhoneNumber) form().getViewHolderFromId("mobile")).getEditText().setText("698765432");
        submit();
        ApiController controller = ShopTestApp.controllerFor(detail);
        assertTrue(ShopTestApp.await(() -> controller.getCustomer() != null, 10000));
        Address contact = controller.getCustomer().getContactAddress();
        // The second path must keep the mobile number as well.
        assertEquals(List.of("698765432", "FR"), List.of(contact.getMobilePhoneNumber().getPhoneNumber(),
                contact.getMobilePhoneNumber().getCountryIso()));
    }

    @Test
    public void anEmptyRequiredFieldAndABadEmailShowFieldErrors() throws Exception {
        openSignUp();
        // A value with no at sign fails the e-mail check.
        fill("not-an-email");
        // Clearing a required field after fill leaves it as the only empty field.
        type("lastName", "");
        submit();
        // The condition never holds, so this just gives validation half a second.
        ShopTestApp.await(() -> false, 500);
        assertNotNull(error("lastName"));
        assertNotNull(error("email"));
        // A valid field gets no error, so errors are set per field.
        assertNull(error("firstName"));
        // Nothing is registered when validation fails.
        assertNull(ShopTestApp.controllerFor(detail).getCustomer());
    }

    /**
     * Runs with the underage configuration instead of the class default.
     */
    @Test
    @Config(application = UnderageApp.class)
    public void anUnderageBirthdayIsNotRegisteredWithoutConfirmation() throws Exception {
        openSignUp();
        fill("young@example.com");
        // Replaces the adult birthday that fill set with one under the configured 18.
        form().getViewHolderFromId("birthday").setValue("15/01/2015");
        submit();
        // The confirmation dialog must show within 5 s.
        assertTrue(ShopTestApp.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), 5000));
        // Waits longer so that a request sent without confirmation would have reached the fake
        // server.
        ShopTestApp.await(() -> false, 500);
        // Checked on the server as well as in the app, so no account exists on either side.
        assertNull(ShopTestApp.SERVER.customerData("young@example.com"));
        assertNull(ShopTestApp.controllerFor(detail).getCustomer());
    }
}
