/*
 * Turns a mixed list of home-page models into list rows: each item's runtime class picks the
 * layout and holder in createView, and bindView fills that holder on every getView call. The
 * holder is stored as the row view's tag, so a reused row is bound again without another inflate.
 * Taps inside rows end up in the ItemActionListener or in activities started directly from the
 * adapter. bindProduct, bindOfferCountdown and formatCountdown are also usable on their own, since
 * other code can bind a product tile or an offer countdown the same way.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.config.ConfigKey;
import com.fendenia.marionnaudfrance.application.AppHelper;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.newlogin.LoginActivity;
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity;
import com.fendenia.marionnaudfrance.ui.activity.SelverelOnboradingActivity;
import com.fendenia.marionnaudfrance.ui.activity.ProductDetailPreviewActivity;
import com.synetro.progressviews.CircleProgressBar;
import com.gartetra.consumeraswatson.model.DailyOffer;
import com.gartetra.consumeraswatson.model.Loyalty;
import com.gartetra.consumeraswatson.model.Product;
import com.gartetra.consumeraswatson.model.Store;
import com.gartetra.consumeraswatson.model.Voucher;

import app.promo.PromoItem;
import app.ui.fragment.MyCardFragment;
import app.ui.fragment.VoucherListFragment;
import app.home.holders.BannerImageHolder;
import app.home.holders.BannerItemsList;
import app.home.holders.BaseHolder;
import app.home.holders.CategoryProductsViewHolder;
import app.home.holders.CustomerWidgetViewHolder;
import app.home.holders.HeaderItems;
import app.home.holders.OffersViewHolder;
import app.home.holders.PageLinksHolder;
import app.home.holders.ProductViewHolder;
import app.home.holders.PromoFallbackViewHolder;
import app.home.holders.PromoVideoHolder;
import app.home.holders.StoreDirectionsViewHolder;
import app.home.holders.WebLinkHolder;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adapter for the home page items.
 */
public class HomeListAdapter extends BaseAdapter {

    /**
     * Callbacks for row actions that the adapter hands back to the host screen. The view argument
     * of onLinkClick is null when the tap comes from a banner or a daily offer.
     */
    public interface ItemActionListener {

        /**
         * Called by a product tile tap when the ShowPDP setting is on; the view passed is the
         * tile's icon image, not the whole tile.
         */
        void onProductClick(View view, Product product);

        /**
         * Called only from a tile's purchase button, and only when bindProduct judged the product
         * purchasable.
         */
        void onPurchaseClick(Product clickedProduct);

        /**
         * Shared by carousel images, single banners, highlight boxes, daily offers and product
         * tiles when ShowPDP is off; the uri is parsed from a link string or a resolved web URL.
         */
        void onLinkClick(View view, String title, Uri uri);

        /**
         * Called when the store directions widget's enable action is tapped.
         */
        void onStoreAction();
    }

    /**
     * A row's view type is the index of its item's exact class in this array, and getViewTypeCount
     * reports its length (9), so adding a row kind means adding its class here as well as in
     * createView and bindView.
     */
    private static final Class[] holderTypes = new Class[]{
        HeaderItems.HighlightsItem.class,
        BannerItemsList.ViewPagerItem.class,
        OffersViewHolder.DailyOffersWrapper.class,
        CategoryProductsViewHolder.ProductGroup.class,
        CustomerWidgetViewHolder.CustomerWrapper.class,
        StoreDirectionsViewHolder.StoreLocationState.class,
        BannerImageHolder.class,
        PromoFallbackViewHolder.class,
        PageLinksHolder.LinkMap.class
    };

    /**
     * Used as the context for inflation, Glide loads and started activities, and for screen-width
     * lookups.
     */
    private Activity activity;
    /**
     * Raw list of heterogeneous row models; the adapter keeps the caller's list object itself, so
     * edits to it show up after notifyDataSetChanged or setItems.
     */
    private List items;
    /**
     * May be null; most taps check it before calling, but the purchase button and the daily-offer
     * and store callbacks call it directly.
     */
    private ItemActionListener listener;

    /**
     * Starts with an empty list so items is non-null even before the public constructor replaces
     * it.
     */
    private HomeListAdapter(Activity activity, ItemActionListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.items = new ArrayList<>();
    }

    /**
     * The given list replaces the empty one from the private constructor; passing null leaves
     * getCount at 0 and getItem returning null.
     */
    public HomeListAdapter(Activity activity, List items, ItemActionListener listener) {
        this(activity, listener);
        this.items = items;
    }

