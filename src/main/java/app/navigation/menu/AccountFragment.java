/*
 * Builds the account screen: a header with a promotional banner and customer data, a loyalty card
 * widget, and a list of account actions hosted in a child fragment. onCreateView wires the banner
 * and navigation listeners and fetches the account banners. refreshContent fills the screen only
 * after that request answers, success or failure, because it waits on bannersLoaded. Opening a
 * sub-list pushes a new AccountActionsFragment onto the child back stack and sets actionsShown,
 * which stops onResume from rebuilding the list; handleBack pops it and clears the flag. Logging
 * out goes through a confirmation dialog and then either hands off to the login host or refreshes
 * the screen.
 */
package app.navigation.menu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.application.AppHelper;
import com.fendenia.marionnaudfrance.application.config.ConfigKey;
import com.fendenia.marionnaudfrance.newlogin.LoginFragment;
import com.fendenia.marionnaudfrance.newlogin.navigation.AccountNavigator;
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity;
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity;
import com.fendenia.marionnaudfrance.ui.activity.MyFendeniaActivity;
import com.fendenia.marionnaudfrance.ui.activity.PrivacyPolicyActivity;
import com.fendenia.marionnaudfrance.ui.widget.ConnectionErrorDialogFragment;
import com.fendenia.marionnaudfrance.utils.AppHelpers;
import com.fendenia.marionnaudfrance.utils.UriRouter;
import com.gartetra.consumeraswatson.model.Loyalty;
import com.gartetra.consumeraswatson.model.FendeniaT2SBannersResponse;
import com.gartetra.consumeraswatson.model.Voucher;

