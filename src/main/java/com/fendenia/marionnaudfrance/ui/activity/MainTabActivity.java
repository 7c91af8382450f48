/*
 * Runs the main screen. A bottom navigation bar swaps root tab fragments into one container, and
 * pushFragment stacks deeper screens on the back stack of that same container. A tab change always
 * clears that back stack first. The toolbar's up arrow is shown only while something is stacked,
 * and pressing it pops one screen. On the first creation the screen opens Home, follows any deep
 * link, may show the notification prompt and lets the rating prompt count the start. A later
 * intent delivered to this running screen follows its link as well.
 */
package com.fendenia.marionnaudfrance.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.ui.widget.ConnectionErrorDialogFragment;
import com.fendenia.marionnaudfrance.utils.AppRater;
import com.fendenia.marionnaudfrance.utils.UriRouter;
import com.gartetra.consumeraswatson.model.navigationmenu.NavigationMenuResponse;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.navigation.menu.AccountFragment;
import app.navigation.menu.BasketFragment;
import app.navigation.menu.HomeFragment;
import app.navigation.menu.NavigationMenuFragment;
import app.navigation.menu.ShoppingFragment;
import app.promo.PromoBanner;
import app.ui.fragment.RegistrationFragment;
import app.util.PreferencesStore;

/**
 * The main screen: Home, Shop, Card and Account tabs over one fragment container, a toolbar and
 * the promo banner strip. Screens opened from a tab are pushed on the container's back stack.
 * A deep link, if any, arrives in the DEEP_LINK extra and opens its screen.
 */
public class MainTabActivity extends BaseActivity {
    public static final String DEEP_LINK = "DEEP_LINK";
    /**
     * A single static instance, so callers reach isMainTabActivity through Companion just as they
     * would in Kotlin.
     */
    public static final Companion Companion = new Companion();

    private BottomNavigationView navigation;

    public static final class Companion {
        private Companion() {
        }

        public final boolean isMainTabActivity(Activity activity) {
            return activity instanceof MainTabActivity;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        navigation = findViewById(R.id.navigation);
        // Returning true marks the tapped item as selected.
        navigation.setOnItemSelectedListener(item -> {
            showTab(item.getItemId());
            return true;
        });
        // Keeps the up arrow in step with the back stack. It shows only while a pushed screen can
        // be popped.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(getSupportFragmentManager().getBackStackEntryCount() > 0);
            }
        });
        // Skipped on a recreation, so the restored tab and back stack stay and the prompts don't
        // open again.
        if (savedInstanceState == null) {
            showTab(R.id.tab_home);
            // Runs after the Home tab is added, so the linked screen opens on top of it.
            openDeepLink(getIntent());
            // The notification prompt opens on the first start only; the rating prompt counts starts.
            if (!PreferencesStore.areNotificationsShown(this)) {
                startActivity(DetailActivity.Companion.createIntent(this, RegistrationFragment.FACTORY.create()));
            }
            AppRater.Companion.promptIfDue(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent, so later getIntent() calls see it instead of the launch intent.
        setIntent(intent);
        openDeepLink(intent);
    }

    /** The link the splash hands on (from its intent data or a push) opens through UriRouter. */
    private void openDeepLink(Intent intent) {
        String link = intent.getStringExtra(DEEP_LINK);
        // A missing or empty link opens nothing.
        if (!TextUtils.isEmpty(link)) {
            UriRouter.Companion.openUri(this, null, Uri.parse(link), null, false);
        }
    }

    private void showTab(int tabId) {
        FragmentManager manager = getSupportFragmentManager();
        // Popping with a null name and INCLUSIVE empties the whole back stack, so each tab starts
        // at its root. The immediate pop completes before the replace below.
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction().replace(R.id.container, tabFragment(tabId)).commit();
    }

    private Fragment tabFragment(int tabId) {
        if (tabId == R.id.tab_shop) {
            return new ShoppingFragment();
        } else if (tabId == R.id.tab_card) {
            // The card tab is built from the controller's current customer.
            return BasketFragment.cardFragment(this, FendeniaApp.controllerFor(this).getCustomer());
        } else if (tabId == R.id.tab_account) {
            return new AccountFragment();
        }
        // Any id not matched above, including the Home tab, opens Home.
        return new HomeFragment();
    }

    /**
     * Adds the screen to the back stack, so back or up returns to the screen underneath, and a tab
     * change clears it.
     */
    public void pushFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void showCategory(NavigationMenuResponse.Component component) {
        pushFragment(ShoppingFragment.Companion.newInstance(component));
    }

    public void showSubcategory(NavigationMenuResponse.Component component) {
        pushFragment(NavigationMenuFragment.Factory.newInstance(component));
    }

    /**
     * Selecting the item runs the navigation listener, so this goes through showTab and clears the
     * back stack.
     */
    public void showAccountTab() {
        navigation.setSelectedItemId(R.id.tab_account);
    }

    public void showCardTab() {
        navigation.setSelectedItemId(R.id.tab_card);
    }

    public void setNavigationVisible(boolean visible) {
        navigation.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBadgeVisible(boolean visible) {
        findViewById(R.id.accountBadge).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The strip shows only when the configuration supplied a promo banner.
     */
    public void setPromoBannerVisible(boolean visible) {
        // The banner content comes from the app object, so the strip stays hidden when there is no
        // app object, even if visible is true.
        TextView banner = findViewById(R.id.promoBanner);
        FendeniaApp app = FendeniaApp.getAppFromContext(this);
        PromoBanner promoBanner = app == null ? null : app.getPromoBanner();
        if (visible && promoBanner != null) {
            banner.setText(promoBanner.getMessage());
            try {
                // Bad colour strings throw a runtime exception. If the background parses and the
                // text colour fails, the new background stays with the layout's text colour.
                banner.setBackgroundColor(Color.parseColor(promoBanner.getBackgroundColor()));
                banner.setTextColor(Color.parseColor(promoBanner.getTextColor()));
            } catch (RuntimeException e) {
                // keeps the layout's colours
            }
            banner.setVisibility(View.VISIBLE);
        } else {
            banner.setVisibility(View.GONE);
        }
    }

    public void showOfflineDialog(ConnectionErrorDialogFragment.DismissListener listener) {
        // Shown as a dialog fragment under the "offline" tag, so the fragment manager restores it
        // after a recreation.
        ConnectionErrorDialogFragment.companion.newInstance(listener).show(getSupportFragmentManager(), "offline");
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Pops one pushed screen. The back stack listener then hides the arrow once the stack is
        // empty.
        getSupportFragmentManager().popBackStack();
        return true;
    }
}
