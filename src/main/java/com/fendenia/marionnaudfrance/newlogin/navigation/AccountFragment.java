/*
 * Account menu fragment that builds the root list of account entries and shows it in a child
 * AccountActionsFragment. A shared navigation callback's onItems slides in a new
 * AccountActionsFragment with the given actions and pushes it onto the child back stack.
 * popChildFragment undoes the latest such push. Every list receives the same callback as listener,
 * so nested lists can keep pushing further levels.
 */
package com.fendenia.marionnaudfrance.newlogin.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.config.ConfigKey;
import com.fendenia.marionnaudfrance.application.FendeniaApp;

import app.util.ScreenName;
import app.ui.adapter.AccountAdapter.AccountItem;
import app.ui.fragment.ToolbarFragment;
import app.navigation.menu.AccountActionsFragment;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AccountFragment extends ToolbarFragment {

    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final AccountFragment newInstance() {
            return new AccountFragment();
        }
    }

    /**
     * Assigned in onViewCreated and null before then. The root list and every pushed list share
     * this one instance.
     */
    private AccountNavigator.NavigationCallback navigationCallback;

    public final AccountNavigator.NavigationCallback getNavigationCallback() {
        return this.navigationCallback;
    }

    /**
     * Returns true only when a pushed level existed to pop. The root list was committed without a
     * back-stack entry, so it is never popped. popBackStack is scheduled rather than run
     * immediately, so the visible list changes after this returns.
     */
    public final boolean popChildFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fragmentManager, "childFragmentManager");
        boolean didPop = false;
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            didPop = true;
        }
        return didPop;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.activity_account_sections, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        FragmentTransaction transaction;

        // Root entries in display order. Terms and conditions is included only when
        // TermsAndConditionsUrl has a configured value; with no URL the list holds four entries
        // instead of five.
        ArrayList items = new ArrayList();
        items.add(new AccountItem(getActivity(), AccountItem.AccountItemType.ContactUsGroup));
        Object url = FendeniaApp.getAppConfig(getActivity(), ConfigKey.TermsAndConditionsUrl);
        if (url != null) {
            items.add(new AccountItem(getActivity(), AccountItem.AccountItemType.TermsConditions));
        }
        items.add(new AccountItem(getActivity(), AccountItem.AccountItemType.LegalInfoGroup));
        items.add(new AccountItem(getActivity(), AccountItem.AccountItemType.RateApplication));
        items.add(new AccountItem(getActivity(), AccountItem.AccountItemType.Share));
        // The callback must exist before the root fragment receives it as listener below. onItems
        // reads it back through the getter, so each pushed list reuses this same instance.
        this.navigationCallback = new AccountNavigator.NavigationCallback() {
            @Override
            public void onLogOut() {
            }

            @Override
            public void onItems(List<? extends Object> actions) {
                Intrinsics.checkNotNullParameter(actions, "actions");
                FragmentManager fragmentManager = getChildFragmentManager();
                Intrinsics.checkNotNullExpressionValue(fragmentManager, "childFragmentManager");
                AccountActionsFragment fragment = new AccountActionsFragment();
                fragment.setItems(actions);
                fragment.setListener(AccountFragment.this.getNavigationCallback());
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The first pair animates the push. The second pair plays when this entry is
                // popped, sliding the previous list back in.
                transaction.setCustomAnimations(R.anim.move_in_right, R.anim.move_out_left, R.anim.move_in_left, R.anim.move_out_right);
                transaction.replace(R.id.actionsContainer, fragment);
                // This back-stack entry is what popChildFragment later pops to return to the
                // previous list.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        };
        AccountActionsFragment fragment = new AccountActionsFragment();
        fragment.setItems(items);
        fragment.setListener(this.navigationCallback);
        FragmentManager fragmentManager = getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fragmentManager, "childFragmentManager");
        transaction = fragmentManager.beginTransaction();
        // The root list is committed without a back-stack entry, so it remains the base level
        // beneath any pushed lists.
        transaction.replace(R.id.actionsContainer, fragment);
        transaction.commit();
    }

    @Override
    public ScreenName getAnalyticsScreen() {
        return ScreenName.Account;
    }
}