import app.flags.LoginStateBus;
import app.network.ApiController;
import app.network.api.ShopApi;
import app.ui.adapter.AccountAdapter;
import app.ui.fragment.InfoFragment;
import app.ui.fragment.MyCardFragment;
import app.ui.fragment.VoucherListFragment;
import app.util.NetworkUtils;
import app.util.ScreenName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountFragment extends BasketFragment {

    /**
     * The key order sets the order in which collectActions flattens sections. Only actions_key is
     * filled in this class, so the containsKey check skips the other two keys.
     */
    private static final String[] sectionKeys = new String[] {
            "header_key",
            "card_key",
            "actions_key"};

    /**
     * Maps a section key to either a single item or an ArrayList of items; each populateAccount
     * call overwrites the action entry.
     */
    private HashMap<String, Object> sections = new HashMap<>();
    private AccountAdapter.BannerListener bannerClickListener;
    private AccountNavigator.NavigationCallback actionListener;
    private ProgressBar progressBar;
    private FendeniaT2SBannersResponse.T2SBannerContainer.T2SBanner banner;
    /**
     * Set once the banner request has answered either way. Until then refreshContent only updates
     * the title, so a resume before the answer does not populate the screen.
     */
    private boolean bannersLoaded = false;
    /**
     * True while a navigator sub-list is on the child back stack. onResume then skips
     * refreshContent, because populateAccount would replace the pushed list with the top-level
     * one.
     */
    private Boolean actionsShown = false;

    /**
     * When the host activity is a login listener and the new registration setting is on, the title
     * is updated and the host is told that login was cancelled. Otherwise the screen refreshes in
     * place.
     */
    private void showAccountOrLogin(){
        if (getActivity() instanceof LoginFragment.OnLoginListener &&
                AppHelper.getBooleanSetting(getActivity(), ConfigKey.UseNewRegistration)) {
            updateTitle(FendeniaApp.controllerFor(getActivity()));
            ((LoginFragment.OnLoginListener) getActivity()).onLoginCancelled();
        } else {
            refreshContent();
        }
    }

    /**
     * Fills the header, card widget and action list from the current customer; the banner may be
     * null. getView() is used unchecked here, so callers must make sure the view exists, as
     * refreshContent does.
     */
    private void populateAccount(FendeniaT2SBannersResponse.T2SBannerContainer.T2SBanner banner) {
        if (getContext() == null) {
            return;
        }

        ApiController controller = FendeniaApp.controllerFor(getContext());

        // The header is shown only for a signed-in customer, while the card widget below is made
        // visible in both cases.
        if (controller.getCustomer() != null) {
            AccountAdapter.HeaderBannerBinder binder = new AccountAdapter.HeaderBannerBinder(banner, controller.getCustomer());
            binder.bindHeader(getContext(), getView().findViewById(R.id.accountHeader), bannerClickListener);
            getView().findViewById(R.id.accountHeader).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.accountHeader).setVisibility(View.GONE);
        }

        getView().findViewById(R.id.cardWidget).setVisibility(View.VISIBLE);

        // The header item built with true supplies the expanded flag that bindWidgets receives.
        AccountAdapter.AccountHeaderItem loyaltyHeaderItem = new AccountAdapter.AccountHeaderItem(controller.getCustomer(), true);
        AccountAdapter.LoyaltyWidgetViewHolder loyaltyViewHolder = new AccountAdapter.LoyaltyWidgetViewHolder(getView().findViewById(R.id.cardWidget));
        loyaltyViewHolder.bindWidgets(getContext(), controller.getCustomer(), loyaltyHeaderItem.isExpanded(), new AccountAdapter.WidgetListener() {

            @Override
            public void onProgressClick(Loyalty loyalty) {

            }

            @Override
            public void onTicketClick(List<Voucher> vouchers) {
                // Ticket and add-card taps each open the detail activity, which hosts a new
                // fragment instance passed through putFragmentExtras.
                Intent fragmentIntent = new Intent(getContext(), DetailActivity.class);
                DetailActivity.putFragmentExtras(new VoucherListFragment(), fragmentIntent);
                getContext().startActivity(fragmentIntent);
            }

            @Override
            public void onAddCardClick() {
                Intent fragmentIntent = new Intent(getContext(), DetailActivity.class);
                DetailActivity.putFragmentExtras(new MyCardFragment(), fragmentIntent);
                getContext().startActivity(fragmentIntent);
            }
        });

        // The action list depends on sign-in state, so it is rebuilt on every populate rather than
        // cached.
        sections.put(sectionKeys[2], buildActions(controller.getCustomer() != null));

        // This top-level list is committed without a back-stack entry, unlike the sub-lists pushed
        // by onItems.
        AccountActionsFragment accountActionsFragment = new AccountActionsFragment();
        accountActionsFragment.setItems(collectActions());
        accountActionsFragment.setListener(actionListener);

        FragmentManager fm = getChildFragmentManager();
        // The transaction is committed only while the fragment manager is neither destroyed nor
        // past saving its state, which guards against committing after teardown.
        if (!isDetached() && !fm.isStateSaved() && !fm.isDestroyed()) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.actionsContainer, accountActionsFragment);
            transaction.commit();
        }
    }

    /**
     * The order of the add calls is the display order. Example: signed out, with RemoveImpressum
     * reading true and no terms URL configured, the result is ContactUsGroup, LegalInfoGroup,
     * RateApplication, Share, which is four entries.
     */
    private ArrayList<AccountAdapter.AccountItem> buildActions(boolean logged) {
        ArrayList<AccountAdapter.AccountItem> items = new ArrayList<>();

        if (logged) {
            if (AppHelper.isShowMyFendenia(getContext())) {
                items.add(new AccountAdapter.AccountItem(getActivity(), AccountAdapter.AccountItem.AccountItemType.MyFendenia));
            }
            items.add(new AccountAdapter.AccountItem(getActivity(), AccountAdapter.AccountItem.AccountItemType.Orders));
            if (!AppHelper.isRemoveWishList(getContext())) {
                items.add(new AccountAdapter.AccountItem(getActivity(), AccountAdapter.AccountItem.AccountItemType.WishList));
            }
            items.add(new AccountAdapter.AccountItem(getActivity(), AccountAdapter.AccountItem.AccountItemType.MyBookings));
            items.add(new AccountAdapter.AccountItem(getActivity(), AccountAdapter.AccountItem.AccountItemType.PaymentMethod));
            items.add(new AccountAdapter.AccountItem(getActivity(), AccountAdapter.AccountItem.AccountItemType.PersonalInfo));
            items.add(new AccountAdapter.AccountItem(getActivity(), AccountAdapter.AccountItem.AccountItemType.Addresses));
            if (AppHelper.isShowPrivacyNotificationEmail(getContext())) {
                items.add(new AccountAdapter.AccountItem(getActivity(), AccountAdapter.AccountItem.AccountItemType.Alerts));
            }
            items.add(new AccountAdapter.AccountItem(getActivity(), AccountAdapter.AccountItem.AccountItemType.Preferences));
        }

        items.add(new AccountAdapter.AccountItem(getActivity(), AccountAdapter.AccountItem.AccountItemType.ContactUsGroup));

        // Impressum is listed whenever the RemoveImpressum setting reads false.
        if(AppHelper.getBooleanSetting(getContext(), ConfigKey.RemoveImpressum) == false) {
            items.add(new AccountAdapter.AccountItem(getActivity(), AccountAdapter.AccountItem.AccountItemType.Impressum));
        }

        // Any non-null config value adds this entry, whereas the delete-account URL below must
        // also be a non-empty String.
        if (FendeniaApp.getAppConfig(getContext(), ConfigKey.TermsAndConditionsUrl) != null) {
            items.add(new AccountAdapter.AccountItem(getActivity(), AccountAdapter.AccountItem.AccountItemType.TermsConditions));
        }

        items.add(new AccountAdapter.AccountItem(getActivity(), AccountAdapter.AccountItem.AccountItemType.LegalInfoGroup));

        items.add(new AccountAdapter.AccountItem(getActivity(), AccountAdapter.AccountItem.AccountItemType.RateApplication));
        items.add(new AccountAdapter.AccountItem(getActivity(), AccountAdapter.AccountItem.AccountItemType.Share));

        // Delete account and log out come last and appear only for a signed-in customer.
        if (logged) {
            Object url = FendeniaApp.getAppConfig(getContext(), ConfigKey.DeleteAccountURL);
            if (url instanceof String && !((String) url).isEmpty()) {
                items.add(new AccountAdapter.AccountItem(getActivity(), AccountAdapter.AccountItem.AccountItemType.DeleteAccount));
            }
            items.add(new AccountAdapter.AccountItem(getActivity(), AccountAdapter.AccountItem.AccountItemType.LogOut));
        }

        return items;
    }

    /**
     * Flattens sections in sectionKeys order: an ArrayList value adds each of its items, and any
     * other value is added as one item. Example: if only actions_key holds a list of 12 entries,
     * the result has 12 items.
     */
    private ArrayList<Object> collectActions() {
        ArrayList<Object> items = new ArrayList<>();

        for (String sectionKey: sectionKeys) {
            if (sections.containsKey(sectionKey)) {
                if (sections.get(sectionKey) instanceof ArrayList) {
                    items.addAll((ArrayList)sections.get(sectionKey));
                } else {
                    items.add(sections.get(sectionKey));
                }
            }
        }

        return items;
    }

    /**
     * Signed-out users see the login title. Otherwise the title formats the customer's first name
     * in upper case, using the alternate string when isOutsideOpeningHours returns true.
     */
    private void updateTitle(ApiController controller) {
        if (getActivity() != null) {
            getActivity().setTitle(controller.getCustomer() == null ?
                    getString(R.string.login_title) :
                    getString(AppHelpers.isOutsideOpeningHours() ?
                            R.string.account_section_title_evening :
                            R.string.account_section_title, controller.getCustomer().getFirstName().toUpperCase()));
        }
    }

    @Override
    protected int getMenuResId() {
        return R.menu.menu_account;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 2001 is the one the banner fallback uses to open the info screen. The
        // result's action extra picks the next destination, and unknown actions do nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 2001) {
            if (getContext() != null) {
                switch (data.getStringExtra("action")) {
                    // Opens the basket web page in a detail activity, titled with the upper-cased
                    // basket string and loaded from the configured cart URL.
                    case "cart":
                        WebViewFragment webViewFragment = WebViewFragment.newInstance(
                                getContext().getString(R.string.basket_title).toUpperCase(),
                                (String) FendeniaApp.getAppConfig(getContext(), ConfigKey.CartUrl));
                        Intent fragmentIntent = new Intent(getActivity(), DetailActivity.class);
                        DetailActivity.putFragmentExtras(webViewFragment, fragmentIntent);
                        startActivity(fragmentIntent);
                        break;
                    case "card":
                        if (getActivity() != null && getActivity() instanceof MainTabActivity) {
                            ((MainTabActivity)getActivity()).showCardTab();
                        }
                        break;
                    case "personalOffers":
                        startActivity(MyFendeniaActivity.Companion.newIntent(this.getContext()));
                        break;
                    default:
                        break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true after popping a pushed sub-list, so the caller should consume the back press.
     * False leaves back handling to the caller.
     */
    public Boolean handleBack(){
        FragmentManager fm = getChildFragmentManager();
        if (fm.getBackStackEntryCount() > 0){
            fm.popBackStack();
            actionsShown = false;
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the fragment as contributing options menu items, so that onOptionsItemSelected
        // is called for them.
        setHasOptionsMenu(true);
    }

    public void refreshContent() {
        // A late answer may arrive while another screen has replaced this one's view.
        if (getContext() != null && getView() != null) {
            ApiController controller = FendeniaApp.controllerFor(getContext());
            if (controller != null) {
                updateTitle(controller);
                // Before the banner request answers, only the title changes. Once bannersLoaded is
                // set, populateAccount uses whatever banner that answer gave, possibly null.
                if (bannersLoaded) {
                    populateAccount(banner);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View containerView = inflater.inflate(R.layout.fragment_account, container, false);

        progressBar = containerView.findViewById(R.id.progressView);

        // A banner with a URL opens that URL. A null banner, or one with an empty URL, opens the
        // info screen for a result under code 2001, which onActivityResult handles.
        bannerClickListener = new AccountAdapter.BannerListener() {
            @Override
            public void onBannerSelected(FendeniaT2SBannersResponse.T2SBannerContainer.T2SBanner banner) {
                if (banner != null && !TextUtils.isEmpty(banner.getUrl())) {
                    UriRouter.openUrl(getActivity(), null, banner.getUrl(), banner.getAltText(), false);
                } else {
                    Intent fragmentIntent = new Intent(getActivity(), DetailActivity.class);
                    DetailActivity.putFragmentExtras(new InfoFragment(), fragmentIntent);
                    startActivityForResult(fragmentIntent, 2001);
                }
            }
        };

        // One callback serves every action list, including pushed sub-lists, because onItems hands
        // the same listener down, so nested navigation and logout all route back here.
        actionListener = new AccountNavigator.NavigationCallback() {

            @Override
            public void onItems(List<?> items) {
                // Each call pushes a new list onto the child back stack with slide animations, so
                // one back press through handleBack returns one level.
                FragmentManager fm = getChildFragmentManager();
                AccountActionsFragment accountActionsFragment = new AccountActionsFragment();
                accountActionsFragment.setItems(items);
                accountActionsFragment.setListener(actionListener);

                FragmentTransaction transaction = fm.beginTransaction();
                transaction.setCustomAnimations( R.anim.move_in_right, R.anim.move_out_left,
                        R.anim.move_in_left, R.anim.move_out_right );
                transaction.replace(R.id.actionsContainer, accountActionsFragment);
                transaction.addToBackStack(null);
                transaction.commit();

                actionsShown = true;
            }

            private void performLogout(DialogInterface dialog, int position){
                ApiController controller = FendeniaApp.controllerFor(getActivity());
                progressBar.setVisibility(View.VISIBLE);
                if (controller != null){
                    // Only a successful response re-enables promotions, but any response posts the
                    // signed-out state and moves on through showAccountOrLogin. A network failure
                    // just refreshes the current state; both paths hide the progress bar.
                    controller.logout(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            FendeniaApp app = FendeniaApp.getAppFromContext(getActivity());
                            if (response != null && response.isSuccessful() && app != null) {
                                app.setPromotionsEnabled(true);
                            }

                            progressBar.setVisibility(View.GONE);
                            // The signed-out state is broadcast before showAccountOrLogin decides
                            // between handing off to login and refreshing.
                            LoginStateBus.post(false);
                            showAccountOrLogin();
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable e) {
                            refreshContent();
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                    dialog.dismiss();
                }
            }

            @Override
            public void onLogOut() {
                // Logout runs only from the positive button of this confirmation dialog; the
                // negative button just closes it.
                AlertDialog.Builder logout = new AlertDialog.Builder(getActivity());
                logout.setTitle(R.string.logout_title)
                        .setMessage(R.string.logoutMessage)
                        .setPositiveButton(android.R.string.yes, (dialog, position) -> performLogout(dialog, position))
                        .setNegativeButton(android.R.string.no, (dialog, position) -> dialog.dismiss())
                        .setIcon(R.mipmap.ic_launcher)
                        .show();
            }
        };

        // The privacy policy screen is offered at most once, because the flag is saved after the
        // first check even when no customer is signed in. A signed-out first visit therefore never
        // triggers it later.
        if (getContext() != null) {
            SharedPreferences preferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
            if (!preferences.getBoolean("PRIVACY_POLICY_SHOWN", false)) {
                ApiController controller = FendeniaApp.controllerFor(getContext());
                if (controller.getCustomer() != null) {
                    startActivity(PrivacyPolicyActivity.Companion.newIntent(getContext()));
                }
                preferences.edit().putBoolean("PRIVACY_POLICY_SHOWN", true).apply();
            }
        }

        // Both outcomes set bannersLoaded and refresh, so the screen still populates when the
        // banner request fails, just without a banner.
        getSession().getT2SBannersResponse("account", new Callback<FendeniaT2SBannersResponse>() {
            @Override
            public void onResponse(Call<FendeniaT2SBannersResponse> call, Response<FendeniaT2SBannersResponse> response) {
                // Use the first banner of the first container, if present
                banner = response.body() != null &&
                        response.body().getBannersContainers() != null &&
                        response.body().getBannersContainers().size() > 0 &&
                        response.body().getBannersContainers().get(0).getBanners() != null &&
                        response.body().getBannersContainers().get(0).getBanners().size() > 0 ?
                        response.body().getBannersContainers().get(0).getBanners().get(0) : null;
                bannersLoaded = true;
                refreshContent();
            }

            @Override
            public void onFailure(Call<FendeniaT2SBannersResponse> call, Throwable e) {
                banner = null;
                bannersLoaded = true;
                refreshContent();
            }
        });

        return containerView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        menuItem.getItemId();

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When offline, a tab-activity host shows the offline dialog and the screen refreshes once
        // it is dismissed. When online, the screen refreshes unless a sub-list is showing.
        if (!NetworkUtils.isConnected(getContext())){
            if (getActivity() != null && getActivity() instanceof MainTabActivity) {
                ((MainTabActivity)getActivity()).showOfflineDialog(new ConnectionErrorDialogFragment.DismissListener() {
                    @Override
                    public void onDismiss() {
                        refreshContent();
                    }
                });
            }
        }
        else if (!actionsShown){
            refreshContent();
        }
        // The profile reload runs on every resume, whatever the connectivity. A 403 answer signs
        // the session out, and either logout outcome switches a tab-activity host to its account
        // tab.
        getSession().loadCustomerProfile(new ShopApi.Callback() {
            @Override
            public void onResult(boolean success, Response response, Throwable t) {
                if (response != null && response.code() == 403){
                    getSession().logout(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (getActivity() instanceof MainTabActivity) {
                                ((MainTabActivity) getActivity()).showAccountTab();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            if (getActivity() instanceof MainTabActivity) {
                                ((MainTabActivity) getActivity()).showAccountTab();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public ScreenName getAnalyticsScreen() {
        return ScreenName.Account;
    }
}
