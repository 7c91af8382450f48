/*
 * Opens the Personal information form from the account tab using CustomerInfoTest's helpers, taps
 * its password or email row and builds the DetailActivity that row starts. It then submits changes
 * and checks the outcome against the app's token request or the test server's stored customers.
 * Rejected input is checked through the message of the last shown dialog. dialogText reads that
 * message and dismisses the dialog, so the next submission must show a fresh one. Password tests
 * confirm the result by requesting a token with each password. The email test reads
 * ShopTestApp.SERVER's records by address, then returns to the account tab to see the reloaded
 * profile.
 */
package app.ui.fragment;

import static app.ui.fragment.CustomerInfoTest.next;
import static app.ui.fragment.CustomerInfoTest.openFromAccount;
import static app.ui.fragment.CustomerInfoTest.row;
import static app.ui.fragment.CustomerInfoTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.ShopTestApp;
import com.fendenia.marionnaudfrance.form.FormLayoutFendenia;
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity;
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity;
import com.gartetra.common.form.viewholder.VHFormItemTextField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.network.ApiController;

/** Changing the password and the email from the signed-in customer's personal info. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopTestApp.class)
public class PasswordAndEmailTest {
    /**
     * Set by openRow; the email test uses it to return to the account tab.
     */
    private MainTabActivity main;

    /** Opens Personal information from the Account tab and taps the row with this label. */
    DetailActivity openRow(String label) throws Exception {
        // openFromAccount taps the named action on the account tab and returns the main activity.
        main = openFromAccount("Personal information");
        assertTrue(ShopTestApp.await(() -> shown(main) instanceof CustomerInfoFragment && shown(main).getView() != null, 5000));
        ListView list = shown(main).requireView().findViewById(R.id.formListView);
        // A one-element array receives the row view found inside the polling lambda.
        View[] item = new View[1];
        assertTrue(ShopTestApp.await(() -> list.getAdapter() != null && list.getCount() > 0, 5000));
        // the user scrolls the form down to the row
        for (int i = 0; i < list.getCount() && item[0] == null; i++) {
            // The list creates views only for visible rows, so the loop moves the selection one
            // position at a time. Each step gives row() 200 ms to find a view with the label, and
            // the loop stops at the first match. Those short waits are not asserted, since most
            // positions do not show the row.
            list.setSelection(i);
            ShopTestApp.await(() -> (item[0] = row(list, label)) != null, 200);
        }
        // Fails when no position ever produced the row.
        assertTrue(item[0] != null);
        // The position comes from the found view rather than the loop index, because the selected
        // position and the row's position can differ.
        int position = list.getPositionForView(item[0]);
        list.performItemClick(item[0], position, list.getItemIdAtPosition(position));
        // next checks that the tap started a DetailActivity and returns its intent, from which the
        // activity is built and set up.
        return Robolectric.buildActivity(DetailActivity.class, next(main, DetailActivity.class)).setup().get();
    }

    /** The text of the dialog shown last, once one shows. */
    private static String dialogText() throws InterruptedException {
        assertTrue(ShopTestApp.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        // A dialog without the standard message view yields an empty string, so the assertion
        // reports a mismatch instead of a NullPointerException.
        String text = message == null ? "" : message.getText().toString();
        // Dismissing means the next call's wait needs a newly shown dialog, since the latest one
        // is no longer showing.
        dialog.dismiss();
        return text;
    }

    /** Whether the app's password login is accepted for the test customer with this password. */
    private static Boolean logsIn(ApiController controller, String password) throws InterruptedException {
        // The boxed result stays null until a callback answers, which the wait below relies on.
        Boolean[] ok = new Boolean[1];
        controller.requestPasswordToken("test@example.com", password, new retrofit2.Callback<com.gartetra.consumeraswatson.model.Token>() {
            @Override
            public void onResponse(retrofit2.Call<com.gartetra.consumeraswatson.model.Token> call, retrofit2.Response<com.gartetra.consumeraswatson.model.Token> response) {
                // Only HTTP 200 counts as a successful login; any other status code gives false.
                ok[0] = response.code() == 200;
            }

            @Override
            public void onFailure(retrofit2.Call<com.gartetra.consumeraswatson.model.Token> call, Throwable t) {
                // A network failure also gives false, so callers cannot tell it apart from a
                // refused password.
                ok[0] = false;
            }
        });
        // Waiting for non-null separates "no answer yet" from a false answer.
        assertTrue(ShopTestApp.await(() -> ok[0] != null, 10000));
        return ok[0];
    }

    /**
     * Fills the current, new and confirmation fields of the change-password screen, then submits;
     * nothing is checked until submitted.
     */
    private static void changePassword(DetailActivity detail, String current, String next, String confirm) {
        ((EditText) detail.findViewById(R.id.current_password)).setText(current);
        ((EditText) detail.findViewById(R.id.new_password)).setText(next);
        ((EditText) detail.findViewById(R.id.new_password2)).setText(confirm);
        detail.findViewById(R.id.submitButton).performClick();
    }

    @Test
    public void theChangedPasswordIsTheOneThatLogsIn() throws Exception {
        DetailActivity detail = openRow("PASSWORD");
        assertTrue(ShopTestApp.await(() -> detail.findViewById(R.id.current_password) != null, 5000));
        changePassword(detail, "Test1234!", "Nouveau99!", "Nouveau99!");
        // The detail activity finishing is the sign that the change was accepted.
        assertTrue(ShopTestApp.await(detail::isFinishing, 10000));
        ApiController controller = ShopTestApp.controllerFor(detail);
        assertTrue(logsIn(controller, "Nouveau99!"));
        // assertEquals with false is used because logsIn returns a Boolean.
        assertEquals(false, logsIn(controller, "Test1234!"));
    }

    @Test
    public void aWrongCurrentOrMismatchedNewPasswordChangesNothing() throws Exception {
        DetailActivity detail = openRow("PASSWORD");
        assertTrue(ShopTestApp.await(() -> detail.findViewById(R.id.current_password) != null, 5000));
        // The confirmation differs from the new password, which must bring the mismatch dialog.
        changePassword(detail, "Test1234!", "Nouveau99!", "Autre99!");
        assertEquals(detail.getString(R.string.mismatch_new_password), dialogText());
        // A correct pair under a wrong current password must bring the wrong-password dialog.
        changePassword(detail, "Faux1234!", "Nouveau99!", "Nouveau99!");
        assertEquals(detail.getString(R.string.wrong_old_password), dialogText());
        assertTrue(!detail.isFinishing());
        // The original password still logs in, so neither failed attempt changed it.
        assertTrue(logsIn(ShopTestApp.controllerFor(detail), "Test1234!"));
    }

    /**
     * Returns the form of the ChangeEmailFragment once it has a view; null before that, which the
     * test polls on.
     */
    private static FormLayoutFendenia emailForm(DetailActivity detail) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChangeEmailFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.formLayoutCreateAccount);
            }
        }
        return null;
    }

    /**
     * Fields are looked up by their form ids; submit is the button inside the form's submit item.
     */
    private static void changeEmail(FormLayoutFendenia form, String email, String confirm, String password) {
        ((VHFormItemTextField) form.getViewHolderFromId("email")).getEditText().setText(email);
        ((VHFormItemTextField) form.getViewHolderFromId("emailConfirm")).getEditText().setText(confirm);
        ((VHFormItemTextField) form.getViewHolderFromId("password")).getEditText().setText(password);
        form.getViewHolderFromId("submit").itemView.findViewById(R.id.button_item).performClick();
    }

    @Test
    public void theChangedEmailIsTheServersAndABadOneIsRefused() throws Exception {
        DetailActivity detail = openRow("EMAIL");
        assertTrue(ShopTestApp.await(() -> emailForm(detail) != null && emailForm(detail).getViewHolderFromId("submit") != null, 5000));
        FormLayoutFendenia form = emailForm(detail);
        // An address without an at sign must set an error on the email field.
        changeEmail(form, "camille.example.com", "camille.example.com", "Test1234!");
        // A condition that never holds makes await simply wait 500 ms, giving the form time to
        // validate; the result is ignored.
        ShopTestApp.await(() -> false, 500);
        assertTrue(((VHFormItemTextField) form.getViewHolderFromId("email")).getEditText().getError() != null);
        // The account is still stored under its old address, so the invalid entry changed nothing.
        assertTrue(ShopTestApp.SERVER.customerData("test@example.com") != null);
        changeEmail(form, "camille@example.com", "camille@example.com", "Faux1234!");
        // A wrong password during the email change shows the same message as in the password
        // change.
        assertEquals(detail.getString(R.string.wrong_old_password), dialogText());

        changeEmail(form, "camille@example.com", "camille@example.com", "Test1234!");
        assertTrue(ShopTestApp.await(detail::isFinishing, 10000));
        // The server now stores the customer under the new address and no longer under the old
        // one.
        assertTrue(ShopTestApp.SERVER.customerData("camille@example.com") != null);
        assertTrue(ShopTestApp.SERVER.customerData("test@example.com") == null);
        // back on the Account tab, which reloads the profile, Personal information shows the new address
        main.getOnBackPressedDispatcher().onBackPressed();
        ApiController controller = ShopTestApp.controllerFor(main);
        // The customer's uid carries the email, so it matching the new address shows the reload
        // arrived.
        assertTrue(ShopTestApp.await(() -> "camille@example.com".equals(controller.getCustomer().getUid()), 10000));
        CustomerInfoTest.tapAction(main, "Personal information");
        assertTrue(ShopTestApp.await(() -> shown(main) instanceof CustomerInfoFragment && shown(main).getView() != null, 5000));
        assertTrue(CustomerInfoTest.rows(shown(main).requireView().findViewById(R.id.formListView)).contains("camille@example.com"));
    }
}
