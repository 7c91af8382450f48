/*
 * Robolectric tests of signing in and out, run with a configuration flag that picks the new login
 * screen, against the test server ShopTestApp uses. openLogin starts the main activity signed out,
 * opens the Account tab, taps its log-in button and builds the LoginActivity from the intent that
 * tap starts; submit then fills both fields and taps login. Outcomes are checked through the app's
 * API controller (customer and token), through the message of the latest dialog and through what
 * the Account tab shows. main is set by openLogin or by the test itself before any tab helper uses
 * it.
 */
package com.fendenia.marionnaudfrance.newlogin;

import static com.fendenia.marionnaudfrance.application.AccountTestSupport.actions;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.dialogMessage;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.nextStarted;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.selectTab;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.shown;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.tapAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.application.ShopTestApp;
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity;

import app.network.ApiController;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Log in from the Account tab, the wrong password, log out, forgot password. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginTest.NewRegistrationApp.class)
public class LoginTest {
    private MainTabActivity main;

    /** The configuration that picks the new login screen. */
    public static class NewRegistrationApp extends ShopTestApp {
        @Override
        protected void adjust(Map<String, Object> config) {
            config.put("UseNewRegistration", true);
        }
    }

    private static ApiController controller() {
        // Looked up on each call from the application, so it reflects sign-in changes made by any
        // activity.
        return FendeniaApp.controllerFor(RuntimeEnvironment.getApplication());
    }

    /** The log-in button of the Account tab once it is on screen. */
    private View loginButton() throws Exception {
        View[] login = new View[1];
        // Waits until the Account tab's fragment has a view and a filled action list before
        // looking for the button; the assignment inside the condition keeps the found view for the
        // return, and isShown also needs its parents visible.
        assertTrue(ShopTestApp.await(() -> shown(main).getView() != null && !actions(shown(main)).isEmpty()
                && (login[0] = shown(main).requireView().findViewById(R.id.submitWidget)) != null && login[0].isShown(), 5000));
        return login[0];
    }