    /**
     * Each block runs only when both the holder kind and the item kind match, so a view created
     * for one item class and bound with another leaves that block unfilled. Listeners are rebuilt
     * on every bind so they capture the current item rather than the one the row showed before
     * reuse.
     */
    private void bindView(Object item, int position, final View view) {
        // createView always sets a BaseHolder or subclass as the tag, so this cast holds for any
        // view this adapter produced.
        final BaseHolder holder = (BaseHolder) view.getTag();

        // A fresh carousel adapter is built on every bind so the pager always shows this item's
        // images.
        if (holder instanceof BannerItemsList && item instanceof BannerItemsList.ViewPagerItem) {
            ImageCarouselAdapter adapter = new ImageCarouselAdapter(
                activity,
                ((BannerItemsList.ViewPagerItem) item).getImages(),
                image -> onImageClick(image));
            // The size callback fires once: updateViewPagerHeight removes it after sizing the row
            // to the image's aspect ratio.
            adapter.setSizeListener((w, h) -> updateViewPagerHeight(adapter, view, w, h));
            BannerItemsList holderViewPager = (BannerItemsList) holder;
            holderViewPager.viewPager.setAdapter(adapter);

            ImageCarouselAdapter pagerAdapter = (ImageCarouselAdapter) holderViewPager.viewPager.getAdapter();
            // Jumps to the adapter's start page without animation, so the carousel opens on a set
            // page instead of scrolling to it.
            holderViewPager.viewPager.setCurrentItem(pagerAdapter.getStartPosition(), false);
            holderViewPager.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                // A settled page restarts the holder's auto-scroll, while any drag or scroll below
                // stops it, so user swipes pause the timer until the next page is selected.
                @Override
                public void onPageSelected(int i) {
                    ((BannerItemsList) holder).startAutoScroll(activity);
                }

                @Override
                public void onPageScrolled(int position, float offset, int offsetPixels) {
                    ((BannerItemsList) holder).stopAutoScroll();
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
            // Stopping before starting makes auto-scroll begin again for the adapter just set on
            // the pager.
            holderViewPager.stopAutoScroll();
            holderViewPager.startAutoScroll(activity);
        }
        // Highlight boxes live in a plain container, so its child count is brought in line with
        // the list by hand before binding each child by index.
        if (holder instanceof HeaderItems && item instanceof HeaderItems.HighlightsItem) {
            final List list = ((HeaderItems.HighlightsItem) item).getItems();
            final HeaderItems headerHolder = (HeaderItems) holder;
            // Adds boxes while too few and removes from index 0 while too many, ending with
            // exactly one child per list item; an empty list clears the container.
            while (list.size() != headerHolder.getContainer().getChildCount()) {
                if (list.size() > headerHolder.getContainer().getChildCount()) {
                    View v = View.inflate(activity, R.layout.item_list_header_highlight, null);
                    headerHolder.getContainer().addView(v);

                    // Each box image is a square a bit under a quarter of the screen width, e.g. a
                    // 1080 px wide screen gives 1080 / 4.5 = 240 px per side.
                    Integer boxSize = Double.valueOf(AppUtils.getScreenWidth(activity) / 4.5).intValue();
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(boxSize, boxSize);
                    v.findViewById(R.id.image).setLayoutParams(params);
                } else {
                    headerHolder.getContainer().removeViewAt(0);
                }
            }

            // A missing config value counts as false, so the live animation is off unless the
            // config turns it on.
            Boolean hasLiveItems = (Boolean) FendeniaApp.getAppConfig(activity,
                ConfigKey.ShowLiveAnimationInHomePage);
            if (hasLiveItems == null) {
                hasLiveItems = false;
            }
            // Child i shows list item i; this relies on the loop above having made the counts
            // equal.
            for (int i = 0; i < list.size(); i++) {
                PromoItem boxItem = ((PromoItem) list.get(i));
                View v = headerHolder.getContainer().getChildAt(i);
                bindLiveItem(v, boxItem, hasLiveItems);
            }
            if (hasLiveItems) {
                // The listener updates only boxes whose item is live; non-live boxes keep their
                // animated circle hidden by bindLiveItem.
                headerHolder.setListener(new HeaderItems.HighlightsListener() {
                    @Override
                    public void onProgress(float progress) {
                        for (int i = 0; i < list.size(); i++) {
                            PromoItem boxItem = ((PromoItem) list.get(i));
                            if (boxItem.isLive()) {
                                View v = headerHolder.getContainer().getChildAt(i);
                                CircleProgressBar liveIcon = v.findViewById(R.id.liveCircleAnimated);
                                liveIcon.setProgress(progress);
                            }
                        }
                    }
                });
                // The animation runs for 2500 ms after each bind and is then stopped on the main
                // thread.
                headerHolder.startAnimation();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        headerHolder.stopAnimation();
                    }
                }, 2500);
            }
        }
        if (holder instanceof OffersViewHolder && item instanceof OffersViewHolder.DailyOffersWrapper) {
            OffersViewHolder offersHolder = (OffersViewHolder) holder;
            offersHolder.bind((OffersViewHolder.DailyOffersWrapper) item, new OffersViewHolder.OfferClickListener() {
                @Override
                public void onOfferClick(OffersViewHolder.DailyOffersWrapper product, String link) {
                    // Offers without a link are not clickable; others open through onLinkClick
                    // with the fixed title "Daily Offers".
                    if (!TextUtils.isEmpty(link)) {
                        listener.onLinkClick(null, "Daily Offers", Uri.parse(link));
                    }
                }
            });
        }
        if (holder instanceof CategoryProductsViewHolder && item instanceof CategoryProductsViewHolder.ProductGroup) {
            final CategoryProductsViewHolder categoryHolder = (CategoryProductsViewHolder) holder;
            final CategoryProductsViewHolder.ProductGroup productGroup = (CategoryProductsViewHolder.ProductGroup) item;
            // The holder keeps the group so its own offer checks and refresh scheduling work on
            // the current products.
            categoryHolder.products = productGroup;
            // Only groups with running offers get a refresh; when it fires, every tile's countdown
            // text is recomputed by index.
            if (categoryHolder.hasActiveOffers()) {
                categoryHolder.listener = new CategoryProductsViewHolder.OffersExpiredListener() {
                    @Override
                    public void onOffersExpired() {
                        for (int i = 0; i < productGroup.getProducts().size(); i++) {
                            Product product = (Product) productGroup.getProducts().get(i);
                            View v = categoryHolder.flowLayout.getChildAt(i);
                            bindProductCountdown(v, product);
                        }
                    }
                };
                categoryHolder.scheduleRefresh();
            }
            categoryHolder.title.setText(AppHelper.stripHtml(productGroup.getName()));
            // getSubtitle must not be null here. Without a subtitle the line is hidden and the
            // title's top margin is set to 0.
            if (!productGroup.getSubtitle().isEmpty()) {
                categoryHolder.categoryTitle.setVisibility(View.VISIBLE);
                categoryHolder.categoryTitle.setText(AppHelper.stripHtml(productGroup.getSubtitle()));
            } else {
                categoryHolder.categoryTitle.setVisibility(View.GONE);
                ((LinearLayout.LayoutParams) categoryHolder.title.getLayoutParams()).topMargin = 0;
            }

            // Same add-or-remove-from-front reconciliation as the highlights, keeping one tile per
            // product; new tiles are half the screen wide.
            while (productGroup.getProducts().size() != categoryHolder.flowLayout.getChildCount()) {
                if (productGroup.getProducts().size() > categoryHolder.flowLayout.getChildCount()) {
                    View v = View.inflate(activity, R.layout.item_product_list, null);
                    categoryHolder.flowLayout.addView(v);

                    v.setLayoutParams(new RelativeLayout.LayoutParams(Double.valueOf(AppUtils.getScreenWidth(activity) / 2).intValue(), RelativeLayout.LayoutParams.WRAP_CONTENT));
                } else {
                    categoryHolder.flowLayout.removeViewAt(0);
                }
            }
            // Tile i is bound to product i through the shared static bindProduct, with this
            // adapter's listener.
            for (int i = 0; i < productGroup.getProducts().size(); i++) {
                Product product = (Product) productGroup.getProducts().get(i);
                View v = categoryHolder.flowLayout.getChildAt(i);
                bindProduct(v, product, listener);
            }
        }
        // Voucher and add-card taps open DetailActivity hosting the matching fragment, submit
        // starts LoginActivity, and loyalty taps do nothing.
        if (holder instanceof CustomerWidgetViewHolder && item instanceof CustomerWidgetViewHolder.CustomerWrapper) {
            CustomerWidgetViewHolder customerHolder = (CustomerWidgetViewHolder) holder;
            customerHolder.bindCustomer(((CustomerWidgetViewHolder.CustomerWrapper) item).getCustomer(), new CustomerWidgetViewHolder.CustomerWidgetListener() {
                @Override
                public void onLoyaltyClick(Loyalty loyalty) {

                }

                @Override
                public void onVouchersClick(List<Voucher> vouchers) {
                    Intent intent = new Intent(activity, DetailActivity.class);
                    DetailActivity.putFragmentExtras(new VoucherListFragment(), intent);
                    activity.startActivity(intent);
                }

                @Override
                public void onSubmitClick() {
                    LoginActivity.start(activity, true);
                }

                @Override
                public void onAddCardClick() {
                    Intent intent = new Intent(activity, DetailActivity.class);
                    DetailActivity.putFragmentExtras(new MyCardFragment(), intent);
                    activity.startActivity(intent);
                }
            });
        }
        // Directions open the maps app only when the store has a location; the calculating tap
        // does nothing.
        if (holder instanceof StoreDirectionsViewHolder && item instanceof StoreDirectionsViewHolder.StoreLocationState) {
            StoreDirectionsViewHolder storeHolder = (StoreDirectionsViewHolder) holder;
            StoreDirectionsViewHolder.StoreLocationState state = (StoreDirectionsViewHolder.StoreLocationState) item;
            storeHolder.bindStore(state.getStore(), state.isEnabled(), new StoreDirectionsViewHolder.DirectionsListener() {
                @Override
                public void onDirectionsClick(Store store) {
                    if (store.getLocation() != null) {
                        AppUtils.openLocationInMaps(activity, store.getLocation());
                    }
                }

                @Override
                public void onCalculatingClick() {

                }

                @Override
                public void onEnableClick() {
                    listener.onStoreAction();
                }
            });
        }

        // Has no instanceof check on the item, so the cast below assumes a promo video holder is
        // only ever bound with a RawVideo.
        if (holder instanceof PromoVideoHolder) {
            final PromoVideoHolder promoVideo = (PromoVideoHolder) holder;
            FendeniaApp app = FendeniaApp.getAppFromContext(promoVideo.itemView.getContext());
            int linkTitle = R.string.personal_promotion_new;
            boolean hidden = false;
            // Three cases: unread promotions show the row with the new title; no unread and
            // warning expired show it with the expiring title; no unread and warning not expired
            // hide the row.
            boolean unread = app.hasUnreadPromotions();
            if (!unread && !app.isPromotionWarningExpired()) {
                hidden = true;
            }
            if (!unread) {
                linkTitle = R.string.personal_promotion_expiring;
            }

            if (!hidden) {
                promoVideo.bind((PromoVideoHolder.RawVideo) item, unread);
                promoVideo.setDescription(linkTitle);
                promoVideo.itemView.setVisibility(View.VISIBLE);
            } else {
                promoVideo.itemView.setVisibility(View.GONE);
            }
        }
        // The fallback banner is always shown; its image is loaded from a raw resource through a
        // drawable target, and a tap opens the onboarding screen.
        if (holder instanceof PromoFallbackViewHolder) {
            PromoFallbackViewHolder fb = (PromoFallbackViewHolder) holder;
            fb.fallbackImage.setVisibility(View.VISIBLE);
            Glide.with(activity)
                .load(R.raw.selverel_hp_banner)
                .into(new DrawableImageViewTarget(fb.fallbackImage));
            fb.rootView.setVisibility(View.VISIBLE);
            fb.rootView.setOnClickListener(view1 -> openSelverelOnboarding(view1));
        }
        // A single banner forwards its link through onLinkClick only when both the listener and
        // the image link are set.
        if (holder instanceof BannerImageHolder && item instanceof ImageCarouselAdapter.CarouselImage) {
            BannerImageHolder bannerHolder = (BannerImageHolder) holder;
            bannerHolder.bind((ImageCarouselAdapter.CarouselImage) item, new ImageCarouselAdapter.OnImageClickListener() {
                @Override
                public void onImageSelected(ImageCarouselAdapter.CarouselImage image) {
                    if (listener != null && image.link != null) {
                        listener.onLinkClick(null, image.title, Uri.parse(image.link));
                    }
                }
            });
        }
        // The links holder gets a SocialLinksListener built from this adapter.
        if (holder instanceof PageLinksHolder && item instanceof PageLinksHolder.LinkMap) {
            PageLinksHolder links = (PageLinksHolder) holder;
            links.bindLinks(activity, (PageLinksHolder.LinkMap) item, new SocialLinksListener(this));
        }
    }

    /**
     * Sets up one highlight box; hasLiveItems decides which live indicator is used, while isLive
     * on the item decides whether the indicator shows at all.
     */
    private void bindLiveItem(View view, PromoItem boxItem, Boolean hasLiveItems) {
        TextView title = view.findViewById(R.id.title);
        View liveContainer = view.findViewById(R.id.liveContainer);
        View liveCircle = view.findViewById(R.id.liveCircle);
        CircleProgressBar liveCircleAnimated = view.findViewById(R.id.liveCircleAnimated);
        // With live mode on, the static circle is hidden and the animated one appears only for
        // live items, using an accent-to-primary gradient.
        if (hasLiveItems) {
            liveCircle.setVisibility(View.GONE);
            liveCircleAnimated.setVisibility(boxItem.isLive() ? View.VISIBLE : View.GONE);
            liveCircleAnimated.setLinearGradientProgress(
                true,
                new int[]{ContextCompat.getColor(activity, R.color.colorAccent),
                    ContextCompat.getColor(activity, R.color.colorPrimary),
                    ContextCompat.getColor(activity, R.color.colorPrimary)}
            );

        } else {
            // With live mode off, the static circle is shown and the animated one hidden;
            // liveContainer below still shows only for live items.
            liveCircle.setVisibility(View.VISIBLE);
            liveCircleAnimated.setVisibility(View.GONE);
        }
        liveContainer.setVisibility(boxItem.isLive() ? View.VISIBLE : View.GONE);
        final ImageView image = view.findViewById(R.id.image);

        title.setText(boxItem.getTitle());

        // The box image is cropped to a circle by Glide.
        Glide.with(view.getContext()).load(boxItem.getImageUrl())
            .apply(RequestOptions.circleCropTransform())
            .into(image);

        // A tap opens the item's URL, resolved through AppHelper, with the item title; nothing
        // happens when the listener is null.
        view.setOnClickListener(v -> onPromoItemClick(view, boxItem, v));
    }

    /**
     * Static so other screens can bind the same product tile. Every visibility is set on both
     * branches so recycled tiles do not keep the previous product's state, including the countdown
     * in the roundel branch.
     */
    public static void bindProduct(View view, Product product, ItemActionListener listener) {
        // Every lookup below assumes the tile layout has these ids; only price and markdownPrice
        // are checked for null.
        TextView title = view.findViewById(R.id.title);
        TextView brand = view.findViewById(R.id.brand);
        TextView offerCountdown = view.findViewById(R.id.offerCountdown);
        TextView variantsMessage = view.findViewById(R.id.variantsMessage);
        ImageView offerBadge = view.findViewById(R.id.offerBadge);
        ImageView offerLeftBadge = view.findViewById(R.id.offerLeftBadge);
        view.findViewById(R.id.right_divider).setVisibility(View.VISIBLE);
        view.findViewById(R.id.bottom_divider).setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(product.getShortName())) {
            title.setVisibility(View.INVISIBLE);
        } else {
            title.setText(AppHelper.stripHtml(product.getShortName()));
            title.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(product.getBrand())) {
            brand.setVisibility(View.INVISIBLE);
        } else {
            brand.setText(AppHelper.stripHtml(product.getBrand()).toUpperCase());
            brand.setVisibility(View.VISIBLE);
        }

        TextView markDownPrice = view.findViewById(R.id.markdownPrice);
        TextView price = view.findViewById(R.id.price);
        // With a markdown, the main price shows the markdown value and markdownPrice shows the
        // regular price struck through; without one, markdownPrice is cleared and hidden.
        if (price != null && markDownPrice != null) {
            String priceValue, prefix;
            if (product.getMarkdownPrice() != null) {
                priceValue = AppHelper.stripHtml(product.getMarkdownPrice().getFormattedValue());
                price.setTextColor(ContextCompat.getColor(view.getContext(), R.color.textColor));
                markDownPrice.setText(AppHelper.stripHtml(product.getFormattedPrice()));
                markDownPrice.setTextColor(ContextCompat.getColor(view.getContext(), R.color.textColorMarkdown));
                markDownPrice.setVisibility(View.VISIBLE);
            } else {
                priceValue = AppHelper.stripHtml(product.getFormattedPrice(product.getPrice(), view.getContext()));
                price.setTextColor(ContextCompat.getColor(view.getContext(), R.color.textColor));
                markDownPrice.setText(null);
                markDownPrice.setVisibility(View.INVISIBLE);
            }

            // Adding the strike-through flag with OR is harmless when a reused tile already has
            // it.
            markDownPrice.setPaintFlags(markDownPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // Products with several variants or any e-gift-card marker get the R.string.from text
            // plus a space before the price, e.g. three variants give that text followed by the
            // value.
            if (product.getVariantsNumber() > 1 || product.getEGiftCard() != null || (product.getIsEgiftCard() != null && product.getIsEgiftCard())) {
                prefix = view.getContext().getString(R.string.from) + " ";
                if (product.getVariantsNumber() > 1) {
                    variantsMessage.setVisibility(View.VISIBLE);
                    // A variant type containing "Color" picks the colour-specific message; the
                    // count is the variants number in both cases.
                    if (product.getVariantType() != null && product.getVariantType().contains("Color")) {
                        variantsMessage.setText(view.getContext().getString(R.string.plp_available_color_variants, product.getVariantsNumber()));
                    } else {
                        variantsMessage.setText(view.getContext().getString(R.string.plp_available_variants, product.getVariantsNumber()));
                    }
                } else {
                    variantsMessage.setVisibility(View.INVISIBLE);
                }
            } else {
                prefix = "";
                variantsMessage.setVisibility(View.INVISIBLE);
            }

            price.setText(prefix + priceValue);
        }

        // Kept final because the click listener passes this icon to the callbacks.
        final ImageView icon = view.findViewById(R.id.icon);

        // With no default image the icon is left as it was, so a reused tile may still show the
        // previous product's image.
        if (product.getDefaultImage() != null) {
            String imageUrl = AppHelper.resolveImageUrl(view.getContext(), product.getDefaultImage());
            Glide.with(view.getContext()).load(imageUrl).into(icon);
        }

        // The left badge is for the GWP promotion and is independent of the right badge below.
        if (!TextUtils.isEmpty(product.getGwpPromotionBadge())) {
            offerLeftBadge.setVisibility(View.VISIBLE);
            String imageUrl = AppHelper.resolveImageUrl(view.getContext(), product.getGwpPromotionBadge());
            Glide.with(view.getContext()).load(imageUrl).into(offerLeftBadge);
        } else {
            offerLeftBadge.setVisibility(View.INVISIBLE);
        }

        // A daily offer takes precedence: its promo badge goes on the right, its optional colour
        // tints the countdown, and the countdown text comes from the offer end date.
        // Color.parseColor throws on an unparseable colour string.
        if (product.getDailyOffer() != null) {
            String link = AppHelper.resolveImageUrl(view.getContext(), product.getDailyOffer().getPromoBadge());
            offerBadge.setVisibility(View.VISIBLE);
            Glide.with(view.getContext()).load(link).into(offerBadge);
            if (!TextUtils.isEmpty(product.getDailyOffer().getCountdownBackgroundColor())) {
                offerCountdown.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(product.getDailyOffer().getCountdownBackgroundColor())));
            }
            bindProductCountdown(view, product);
        } else {
            // Without a daily offer, the right badge falls back to the normal promotion badge and
            // the countdown view is reused to show the roundel title.
            if (!TextUtils.isEmpty(product.getNormalPromotionBadge())) {
                offerBadge.setVisibility(View.VISIBLE);
                String imageUrl = AppHelper.resolveImageUrl(view.getContext(), product.getNormalPromotionBadge());
                Glide.with(view.getContext()).load(imageUrl).into(offerBadge);
            } else {
                offerBadge.setVisibility(View.INVISIBLE);
            }
            if (product.getRoundel() != null) {
                offerCountdown.setText(product.getRoundel().getTitle());
                offerCountdown.setVisibility(View.VISIBLE);
                if (product.getRoundel().getTextColor() != null) {
                    offerCountdown.setTextColor(product.getRoundel().getTextColor(offerCountdown.getContext()));
                }
                if (product.getRoundel().getBackgroundColor() != null) {
                    // Any failure while resolving the roundel background colour is swallowed,
                    // leaving the previous tint in place.
                    try {
                        offerCountdown.setBackgroundTintList(ColorStateList.valueOf(product.getRoundel().getBackgroundColor(offerCountdown.getContext())));
                    } catch (Exception e) {

                    }
                }
            } else {
                offerCountdown.setVisibility(View.INVISIBLE);
            }
        }

        // The ShowPDP setting chooses between the native product callback and opening the
        // product's detail URL as a web link.
        view.setOnClickListener(clicked -> {
            if (listener != null) {
                if (AppHelper.getBooleanSetting(clicked.getContext(), ConfigKey.ShowPDP)) {
                    listener.onProductClick(icon, product);
                } else {
                    listener.onLinkClick(icon, product.getName(), Uri.parse(AppHelper.resolveWebUrl(clicked.getContext(), product.getDetailURLString())));
                }
            }
        });

        // Returning true consumes the long press, so the normal tap action does not also fire.
        view.setOnLongClickListener(longClicked -> {
            longClicked.getContext().startActivity(ProductDetailPreviewActivity.createIntent(longClicked.getContext(), product));
            return true;
        });

        // Multi-variant products always count as purchasable; others need the purchasable flag and
        // a stock status other than "outOfStock", e.g. a single-variant product with null stock is
        // not purchasable.
        boolean purchasableProduct = product.getVariantsNumber() > 1 || (product.isPurchasable()
            && product.getStock() != null
            && product.getStock().getStockLevelStatus() != null
            && !product.getStock().getStockLevelStatus().equals("outOfStock"));
        View purchase = view.findViewById(R.id.goToPurchase);
        // A non-purchasable button is dimmed and disabled, and the click handler checks the same
        // flag again before calling onPurchaseClick.
        if (!purchasableProduct) {
            purchase.setAlpha(0.5f);
            purchase.setEnabled(false);
        } else {
            purchase.setAlpha(1f);
            purchase.setEnabled(true);
        }
        view.findViewById(R.id.goToPurchase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (purchasableProduct) {
                    listener.onPurchaseClick(product);
                }
            }
        });

        // This layout variant runs after the earlier text setup and overwrites it: title gets the
        // brand data name, brand gets the short name in bold, and desc shows the full name.
        // getBrandData must be non-null when the setting is on.
        if (AppHelper.getBooleanSetting(view.getContext(), ConfigKey.HomepageProductsType2)) {
            title.setText(AppHelper.stripHtml(product.getBrandData().getName()));
            brand.setText(AppHelper.stripHtml(product.getShortName()));
            brand.setTypeface(brand.getTypeface(), Typeface.BOLD);
            ((TextView) view.findViewById(R.id.desc)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.desc)).setText(AppHelper.stripHtml(product.getName()));
        }

        // Tiles without an average rating hide the stars container; otherwise rating drawing is
        // delegated to ProductViewHolder.
        View starsContainer = view.findViewById(R.id.starsContainer);
        if (product.getAverageRating() == null) {
            starsContainer.setVisibility(View.INVISIBLE);
        } else {
            starsContainer.setVisibility(View.VISIBLE);
            ProductViewHolder.bindRating(starsContainer, product.getAverageRating());
        }
    }

    /**
     * Picks layout and holder from the item's class; the checks are independent, so if an item
     * matched more than one the last one would win. An unmatched item gets a bare View with a
     * plain BaseHolder, which bindView leaves empty.
     */
    private View createView(ViewGroup parent, int position) {
        final Object item = items.get(position);
        View view = new View(activity);
        BaseHolder holder = new BaseHolder(view);

        if (item instanceof BannerItemsList.ViewPagerItem) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_list_viewpager, parent, false);
            // Carousel and daily-offer rows are forced to the full screen width.
            view.getLayoutParams().width = AppUtils.getScreenWidth(activity);

            holder = new BannerItemsList(view);
        }

        if (item instanceof HeaderItems.HighlightsItem) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_list_header_highlights, parent, false);
            holder = new HeaderItems(view);
        }

        if (item instanceof OffersViewHolder.DailyOffersWrapper) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_list_daily_offers, parent, false);
            view.getLayoutParams().width = AppUtils.getScreenWidth(activity);
            holder = new OffersViewHolder(view);
        }

        if (item instanceof CategoryProductsViewHolder.ProductGroup) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_list_products_greed, parent, false);
            holder = new CategoryProductsViewHolder(view);
        }

        if (item instanceof ImageCarouselAdapter.CarouselImage) {
            view = LayoutInflater.from(activity).inflate(R.layout.entry_image_large, parent, false);
            holder = new BannerImageHolder(view);
        }

        if (item instanceof PromoVideoHolder.RawVideo) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_list_promo_video, parent, false);
            holder = new PromoVideoHolder(view);
        }

        if (item instanceof PromoFallbackViewHolder.ViewTypeHolder) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_list_selverel, parent, false);
            holder = new PromoFallbackViewHolder(view);
        }

        if (item instanceof CustomerWidgetViewHolder.CustomerWrapper) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_list_card_widget, parent, false);
            holder = new CustomerWidgetViewHolder(view);
        }

        if (item instanceof StoreDirectionsViewHolder.StoreLocationState) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_list_directions_widget, parent, false);
            holder = new StoreDirectionsViewHolder(view);
        }

        if (item instanceof PageLinksHolder.LinkMap) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_list_social_widget, parent, false);
            holder = new PageLinksHolder(view);
        }

        // The layout resource id comes from WebLinkData.getCount, and the holder also receives the
        // item's URL and title.
        if (item instanceof WebLinkHolder.WebLinkData) {
            WebLinkHolder.WebLinkData webLinkData = (WebLinkHolder.WebLinkData) item;
            view = LayoutInflater.from(activity).inflate(webLinkData.getCount(), parent, false);
            holder = new WebLinkHolder(activity, view, webLinkData.getUrl(), webLinkData.getTitle());

        }

        // The tag is what lets bindView and later getView calls find the holder without inflating
        // again.
        view.setTag(holder);
        return view;
    }

    /**
     * Formats the time left until {@code end} as hours, minutes and seconds; hours are capped at 99.
     */
    static String formatCountdown(Date end) {
        // Returns an empty string once end has passed; an end exactly equal to now still formats
        // as zeros.
        Date now = new Date();

        if (now.after(end)) {
            return "";
        }

        long diffInMillis = end.getTime() - now.getTime();

        // Days are computed, then added back into hours, so hours are a running total, e.g. 1 day
        // 2 h 3 min 4 s (93,784,000 ms) gives 26 hours, 3 minutes and 4 seconds.
        long diffDays = diffInMillis / (24 * 60 * 60 * 1000);
        long diffHours = diffInMillis / (60 * 60 * 1000) % 24;
        long diffMinutes = diffInMillis / (60 * 1000) % 60;
        long diffSeconds = diffInMillis / 1000 % 60;
        diffHours = diffHours + 24 * diffDays;
        // Totals over 99 hours show as 99 (e.g. 5 days gives 120, shown as 99); minutes and
        // seconds are not capped.
        if (diffHours > 99) {
            diffHours = 99L;
        }

        String days = "" + String.format("%02d", diffDays);
        String hours = "" + String.format("%02d", diffHours);
        String minutes = "" + String.format("%02d", diffMinutes);
        String seconds = "" + String.format("%02d", diffSeconds);

        // Each part is zero-padded to two digits, e.g. "26h 03m 04s".
        return hours + "h " + minutes + "m " + seconds + "s";
    }

    /**
     * Carousel images without a link are not clickable.
     */
    private void onImageClick(ImageCarouselAdapter.CarouselImage image) {
        if (listener != null) {
            if (image.link != null) {
                listener.onLinkClick(null, image.title, Uri.parse(image.link));
            }
        }
    }

    /**
     * Sizes the carousel row to the image's aspect ratio at full screen width, e.g. a 1200×600
     * image on a 1080 px screen gives 1080 × 600 / 1200 = 540 px. Multiplying before dividing
     * keeps precision, and w must be non-zero. Clearing the size listener first makes this run
     * once per adapter.
     */
    private void updateViewPagerHeight(ImageCarouselAdapter adapter, View view, int w, int h) {
        adapter.setSizeListener(null);
        int height = AppUtils.getScreenWidth(activity) * h / w;
        view.getLayoutParams().height = height;
    }

    private void openSelverelOnboarding(View view1) {
        view1.getContext().startActivity(new Intent(activity, SelverelOnboradingActivity.class));
    }

    /**
     * The URL passes through AppHelper.resolveWebUrl before parsing.
     */
    private void onPromoItemClick(View view, PromoItem boxItem, View v) {
        if (listener != null) {
            listener.onLinkClick(view, boxItem.getTitle(), Uri.parse(AppHelper.resolveWebUrl(v.getContext(), boxItem.getUrl())));
        }
    }

    /**
     * A null list counts as empty.
     */
    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return items != null ? items.get(i) : null;
    }

    /**
     * The position is the id, so ids are not stable across list changes.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Compares exact classes, so subclasses do not match; an unlisted class returns -1, which
     * ListView treats as ITEM_VIEW_TYPE_IGNORE and does not recycle. The list must be non-null
     * here.
     */
    @Override
    public int getItemViewType(int i) {
        Object item = items.get(i);
        for (int j = 0; j < holderTypes.length; j++) {
            Class type = holderTypes[j];
            if (item.getClass().equals(type)) {
                return j;
            }
        }
        return -1;
    }

    /**
     * A recycled view is bound as is; a new view is created only when none is offered.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = createView(viewGroup, i);
        }

        Object item = items.get(i);
        bindView(item, i, view);
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return holderTypes.length;
    }

    /**
     * Replaces the list and triggers a full rebind.
     */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Turns a generic button layout into the create-or-register-card button with its left icon.
     */
    public static void bindCreateCardButton(View button) {
        ((TextView) button.findViewById(R.id.buttonTitle)).setText(R.string.create_or_register_card);
        ((TextView) button.findViewById(R.id.buttonTitle)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.create_card, 0, 0, 0);
    }

    /**
     * Hides the countdown when there is no offer or end date, or when the end date is not after
     * the current time as converted by OffersViewHolder.toParisTime; otherwise it shows prefix
     * plus the formatted time left.
     */
    public static void bindOfferCountdown(View v, DailyOffer offers, String prefix) {
        TextView tv = v.findViewById(R.id.offerCountdown);
        boolean hidden = false;
        if (offers == null || offers.getEndDate() == null || !offers.getEndDate().after(OffersViewHolder.toParisTime(new Date()))) {
            hidden = true;
        }

        if (hidden) {
            tv.setVisibility(View.INVISIBLE);
        } else {
            tv.setText(prefix + formatCountdown(offers.getEndDate()));
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Product tiles use no prefix, so they show only the remaining time.
     */
    static void bindProductCountdown(View v, Product product) {
        bindOfferCountdown(v, product.getDailyOffer(), "");
    }
}
