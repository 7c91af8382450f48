/*
 * Companion.navigate maps an account-menu row to its effect. Most AccountItem types open a
 * fragment through open(), which pushes it onto the tab activity or wraps it in a DetailActivity.
 * Web entries go through openWeb(), which opens nothing unless their URL is configured. Group
 * types build a child list with addIfConfigured() and hand it to NavigationCallback.onItems, and
 * LogOut is handed to onLogOut. The store and share actions build system intents from the package
 * name. No state is kept between calls, and every config lookup happens at click time.
 */
package com.fendenia.marionnaudfrance.newlogin.navigation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.application.config.ConfigKey;
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity;
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity;
import com.fendenia.marionnaudfrance.ui.activity.MyFendeniaActivity;

import java.util.ArrayList;
import java.util.List;

import app.account.fragments.ContactPreferencesFragment;
import app.account.fragments.NotificationSettingsFragment;
import app.navigation.menu.WebViewFragment;
import app.ui.adapter.AccountAdapter.AccountItem;
import app.ui.fragment.AddressesFragment;
import app.ui.fragment.ContactFragment;
import app.ui.fragment.CustomerInfoFragment;
import app.ui.fragment.FavouritesFragment;
import app.ui.fragment.MyOrdersFragment;
import app.util.ScreenName;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Carries out a click on an account-menu action: a group hands its entries back to the callback as
 * a new list, log out goes back to the callback, and every other action opens its screen.
 */
public final class AccountNavigator {

    /**
     * Callers use the one Companion built here, and it holds no fields.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Implemented by the screen that hosts the action lists.
     */
    public interface NavigationCallback {
        /**
         * Receives the child list of a group entry, which is empty when none of the group's URLs
         * is configured.
         */
        void onItems(List<?> items);