    /** Opens the Account tab signed out and taps its log-in button; returns the login screen. */
    private LoginActivity openLogin() throws Exception {
        main = ShopTestApp.startMain(null);
        selectTab(main, R.id.tab_account);
        loginButton().performClick();
        // nextStarted gives the intent the tap started; the class check fails the test if another
        // screen was opened.
        Intent next = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // setup runs the login activity to resumed with that intent.
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    /**
     * The text is set directly and the button clicked, without keyboard input.
     */
    private static void submit(LoginActivity activity, String login, String password) {
        ((TextView) activity.findViewById(R.id.txtLogin)).setText(login);
        ((TextView) activity.findViewById(R.id.txtCredential)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void loggingInFromTheAccountTabShowsTheCustomer() throws Exception {
        LoginActivity login = openLogin();
        // The login is in mixed case, so the sign-in must accept it whatever the case.
        submit(login, "Test@Example.com", "Test1234!");
        // The login screen finishing is taken as success; ten seconds leaves room for the sign-in
        // requests.
        assertTrue(ShopTestApp.await(login::isFinishing, 10000));
        assertEquals("Alex", controller().getCustomer().getFirstName());
        // Switching away and back shows the Account tab again, whose title must then carry the
        // first name in upper case.
        selectTab(main, R.id.tab_card);
        selectTab(main, R.id.tab_account);
        assertTrue(ShopTestApp.await(() -> String.valueOf(main.getTitle()).contains("ALEX"), 5000));
    }

    @Test
    public void aWrongPasswordShowsTheMessageAndStaysSignedOut() throws Exception {
        LoginActivity login = openLogin();
        submit(login, "test@example.com", "wrong");
        // Read from the app's resources, so the test follows the app's own wording.
        String expected = login.getString(R.string.wrong_credentials_message);
        assertTrue(ShopTestApp.await(() -> expected.equals(dialogMessage()), 10000));
        // The screen stays open and no customer is stored.
        assertFalse(login.isFinishing());
        assertNull(controller().getCustomer());
    }

    @Test
    public void loggingOutBringsTheAnonymousTokenAndTheLoginBack() throws Exception {
        main = ShopTestApp.startMain(null);
        ShopTestApp.signIn();
        // Kept so the token after logout can be shown to be a different one.
        String customerToken = controller().getToken().getValue();
        selectTab(main, R.id.tab_account);
        String logOut = main.getString(R.string.logout_action);
        // The logout action appears only once the tab knows the customer.
        assertTrue(ShopTestApp.await(() -> actions(shown(main)).contains(logOut), 5000));
        // the tab's own profile load lands first, as it would before a customer reaches the button
        ShopTestApp.await(() -> false, 500);
        tapAction(shown(main), logOut);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // All three must hold: no customer, some token, and a token other than the customer's.
        assertTrue(ShopTestApp.await(() -> controller().getCustomer() == null && controller().getToken() != null
                && !customerToken.equals(controller().getToken().getValue()), 10000));
        // The token after logout has no refresh token.
        assertNull(controller().getToken().getRefreshtoken());
        // Called for its wait: the log-in button must be on screen again.
        loginButton();
        assertFalse(actions(shown(main)).contains(logOut));
        assertEquals(View.GONE, shown(main).requireView().findViewById(R.id.accountHeader).getVisibility());
    }

    @Test
    public void aRefreshTokenWithoutStoredCredentialsKeepsTheCustomerAtTheNextStart() throws Exception {
        ShopTestApp.signIn();
        // Signs in before any activity starts, then stores null login and password while keeping
        // the encrypted key, so the next start has no credentials to send again.
        app.util.PreferencesStore.saveCredentials(RuntimeEnvironment.getApplication(), null, null, controller().getEncryptedKey());
        main = ShopTestApp.startMain(null);
        retrofit2.Response<?>[] profile = new retrofit2.Response<?>[1];
        // A direct profile load must still answer 200 and bring the customer, with only what
        // remained stored after the credentials were cleared.
        controller().loadCustomer(new app.network.SimpleCallback<>((call, response, error) -> profile[0] = response));
        assertTrue(ShopTestApp.await(() -> profile[0] != null, 5000));
        assertEquals(200, profile[0].code());
        assertEquals("test@example.com", controller().getCustomer().getUid());
    }

    @Test
    public void forgotPasswordSendsTheResetForAKnownAddressOnly() throws Exception {
        LoginActivity login = openLogin();
        ((TextView) login.findViewById(R.id.txtLogin)).setText("test@example.com");
        login.findViewById(R.id.txtForgotPassword).performClick();
        Intent next = nextStarted(login);
        assertEquals(ForgotPasswordActivity.class.getName(), next.getComponent().getClassName());
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();
        assertEquals("test@example.com", ((TextView) forgot.findViewById(R.id.txtDescription)).getText().toString());
        forgot.findViewById(R.id.resetButton).performClick();
        String sent = forgot.getString(R.string.forgot_password_message);
        assertTrue(ShopTestApp.await(() -> sent.equals(dialogMessage()), 10000));

        // Dismissed so that the wait below needs the dialog of the second request.
        ShadowDialog.getLatestDialog().dismiss();
        ((TextView) forgot.findViewById(R.id.txtDescription)).setText("nobody@example.com");
        forgot.findViewById(R.id.resetButton).performClick();
        assertTrue(ShopTestApp.await(() -> dialogMessage() != null, 10000));
        // An unknown address gives a message other than the reset-sent one.
        assertNotEquals(sent, dialogMessage());
    }

    @Test
    public void aCardNumberWithItsPostcodeFindsTheAccountThatThePasswordOpens() throws Exception {
        LoginActivity login = openLogin();
        // A card number with a postcode that does not match gives the invalid-card message.
        submit(login, "2900000000017", "69002");
        String invalid = login.getString(R.string.invalid_card_credential);
        assertTrue(ShopTestApp.await(() -> invalid.equals(dialogMessage()), 10000));
        ShadowDialog.getLatestDialog().dismiss();

        ((TextView) login.findViewById(R.id.txtCredential)).setText("75001");
        login.findViewById(R.id.btnLogin).performClick();
        TextView account = login.findViewById(R.id.txtLogin);
        assertTrue(ShopTestApp.await(() -> "test@example.com".equals(account.getText().toString()), 10000));
        ((TextView) login.findViewById(R.id.txtCredential)).setText("Test1234!");
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(ShopTestApp.await(login::isFinishing, 10000));
        assertEquals("Alex", controller().getCustomer().getFirstName());
    }
}
