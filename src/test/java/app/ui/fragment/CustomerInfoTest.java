/*
 * Holds helpers the account-screen tests share: finding a list row by its text, catching the next
 * started screen and opening an Account tab action. It also holds two tests on personal details.
 * Screens are reached by following intents: a tap starts an activity, next() picks out its intent
 * and Robolectric builds it. Every wait goes through ShopTestApp.await with a timeout, polling
 * until views or server data appear.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.ShopTestApp;
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity;
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The signed-in customer's personal info, opened from the Account tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopTestApp.class)
public class CustomerInfoTest {
    private MainTabActivity main;

    /** The row of the list under the view that shows this text. */
    static View row(View view, String text) {
        // The whole text must match exactly, unlike the substring search in AddressesTest.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                View found = row(child, text);
                if (found != null) {
                    // Under a RecyclerView or ListView the direct child is returned, which is the
                    // clickable row rather than the inner TextView. With no list above it, the
                    // TextView itself comes back.
                    return view instanceof RecyclerView || view instanceof ListView ? child : found;
                }
            }
        }
        return null;
    }

    /**
     * Each poll drains the started intents and keeps them all, so intents for other screens are
     * not lost before the match. The first intent for the screen is returned, and the test fails
     * after ten seconds without one.
     */
    static Intent next(Activity activity, Class<?> screen) throws InterruptedException {
        List<Intent> started = new ArrayList<>();
        assertTrue(ShopTestApp.await(() -> {
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                started.add(i);
            }
            return started.stream().anyMatch(i -> screen.getName().equals(i.getComponent().getClassName()));
        }, 10000));
        return started.stream().filter(i -> screen.getName().equals(i.getComponent().getClassName())).findFirst().get();
    }

    /**
     * The fragment in the main container at this moment, or null if none is there.
     */
    static Fragment shown(MainTabActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Signs in, opens the Account tab and taps the action with this title. */
    static MainTabActivity openFromAccount(String action) throws Exception {
        ShopTestApp.signIn();
        MainTabActivity main = ShopTestApp.startMain(null);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_account);
        tapAction(main, action);
        return main;
    }

    /** Taps the Account tab's action with this title. */
    static void tapAction(MainTabActivity main, String action) throws Exception {
        View[] item = new View[1];
        RecyclerView[] actions = new RecyclerView[1];
        // More than five items means the action list has been filled, not just created.
        assertTrue(ShopTestApp.await(() -> (actions[0] = main.findViewById(R.id.listView)) != null
                && actions[0].getAdapter() != null && actions[0].getAdapter().getItemCount() > 5, 10000));
        // the user scrolls the action list down to the entry
        for (int i = 0; i < actions[0].getAdapter().getItemCount() && item[0] == null; i++) {
            actions[0].scrollToPosition(i);
            // A 200 ms poll with no assert, so a miss just moves on to the next position.
            ShopTestApp.await(() -> (item[0] = row(actions[0], action)) != null, 200);
        }
        assertTrue(item[0] != null);
        item[0].performClick();
    }

    /** The texts of the list's rows, on and off screen. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, so rows that are off screen are included.
            rows.addAll(SearchFragmentTest.texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    @Test
    public void changingTheFirstNameIsSavedOnTheServer() throws Exception {
        main = openFromAccount("Personal information");
        assertTrue(ShopTestApp.await(() -> shown(main) instanceof CustomerInfoFragment && shown(main).getView() != null, 5000));
        ListView list = shown(main).requireView().findViewById(R.id.formListView);
        View[] firstName = new View[1];
        assertTrue(ShopTestApp.await(() -> (firstName[0] = row(list, "FIRST NAME")) != null, 5000));
        // the title and mobile phone of the contact address, among the rows on and off screen
        List<String> rows = rows(list);
        assertTrue(rows.toString(), rows.contains("Mrs") && rows.contains("+33 600000000"));
        // performItemClick needs the position and id, both derived from the row view found above.
        int position = list.getPositionForView(firstName[0]);
        list.performItemClick(firstName[0], position, list.getItemIdAtPosition(position));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, next(main, DetailActivity.class)).setup().get();
        assertEquals("Current first name", ((TextView) detail.findViewById(R.id.previous_label)).getText().toString());
        EditText edit = detail.findViewById(R.id.edittext);
        edit.setText("Camille");
        detail.findViewById(R.id.submitButton).performClick();
        assertTrue(ShopTestApp.await(() -> "Camille".equals(
                ShopTestApp.SERVER.customerData("test@example.com").get("firstName").getAsString()), 10000));
    }

    @Test
    public void theMobilePhoneEditScreenOpensWithItsSaveButton() throws Exception {
        // Uses PasswordAndEmailTest's helper to open the mobile phone row's edit screen, then
        // collects every text in that window.
        List<String> texts = SearchFragmentTest.texts(new PasswordAndEmailTest().openRow("MOBILE PHONE").getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Current mobile phone", "New mobile phone", "Save changes")));
    }
}