        void onLogOut();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Ignores its marker argument and only delegates to the private constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Anything that is not an AccountItem (such as a header row) is ignored. Entries of a group
         * that point to a web page are left out while their URL is not configured.
         */
        public final void navigate(Activity activity, Object action, NavigationCallback callback) {
            if (!(action instanceof AccountItem)) {
                return;
            }
            AccountItem item = (AccountItem) action;
            switch (item.getType()) {
                // MyFendenia and its header row lead to the same activity, which is started
                // directly rather than through open().
                case MyFendenia:
                case MyFendeniaHeader:
                    activity.startActivity(MyFendeniaActivity.Companion.newIntent(activity));
                    break;
                case Orders:
                    open(activity, MyOrdersFragment.FACTORY.newInstance());
                    break;
                case WishList:
                    open(activity, new FavouritesFragment());
                    break;
                case PersonalInfo:
                    open(activity, new CustomerInfoFragment());
                    break;
                case Addresses:
                    open(activity, new AddressesFragment());
                    break;
                case Alerts:
                    // the settings screen closes its activity once saved, so it gets one of its own
                    activity.startActivity(DetailActivity.createIntent(activity, NotificationSettingsFragment.Companion.newInstance()));
                    break;
                // Like Alerts, this settings screen always gets its own DetailActivity, even
                // inside the tab activity.
                case Preferences:
                    activity.startActivity(DetailActivity.createIntent(activity, ContactPreferencesFragment.Companion.newInstance()));
                    break;
                case ContactUs:
                    open(activity, new ContactFragment());
                    break;
                case ContactUsGroup: {
                    // ContactUs is always listed, and Faq only when FaqUrl holds a non-empty
                    // string. With no FAQ URL, the callback gets a one-item list.
                    List<AccountItem> items = new ArrayList<>();
                    items.add(new AccountItem(activity, AccountItem.AccountItemType.ContactUs));
                    addIfConfigured(activity, items, AccountItem.AccountItemType.Faq, ConfigKey.FaqUrl);
                    // Without a callback, the built list is dropped and the click has no effect.
                    if (callback != null) {
                        callback.onItems(items);
                    }
                    break;
                }
                case LegalInfoGroup: {
                    // Each of the five entries appears only if its URL is configured, in this
                    // order. With none configured, the callback still receives an empty list.
                    List<AccountItem> items = new ArrayList<>();
                    addIfConfigured(activity, items, AccountItem.AccountItemType.LegalInfo, ConfigKey.LegalInfoUrl);
                    addIfConfigured(activity, items, AccountItem.AccountItemType.PersonalData, ConfigKey.PersonalDataUrl);
                    addIfConfigured(activity, items, AccountItem.AccountItemType.LoyaltyProgram, ConfigKey.LoyaltyProgramUrl);
                    addIfConfigured(activity, items, AccountItem.AccountItemType.ReturnPolicy, ConfigKey.ReturnPolicyUrl);
                    addIfConfigured(activity, items, AccountItem.AccountItemType.SellingOnInternet, ConfigKey.SellingOnInternetConditionUrl);
                    if (callback != null) {
                        callback.onItems(items);
                    }
                    break;
                }
                // Web entries pass the item's title and the matching ScreenName. Some pass null
                // for the screen name, which openWeb forwards unchanged.
                case Faq:
                    openWeb(activity, item, ConfigKey.FaqUrl, ScreenName.Faq);
                    break;
                case LegalInfo:
                    openWeb(activity, item, ConfigKey.LegalInfoUrl, ScreenName.LegalInfo);
                    break;
                case PersonalData:
                    openWeb(activity, item, ConfigKey.PersonalDataUrl, null);
                    break;
                case LoyaltyProgram:
                    openWeb(activity, item, ConfigKey.LoyaltyProgramUrl, null);
                    break;
                case Impressum:
                    openWeb(activity, item, ConfigKey.ImpressumUrl, ScreenName.Impressum);
                    break;
                case ReturnPolicy:
                    openWeb(activity, item, ConfigKey.ReturnPolicyUrl, ScreenName.ReturnPolicy);
                    break;
                case TermsConditions:
                    openWeb(activity, item, ConfigKey.TermsAndConditionsUrl, ScreenName.TermsConditions);
                    break;
                case SellingOnInternet:
                    openWeb(activity, item, ConfigKey.SellingOnInternetConditionUrl, null);
                    break;
                case PaymentMethod:
                    openWeb(activity, item, ConfigKey.PaymentMethodsUrl, ScreenName.Payments);
                    break;
                case MyBookings:
                    openWeb(activity, item, ConfigKey.MyBookingsUrl, null);
                    break;
                case DeleteAccount:
                    openWeb(activity, item, ConfigKey.DeleteAccountURL, ScreenName.DeleteAccount);
                    break;
                case RateApplication:
                    // The market: link opens the store app when one is installed. Without a
                    // handler, startActivity throws ActivityNotFoundException and the browser link
                    // to the same package is used instead.
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getApplicationContext().getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getApplicationContext().getPackageName())));
                    }
                    break;
                case Share: {
                    // The shared text is the share_app_message string formatted with the store
                    // link for this package, and the chooser lets the user pick the target app.
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_message,
                            "https://play.google.com/store/apps/details?id=" + activity.getApplicationContext().getPackageName()));
                    activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share_app)));
                    break;
                }
                case LogOut:
                    // Log out is not carried out here but only by the callback, so with no
                    // callback nothing happens.
                    if (callback != null) {
                        callback.onLogOut();
                    }
                    break;
                // Any AccountItemType without a case above falls through to here, and the click is
                // ignored.
                default:
                    break;
            }
        }

        /**
         * Applies the same test as openWeb, so a group lists an entry only when clicking it will
         * open a page. A config value that is null, not a String, or of length zero counts as not
         * configured and leaves the list unchanged.
         */
        private void addIfConfigured(Activity activity, List<AccountItem> items, AccountItem.AccountItemType type, ConfigKey urlKey) {
            Object url = FendeniaApp.getAppConfig(activity, urlKey);
            if (url instanceof String && !TextUtils.isEmpty((String) url)) {
                items.add(new AccountItem(activity, type));
            }
        }

        /**
         * Inside the tab activity the screen is pushed onto the current tab; elsewhere it opens in
         * a detail activity.
         */
        private void open(Activity activity, Fragment fragment) {
            if (activity instanceof MainTabActivity) {
                ((MainTabActivity) activity).pushFragment(fragment);
            } else {
                activity.startActivity(DetailActivity.createIntent(activity, fragment));
            }
        }

        /**
         * The page opens under the item's title. Nothing opens while the URL is not configured.
         */
        private void openWeb(Activity activity, AccountItem item, ConfigKey urlKey, ScreenName screenName) {
            Object url = FendeniaApp.getAppConfig(activity, urlKey);
            if (url instanceof String && !TextUtils.isEmpty((String) url)) {
                // The page goes through open(), so it lands in the current tab or in a
                // DetailActivity like any other screen.
                open(activity, WebViewFragment.newInstanceWithScreen(item.getTitle(), (String) url, screenName));
            }
        }
    }
}
