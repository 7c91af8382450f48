/*
 * Lets tests read and tap the account screens without knowing their layout. texts walks the view
 * tree. actions and tapAction work through the AccountActionsFragment nested in the shown
 * fragment's actionsContainer. dialogMessage and nextStarted read what Robolectric recorded.
 * openAccountTab combines startMain, signIn and selectTab and waits until the action list is
 * filled, so callers can read actions at once.
 */
package com.fendenia.marionnaudfrance.application;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** What the account, login and card tests look at: shown texts, the action list, dialogs. */
public final class AccountTestSupport {
    /**
     * Static helpers only; no instances are made.
     */
    private AccountTestSupport() {
    }

    /** Every text shown under the view. */
    public static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        // Views that are hidden or gone are left out with their whole subtree, so only what a
        // customer could see is returned.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return found;
        }
        // A TextView subclass such as a Button counts as a leaf and adds its own text.
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    public static Fragment shown(MainTabActivity main) {
        // The fragment in the main container, which the bottom navigation replaces when a tab is
        // selected.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Starts the app, signs in when asked, and shows the Account tab once its actions are listed. */
    public static MainTabActivity openAccountTab(boolean signedIn) throws Exception {
        MainTabActivity main = ShopTestApp.startMain(null);
        if (signedIn) {
            ShopTestApp.signIn();
        }
        selectTab(main, R.id.tab_account);
        String share = main.getString(R.string.share_app);
        // Used both signed in and signed out, so the share entry is the sign of a filled list in
        // either case.
        if (!ShopTestApp.await(() -> actions(shown(main)).contains(share), 5000)) {
            throw new AssertionError("the Account tab listed no actions");
        }
        return main;
    }

    public static void selectTab(MainTabActivity main, int id) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(id);
    }

    /** The titles of the action list shown in the fragment's actions container. */
    public static List<String> actions(Fragment host) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = actionList(host);
        // Returns an empty list, not null, while the nested list or its adapter is not ready, so
        // await conditions can call contains without a null check.
        if (list == null || list.getAdapter() == null) {
            return titles;
        }
        app.navigation.menu.AccountActionsFragment actions = (app.navigation.menu.AccountActionsFragment)
                host.getChildFragmentManager().findFragmentById(R.id.actionsContainer);
        // Titles come from the fragment's items, not the bound rows, so entries below the visible
        // area are included; an item that is not an AccountItem makes the cast throw.
        for (Object item : actions.getItems()) {
            titles.add(((app.ui.adapter.AccountAdapter.AccountItem) item).getTitle());
        }
        return titles;
    }

    private static RecyclerView actionList(Fragment host) {
        Fragment actions = host.getChildFragmentManager().findFragmentById(R.id.actionsContainer);
        return actions == null || actions.getView() == null ? null : actions.getView().findViewById(R.id.listView);
    }

    /** Taps the row of the action list that shows this title. */
    public static void tapAction(Fragment host, String title) {
        // Positions in actions() are taken as adapter positions, which tapRow relies on.
        int position = actions(host).indexOf(title);
        if (position < 0) {
            throw new AssertionError("no action " + title + " in " + actions(host));
        }
        tapRow(actionList(host), position);
    }

    /**
     * Taps the row at this position: the row laid out on screen, or else one the list's adapter
     * creates and binds for it, as the list does when the row scrolls into view.
     */
    public static void tapRow(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        // Rows off screen have no holder; a new one is created and bound, so the click goes to
        // whatever listener the adapter sets in binding.
        if (row == null) {
            RecyclerView.Adapter adapter = list.getAdapter();
            row = adapter.createViewHolder(list, adapter.getItemViewType(position));
            adapter.bindViewHolder(row, position);
        }
        row.itemView.performClick();
        // Runs the work the click posted before the caller checks its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog on screen, or null. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog stays the latest one, so isShowing keeps an old message from being
        // returned.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        // AlertDialog puts its message text in the view with the platform's message id.
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The next activity the given one started that is not the main screen coming back. */
    public static Intent nextStarted(android.app.Activity activity) {
        Intent next;
        // Drops restarts of the main screen and stops at the first other activity, or at null when
        // none is left.
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() != null
                && next.getComponent().getClassName().equals(MainTabActivity.class.getName()));
        return next;
    }
}
