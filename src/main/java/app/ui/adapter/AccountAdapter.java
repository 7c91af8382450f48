/*
 * Feeds a RecyclerView of account-screen rows and also offers static helpers that bind a header
 * banner and a loyalty widget. The adapter takes a caller-owned list of mixed item objects. It
 * maps each item's exact class to a view type by its index in VIEW_TYPES, but always inflates the
 * action-row layout; only AccountItem entries are then bound, with a title, an icon and an
 * optional count badge. Row taps are forwarded to the AdapterView.OnItemClickListener given to
 * setOnItemClickListener, and the click handler calls it without a null check. HeaderBannerBinder
 * and LoyaltyWidgetViewHolder pick which views to show from the customer's login, loyalty and card
 * state.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.AppHelper;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.application.config.ConfigKey;
import com.fendenia.marionnaudfrance.service.FavouritesManager;
import com.fendenia.marionnaudfrance.service.PromotionUtils;
import com.fendenia.marionnaudfrance.ui.activity.LoginActivity;
import com.synetro.progressviews.CircleProgressBar;
import com.gartetra.consumeraswatson.model.Customer;
import com.gartetra.consumeraswatson.model.Loyalty;
import com.gartetra.consumeraswatson.model.FendeniaT2SBannersResponse;
import com.gartetra.consumeraswatson.model.Promotion;
import com.gartetra.consumeraswatson.model.Voucher;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Header row model that keeps only an expanded flag; the customer argument is not stored, and
     * the flag stays false unless the two-argument constructor sets it.
     */
    public static class AccountHeaderItem {


        private boolean expanded = false;

        AccountHeaderItem(Customer customer) {
        }


        /**
         * Chains to the one-argument constructor first, then overrides the default collapsed
         * state.
         */
        public AccountHeaderItem(Customer customer, boolean expanded) {
            this(customer);
            this.expanded = expanded;
        }

        public boolean isExpanded() {
            return expanded;
        }
    }

    /**
     * Header tap callback; it receives the binder's banner as it stands at tap time, which may be
     * null.
     */
    public interface BannerListener {
        void onBannerSelected(FendeniaT2SBannersResponse.T2SBannerContainer.T2SBanner banner);
    }

    /**
     * Binds an account header from a banner and customer; both public fields are read at bind
     * time, and the banner is read again on each tap, so replacing it after binding changes what a
     * later tap reports.
     */
    public static class HeaderBannerBinder {

        public FendeniaT2SBannersResponse.T2SBannerContainer.T2SBanner banner = null;
        public Customer customer;

        public HeaderBannerBinder(FendeniaT2SBannersResponse.T2SBannerContainer.T2SBanner banner,
                Customer customer) {
            this.banner = banner;
            this.customer = customer;
        }

        /**
         * Reads the banner field when the tap happens rather than capturing it at bind time.
         */
        private void onBannerClick(BannerListener listener, View v) {
            listener.onBannerSelected(banner);
        }

        /**
         * Used in the image-header mode; it forwards the same banner as the animated-header path.
         */
        private void onHeaderClick(BannerListener listener, View v) {
            listener.onBannerSelected(banner);
        }

        /**
         * Looks up the header text, disclosure arrow, logo and imgBackground views by id from
         * itemView, so the row layout must contain all four. There are three modes: animated text
         * header; banner image; or tier-based fallback image.
         */
        public void bindHeader(Context context, View itemView, BannerListener bannerSelectedListener) {
            View textViewHeader = itemView.findViewById(R.id.mymarionnaud_header_text);
            View disclosureIndicator = itemView.findViewById(R.id.mymarionnaud_disclosure);
            View logo = itemView.findViewById(R.id.mymarionnaud_logo);
            ImageView headerBg = (ImageView) itemView.findViewById(R.id.imgBackground);
            // When AppHelper's flag is on, the text and arrow slide in from the bottom and the
            // whole row is tappable; logo and background keep their layout defaults.
            if (AppHelper.isShowMyFendenia(context)) {
                textViewHeader.startAnimation(AnimationUtils.loadAnimation(itemView.getContext(), R.anim.move_in_bottom));
                disclosureIndicator.startAnimation(AnimationUtils.loadAnimation(itemView.getContext(), R.anim.move_in_bottom));
                itemView.setOnClickListener((v) -> onBannerClick(bannerSelectedListener, v));
            } else {
                // Full-width, content-height params for the banner image; the fallback branch
                // replaces them with a fixed height.
                ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                logo.setVisibility(View.GONE);
                // With a banner, its resolved remote image fills the background and the row is
                // tappable; the bundled account background shows as a placeholder until the load
                // completes.
                if (banner != null) {

                    headerBg.setLayoutParams(layoutParams);
                    headerBg.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener((v) -> onHeaderClick(bannerSelectedListener, v));
                    Glide.with(context).load(AppHelper.resolveImageUrl(context, banner.getImageUrl())).placeholder(R.drawable.account_background).into(headerBg);
                } else {
                    // Without a banner no click listener is set here, and a local image chosen by
                    // loyalty tier is shown instead.
                    headerBg.setVisibility(View.VISIBLE);
                    // fallback header: half the screen width tall
                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.getScreenWidth(context) / 2);
                    // For example, a 1080-pixel-wide screen gives a 540-pixel-tall background; odd
                    // widths lose the half pixel to integer division.
                    headerBg.setLayoutParams(layoutParams);
                    // This default image stays when the customer, the loyalty record or the tier
                    // name is missing or empty, and for any tier value the switch below does not
                    // list.
                    headerBg.setImageResource(R.drawable.account_background);
                    if (customer != null && customer.getLoyalty() != null && !TextUtils.isEmpty(customer.getLoyalty().getTierName())) {
                        // The tier name is mapped to AppHelper.MemberTier. Both diamond variants
                        // share one image, and privilege and unknown share the generic image.
                        AppHelper.MemberTier tierLabel = AppHelper.MemberTier.fromLabel(customer.getLoyalty().getTierName());
                        switch (tierLabel) {
                            case employeeDiamond:
                            case diamond:
                                headerBg.setImageResource(R.drawable.m_privilege_img_diamond);
                                break;
                            case privilege:
                            case unknown:
                                headerBg.setImageResource(R.drawable.m_privilege_img);

                                break;
                            case vip:
                                headerBg.setImageResource(R.drawable.m_privilege_img_vip);
                                break;
                        }
                    }
                }

                // In both non-animated modes the text header and disclosure arrow are hidden,
                // leaving only the background image.
                disclosureIndicator.setVisibility(View.GONE);
                textViewHeader.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Callbacks from the logged-in and no-card widgets; every click handler that uses it checks it
     * for null before calling.
     */
    public interface WidgetListener {
        void onTicketClick(List<Voucher> validVouchers);

        void onProgressClick(Loyalty loyalty);

        void onAddCardClick();
    }

    /**
     * Holds three alternative widget containers; bindWidgets makes exactly one visible in each of
     * its four branches.
     */
    public static class LoyaltyWidgetViewHolder extends BaseItemViewHolder {

        LinearLayout loggedInWidget;
        RelativeLayout loggedOffWidget, noCardWidget;

        public LoyaltyWidgetViewHolder(View itemView) {
            super(itemView);
            loggedInWidget = (LinearLayout) itemView.findViewById(R.id.loggedInUserWidget);
            loggedOffWidget = (RelativeLayout) itemView.findViewById(R.id.loggedOffUserWidget);
            noCardWidget = (RelativeLayout) itemView.findViewById(R.id.loggedinNocardWidget);
        }

        /**
         * No customer shows the login options. A customer with no loyalty record, or with an empty
         * card number, sees the add-card prompt. A customer with a card number sees points and
         * vouchers, and the offers card is hidden. separateLabels is only passed on to the login
         * binding.
         */
        public void bindWidgets(Context context, Customer customer, boolean separateLabels, WidgetListener widgetListener) {
            if (customer != null) {
                if (customer.getLoyalty() != null) {
                    if (!TextUtils.isEmpty(customer.getLoyalty().getCardNumber())) {
                        loggedInWidget.setVisibility(View.VISIBLE);
                        loggedOffWidget.setVisibility(View.GONE);
                        noCardWidget.setVisibility(View.GONE);
                        View progressView = loggedInWidget.findViewById(R.id.progressWidget);
                        // Tapping the points widget reports the loyalty object read from the
                        // customer at tap time.
                        progressView.setOnClickListener((v) -> {
                            if (widgetListener != null) {
                                widgetListener.onProgressClick(customer.getLoyalty());
                            }
                        });
                        bindLoyalty(progressView, customer.getLoyalty());


                        View ticketView = loggedInWidget.findViewById(R.id.ticketWidget);
                        // The config value must be a Boolean; only true shows the voucher widget,
                        // while null or false hide it, and it is bound either way.
                        Boolean showWidget = (Boolean) FendeniaApp.getAppConfig(ticketView.getContext(), ConfigKey.ShowVoucherWidget);
                        ticketView.setVisibility(showWidget != null && showWidget ? View.VISIBLE : View.GONE);
                        ticketView.setOnClickListener((v) -> {
                            if (widgetListener != null) {
                                // The voucher list is fetched again on tap instead of reusing the
                                // one counted below, so the listener gets the vouchers available
                                // at that moment.
                                widgetListener.onTicketClick(AppHelper.getAvailableVouchers(ticketView.getContext(), customer));
                            }

                        });
                        bindVoucherCount(ticketView, AppHelper.getAvailableVouchers(context, customer));

                        // hidePromotions hides the offers card whatever the customer's promotions
                        // list contains.
                        hidePromotions((View) loggedInWidget.findViewById(R.id.offerWidget), customer.getPromotions());
                    } else {
                        loggedInWidget.setVisibility(View.GONE);
                        noCardWidget.setVisibility(View.VISIBLE);
                        loggedOffWidget.setVisibility(View.GONE);


                        // A customer without a card number gets the add-card button; its title and
                        // leading icon are set in code rather than taken from the layout.
                        noCardWidget.findViewById(R.id.add_card_layout).setOnClickListener((v) -> {
                            if (widgetListener != null) {
                                widgetListener.onAddCardClick();
                            }
                        });
                        ((TextView)noCardWidget.findViewById(R.id.buttonTitle)).setText(R.string.create_or_register_card);
                        ((TextView)noCardWidget.findViewById(R.id.buttonTitle)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.card_small_white,0,0,0);
                    }
                } else {
                    // Same add-card prompt as the empty-card-number case, reached when the
                    // customer has no loyalty record at all.
                    loggedInWidget.setVisibility(View.GONE);
                    loggedOffWidget.setVisibility(View.GONE);
                    ((TextView)noCardWidget.findViewById(R.id.buttonTitle)).setText(R.string.create_or_register_card);
                    ((TextView)noCardWidget.findViewById(R.id.buttonTitle)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.card_small_white,0,0,0);
                    noCardWidget.setVisibility(View.VISIBLE);

                    noCardWidget.findViewById(R.id.add_card_layout).setOnClickListener((v) -> {
                        if (widgetListener != null) {
                            widgetListener.onAddCardClick();
                        }
                    });


                }
            } else {
                loggedInWidget.setVisibility(View.GONE);
                loggedOffWidget.setVisibility(View.VISIBLE);
                noCardWidget.setVisibility(View.GONE);
                // The logged-out state hands the login buttons to LoginActivity, passing
                // separateLabels through.
                LoginActivity.bindLoginOptionsWithLabels(context, loggedOffWidget, separateLabels);
            }
        }
    }


    /**
     * Sets the circular progress to points as a percentage of the PointsLimit config value, which
     * must be stored as a Double; for example 250 points with a limit of 1000.0 gives 250 * 100 /
     * 1000.0 = 25. The value text shows the raw point count.
     */
    public static void bindLoyalty(View card, Loyalty loyalty) {
        CircleProgressBar progress = (CircleProgressBar) card.findViewById(R.id.progress);
        progress.setProgress((float) (loyalty.getPoints() * 100 / (Double) FendeniaApp.getAppConfig(card.getContext(), ConfigKey.PointsLimit)));
        TextView value = (TextView) card.findViewById(R.id.value);
        value.setText(String.valueOf(loyalty.getPoints()));
    }


    /**
     * Hides the given card unconditionally; the promotions list does not affect the result.
     */
    public static void hidePromotions(View card, List<Promotion> promotions) {
        card.setVisibility(View.GONE);
    }

    /**
     * Shows how many vouchers the list holds, so an empty list shows 0; the list must not be null.
     */
    public static void bindVoucherCount(View card, List<Voucher> validVoucher) {
        TextView value = (TextView) card.findViewById(R.id.value);
        value.setText(String.valueOf(validVoucher.size()));
    }

    /**
     * Menu row model: a type plus the Context used to turn its title resource into text on each
     * getTitle call.
     */
    public static class AccountItem {

        public AccountItem(Context context, AccountItemType myFendenia) {
            this.context = context;
            this.type = myFendenia;

        }

        /**
         * Each menu entry pairs a title string resource with an icon drawable; 0 marks entries
         * that have no icon of their own.
         */
        public enum AccountItemType {
            MyFendenia(R.string.account_mymarionnaud, 0),
            MyFendeniaHeader(R.string.account_mymarionnaud, 0),

            Orders(R.string.account_orders, R.drawable.icon_box),
            WishList(R.string.wish_list, R.drawable.icon_favourite),
            PersonalInfo(R.string.personal_info, R.drawable.icon_personal_info),
            Addresses(R.string.addresses, R.drawable.icon_address),
            Alerts(R.string.alerts, 0),
            Share(R.string.share_app, R.drawable.icon_share),
            ContactUsGroup(R.string.account_support_group, R.drawable.icon_support),
            ContactUs(R.string.account_support, 0),
            Faq(R.string.account_faq, 0),
            LegalInfoGroup(R.string.legal_info_group, R.drawable.icon_docs),
            LegalInfo(R.string.legal_info, 0),
            PersonalData(R.string.personal_data, 0),
            LoyaltyProgram(R.string.loyalty_program, 0),
            Impressum(R.string.impressum, 0),
            ReturnPolicy(R.string.return_policy, 0),
            TermsConditions(R.string.account_tc, R.drawable.icon_giftcard_mrn),
            Preferences(R.string.account_preferences, R.drawable.icon_marketing),
            LogOut(R.string.logout_action, R.drawable.icon_logout),
            RateApplication(R.string.rate_account, R.drawable.icon_star_empty),
            DeleteAccount(R.string.delete_account, R.drawable.icon_delete_account),
            PaymentMethod(R.string.payment_methods, R.drawable.icon_creditcard),
            SellingOnInternet(R.string.selling_on_internet, 0),
            MyBookings(R.string.my_bookings, R.drawable.icon_calendar);



            int titleRes;
            int iconRes;

            AccountItemType(int titleRes, int iconRes) {
                this.titleRes = titleRes;
                this.iconRes = iconRes;
            }

            /**
             * Boxed as Integer but never null, since it wraps the int field.
             */
            public Integer getIconRes() {
                return iconRes;
            }

            public String getTitle(Context context) {
                return context.getString(titleRes);
            }
        }

        private Context context;
        private AccountItemType type;

        public AccountItemType getType() {
            return type;
        }

        public Integer getIconRes() {
            return type.getIconRes();
        }


        public String getTitle() {
            return type.getTitle(context);
        }
    }


    /**
     * Shared base so onCreateViewHolder can declare one holder type for every row.
     */
    private static class BaseItemViewHolder extends RecyclerView.ViewHolder {

        public BaseItemViewHolder(View itemView) {
            super(itemView);

        }
    }

    protected static class ActionViewHolder extends BaseItemViewHolder {
        TextView titleView;
        ImageView iconView;
        TextView notificationView;

        ActionViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            notificationView = (TextView) itemView.findViewById(R.id.txtNotification);

        }

    }

    private Activity activity;
    /**
     * Raw list of mixed item objects, held as given by the caller; a null list counts as empty in
     * getItemCount.
     */
    private List items;
    // item classes; the index of each is its view type
    private static final Class[] VIEW_TYPES = new Class[]{
            AccountHeaderItem.class,
            AccountItem.class};

    /**
     * Starts with an empty list; the public constructor then replaces it with the caller's list.
     */
    private AccountAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList();
    }

    public AccountAdapter(Activity activity, List items) {
        this(activity);
        this.items = items;
    }

    @Override
    public BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not consulted: every row, header or action, gets the action row layout and
        // an ActionViewHolder.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_list_action, parent, false);
        BaseItemViewHolder holder = new ActionViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Compares the item's exact runtime class, not its subclasses, against VIEW_TYPES: an
        // AccountHeaderItem gives 0, an AccountItem gives 1, and any other class gives -1.
        Object item = items.get(position);
        for (int i = 0; i < VIEW_TYPES.length; i++) {
            Class vt = VIEW_TYPES[i];
            if (item.getClass().equals(vt))
                return i;
        }
        return -1;
    }

    private AdapterView.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Object item = items.get(position);
        // Only AccountItem rows get a title, icon, badge and click binding.
        if (holder instanceof ActionViewHolder && item instanceof AccountItem) {
            ActionViewHolder actionViewHolder = (ActionViewHolder) holder;
            AccountItem actionItem = (AccountItem) item;
            actionViewHolder.titleView.setText(actionItem.getTitle());
            actionViewHolder.iconView.setImageResource(actionItem.getIconRes());

            // This entry type shows the promotion count and the wish-list entry shows the
            // favourites count. A count of zero or less hides the badge with INVISIBLE, which
            // keeps its space in the row. All other types hide it too, so a recycled holder never
            // keeps an old badge.
            if (actionItem.type == AccountItem.AccountItemType.MyFendenia) {
                int promotionCount = PromotionUtils.getPromotionCount(actionViewHolder.titleView.getContext());
                if (promotionCount <= 0) {
                    actionViewHolder.notificationView.setVisibility(View.INVISIBLE);
                } else {
                    actionViewHolder.notificationView.setVisibility(View.VISIBLE);
                    actionViewHolder.notificationView.setText(String.valueOf(promotionCount));
                }
            } else if (actionItem.type == AccountItem.AccountItemType.WishList) {
                int favouritesCount = FavouritesManager.getFavourites(activity).size();
                if (favouritesCount <= 0) {
                    actionViewHolder.notificationView.setVisibility(View.INVISIBLE);
                } else {
                    actionViewHolder.notificationView.setVisibility(View.VISIBLE);
                    actionViewHolder.notificationView.setText(String.valueOf(favouritesCount));
                }
            } else {
                actionViewHolder.notificationView.setVisibility(View.INVISIBLE);
            }
            // The click captures the position at bind time and forwards it with a null parent and
            // an id of 1; the listener field itself is read when the tap happens.
            actionViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(null, v, position, 1);
                }
            });
        }
    }
}
