/*
 * Shows a product in a compact preview screen filled from a Product passed as a serializable
 * intent extra. From it the user can open the full detail screen, toggle a favourite, open the
 * product, add it to the cart, or dismiss the screen by tapping the background. onCreate builds a
 * CartPresenter and reads the extra. It then binds the card layout through Companion.bindProduct
 * and sets up the price, favourite, promo badge and cart controls. The static click handlers
 * receive the activity and read its product and presenter through getters that throw if either was
 * never set.
 */
package com.fendenia.marionnaudfrance.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.config.ConfigKey;
import com.fendenia.marionnaudfrance.application.AppHelper;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.service.FavouritesManager;
import com.gartetra.consumeraswatson.model.DailyOffer;
import com.gartetra.consumeraswatson.model.Image;
import com.gartetra.consumeraswatson.model.Price;
import com.gartetra.consumeraswatson.model.Product;

import app.ui.fragment.ProductDetailFragmentNew;
import app.network.ApiController;
import app.presenter.CartPresenter;

import java.io.Serializable;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ProductDetailPreviewActivity extends TitledActivity {
    public static final ProductDetailPreviewActivity.Companion Companion = new ProductDetailPreviewActivity.Companion((DefaultConstructorMarker)null);
    /**
     * Set from the intent extra in onCreate and read through getProduct, which throws while it is
     * unset.
     */
    public Product product;
    /**
     * Created anew in each onCreate and used by the add-to-cart handler.
     */
    public CartPresenter productService;

    /**
     * Delegates to Companion.createIntent so callers can build the launch intent without going
     * through Companion.
     */
    public static final Intent createIntent(Context context, Product product) {
        return Companion.createIntent(context, product);
    }

    /**
     * Opens the full detail screen for the same product, then finishes the preview so it is
     * removed from the back stack.
     */
    private static final void onProductCardClick(ProductDetailPreviewActivity activity, View view) {
        Intent intent = ProductDetailActivityNew.Companion.createIntent((Context)activity, activity.getProduct());
        // The image is looked up inside the card; when found it becomes the shared element named
        // imgProduct, otherwise the detail screen starts without a transition.
        ImageView productImage = (ImageView)((CardView)activity.findViewById(R.id.productCardView)).findViewById(R.id.productImage);
        if (productImage != null) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, (View)((CardView)activity.findViewById(R.id.productCardView)).findViewById(R.id.productImage), "imgProduct");
            activity.startActivity(intent, options.toBundle());
        } else {
            activity.startActivity(intent);
        }

        activity.finish();
    }

    private static final void onFavouriteClick(ProductDetailPreviewActivity activity, View view) {
        FavouritesManager.Companion favourites = FavouritesManager.Companion;
        // Toggles by product code: the stored state is read, flipped, and the icon is set to match
        // the new state (selected icon after adding, plain icon after removing).
        if (favourites.isFavourite(activity, activity.getProduct().getCode())) {
            favourites.removeFavourite(activity, activity.getProduct().getCode());
            ((ImageView)activity.findViewById(R.id.favouriteIcon)).setImageResource(R.drawable.icon_favourite);
        } else {
            favourites.addFavourite(activity, activity.getProduct().getCode());
            ((ImageView)activity.findViewById(R.id.favouriteIcon)).setImageResource(R.drawable.icon_favourite_sel);
        }

    }

    private static final void onOpenProductClick(ProductDetailPreviewActivity activity, View view) {
        // Hands the product to ProductDetailFragmentNew.openProduct; unlike the card click, this
        // leaves the preview open.
        ProductDetailFragmentNew.openProduct(activity, activity.getProduct());
    }

    /**
     * Products with more than one variant are not added from here; the click does nothing for
     * them. cancelCartRequest() runs on the presenter before each add.
     */
    private static final void onAddToCartClick(ProductDetailPreviewActivity activity, View view) {
        if (activity.getProduct().getVariantsNumber() <= 1) {
            activity.getProductService().cancelCartRequest();
            // Shows whether the product was added to the cart
            final class CartResultCallback extends Lambda implements Function1 {
                CartResultCallback() {
                    super(1);
                }

                @Override
                public Object invoke(Object result) {
                    // The presenter reports the outcome as a boxed Boolean, and showResult picks
                    // the success or error snackbar on rootLayout.
                    this.showResult((Boolean)result);
                    return Unit.INSTANCE;
                }

                public final void showResult(boolean added) {
                    if (added) {
                        Snackbar.make((View)((RelativeLayout)activity.findViewById(R.id.rootLayout)), R.string.items_added_to_cart, Snackbar.LENGTH_SHORT).show();
                    } else {
                        Snackbar.make((View)((RelativeLayout)activity.findViewById(R.id.rootLayout)), R.string.error_title, Snackbar.LENGTH_SHORT).show();
                    }

                }
            }

            // The callback goes to SelverelActivity.LoginActivityCompanion.addToCart, and a
            // snackbar appears only when that call invokes the callback.
            SelverelActivity.LoginActivityCompanion.addToCart(activity, activity.getProductService(), activity.getProduct(), new CartResultCallback());
        }

    }

    private static final void onBackgroundClick(ProductDetailPreviewActivity activity, View view) {
        // Tapping rootLayout outside the cards closes the preview, because the cards handle their
        // own clicks.
        activity.finish();
    }

    /**
     * Mirrors a Kotlin lateinit property: it throws UninitializedPropertyAccessException when
     * product was never set, so the null return is never reached.
     */
    public final Product getProduct() {
        Product product = this.product;
        if (product != null) {
            return product;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("product");
            return null;
        }
    }

    /**
     * Same lateinit-style guard as getProduct, for the presenter.
     */
    public final CartPresenter getProductService() {
        CartPresenter productService = this.productService;
        if (productService != null) {
            return productService;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("productService");
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_product_detail_preview);
        // The presenter is set before any listener that uses it is attached.
        this.setProductService(new CartPresenter(this));
        // If the extra is absent, product stays unset and the first getProduct call below throws.
        Serializable productExtra = this.getIntent().getSerializableExtra("product_key");
        if (productExtra != null) {
            this.setProduct((Product)productExtra);
        }

        CardView productCard = (CardView)this.findViewById(R.id.productCardView);
        // Mask 56 is 8+16+32, so all three listeners are null. The card click does nothing until
        // the listener set further down replaces it, and a long press is consumed with no action.
        Companion.bindProduct$default(Companion, this, productCard, this.getProduct(), null, null, null, 56, null);
        boolean showFrom;
        // The from prefix applies when the product has more than one variant or is an e-gift card
        // by either field. For example, three variants give the from string, a space, then the
        // formatted price.
        if (this.getProduct().getVariantsNumber() > 1 || this.getProduct().getEGiftCard() != null || Intrinsics.areEqual(this.getProduct().getIsEgiftCard(), Boolean.TRUE)) {
            showFrom = true;
        } else {
            showFrom = false;
        }

        // Without a price, the price text is emptied.
        if (this.getProduct().getPrice() != null) {
            String prefix = showFrom ? Intrinsics.stringPlus(this.getString(R.string.from), " ") : "";
            Price currentPrice = this.getProduct().getPrice();
            ((TextView)this.findViewById(R.id.priceText)).setText(Intrinsics.stringPlus(prefix, currentPrice == null ? null : currentPrice.getFormattedValue()));
        } else {
            ((TextView)this.findViewById(R.id.priceText)).setText((CharSequence)"");
        }

        ((TextView)this.findViewById(R.id.oldPriceText)).setPaintFlags(((TextView)this.findViewById(R.id.oldPriceText)).getPaintFlags() | 16);
        // OR-ing in flag 16 above strikes through oldPriceText. A markdown price overwrites the
        // price text without the from prefix, and the regular price moves to the struck-through
        // field. For example, price 30 with markdown 20 shows 20 next to a struck-through 30; a
        // missing regular price leaves that field empty.
        if (this.getProduct().getMarkdownPrice() != null) {
            ((TextView)this.findViewById(R.id.priceText)).setText(this.getProduct().getMarkdownPrice().getFormattedValue());
            TextView oldPriceText = (TextView)this.findViewById(R.id.oldPriceText);
            String oldPrice = "";
            Price price = this.getProduct().getPrice();
            if (price != null) {
                String formattedValue = price.getFormattedValue();
                if (formattedValue != null) {
                    oldPrice = formattedValue;
                }
            }

            oldPriceText.setText((CharSequence)oldPrice);
            ((TextView)this.findViewById(R.id.oldPriceText)).setVisibility(View.VISIBLE);
        } else {
            ((TextView)this.findViewById(R.id.oldPriceText)).setText((CharSequence)null);
            ((TextView)this.findViewById(R.id.oldPriceText)).setVisibility(View.GONE);
        }

        ((CardView)this.findViewById(R.id.productCardView)).setOnClickListener(view -> onProductCardClick(this, view));
        // The favourite card is shown only when the controller exists and has a customer;
        // otherwise it is hidden and gets no listener.
        ApiController apiController = FendeniaApp.controllerFor(this);
        if ((apiController == null ? null : apiController.getCustomer()) != null) {
            ((CardView)this.findViewById(R.id.favouriteCard)).setVisibility(View.VISIBLE);
            ((CardView)this.findViewById(R.id.favouriteCard)).setOnClickListener(view -> onFavouriteClick(this, view));
            // The icon starts in the stored favourite state for this product code.
            if (FavouritesManager.Companion.isFavourite(this, this.getProduct().getCode())) {
                ((ImageView)this.findViewById(R.id.favouriteIcon)).setImageResource(R.drawable.icon_favourite_sel);
            } else {
                ((ImageView)this.findViewById(R.id.favouriteIcon)).setImageResource(R.drawable.icon_favourite);
            }
        } else {
            ((CardView)this.findViewById(R.id.favouriteCard)).setVisibility(View.GONE);
        }

        ((CardView)this.findViewById(R.id.detailsCard)).setOnClickListener(view -> onOpenProductClick(this, view));
        // Badge priority is the daily offer's promo badge, then getGwpPromotionBadge, then
        // getNormalPromotionBadge; the first non-null one wins.
        DailyOffer dailyOffer = this.getProduct().getDailyOffer();
        String badge = null;
        if (dailyOffer != null) {
            badge = dailyOffer.getPromoBadge();
        }

        if (badge == null) {
            badge = this.getProduct().getGwpPromotionBadge();
            if (badge == null) {
                badge = this.getProduct().getNormalPromotionBadge();
            }
        }

        // When resolveImageUrl yields null the badge image is hidden; otherwise Glide loads it
        // with a cross-fade.
        String badgeUrl = AppHelper.resolveImageUrl(this, badge);
        if (badgeUrl == null) {
            ((ImageView)this.findViewById(R.id.promoBadgeImage)).setVisibility(View.GONE);
        } else {
            ((ImageView)this.findViewById(R.id.promoBadgeImage)).setVisibility(View.VISIBLE);
            Glide.with(this).load(badgeUrl).transition(DrawableTransitionOptions.withCrossFade()).into((ImageView)this.findViewById(R.id.promoBadgeImage));
        }

        // A non-purchasable product gets a half-transparent, disabled cart card with no click
        // listener.
        Boolean purchasable = this.getProduct().isPurchasable();
        if (!purchasable) {
            ((CardView)this.findViewById(R.id.addToCartCard)).setAlpha(0.5F);
            ((CardView)this.findViewById(R.id.addToCartCard)).setEnabled(false);
        } else {
            ((CardView)this.findViewById(R.id.addToCartCard)).setOnClickListener(view -> onAddToCartClick(this, view));
        }

        ((RelativeLayout)this.findViewById(R.id.rootLayout)).setOnClickListener(view -> onBackgroundClick(this, view));
    }

    /**
     * Null is rejected by checkNotNullParameter, so product can only be unset if this is never
     * called.
     */
    public final void setProduct(Product product) {
        Intrinsics.checkNotNullParameter(product, "<set-?>");
        this.product = product;
    }

    public final void setProductService(CartPresenter productService) {
        Intrinsics.checkNotNullParameter(productService, "<set-?>");
        this.productService = productService;
    }

    /**
     * Holds the launch-intent builder and the card binding that onCreate uses.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        // Bits 8, 16 and 32 of the mask leave the matching listener unset
        public static void bindProduct$default(ProductDetailPreviewActivity.Companion companion, Context context, ViewGroup view, Product product, Function2 imageClickListener, Function2 imageLongClickListener, Function4 detailClickListener, int mask, Object marker) {
            // Each set bit replaces the passed argument with null. Mask 56 clears all three
            // listeners, while 8 alone clears only the click listener.
            if ((mask & 8) != 0) {
                imageClickListener = null;
            }

            if ((mask & 16) != 0) {
                imageLongClickListener = null;
            }

            if ((mask & 32) != 0) {
                detailClickListener = null;
            }

            companion.bindProduct(context, view, product, imageClickListener, imageLongClickListener, detailClickListener);
        }

        /**
         * With the ShowPDP setting on, a click goes to imageClickListener with the image and
         * product. With it off, detailClickListener gets the image, the product name, the detail
         * URL resolved by resolveWebUrl and parsed to a Uri, and TRUE. A null listener makes the
         * click do nothing.
         */
        private static final void onImageClick(Function2 imageClickListener, ImageView image, Product product, Function4 detailClickListener, View clicked) {
            if (AppHelper.getBooleanSetting(clicked.getContext(), ConfigKey.ShowPDP)) {
                if (imageClickListener != null) {
                    imageClickListener.invoke(image, product);
                }
            } else if (detailClickListener != null) {
                detailClickListener.invoke(image, product.getName(), Uri.parse(AppHelper.resolveWebUrl(clicked.getContext(), product.getDetailURLString())), Boolean.TRUE);
            }

        }

        /**
         * Always returns true, so the long press is consumed even when no listener was given.
         */
        private static final boolean onImageLongClick(Function2 imageLongClickListener, ImageView image, Product product, View clicked) {
            if (imageLongClickListener != null) {
                imageLongClickListener.invoke(image, product);
            }

            return true;
        }

        public final void bindProduct(Context context, ViewGroup view, Product product, Function2<? super View, ? super Product, Unit> imageClickListener, Function2<? super View, ? super Product, Unit> imageLongClickListener, Function4<? super View, ? super String, ? super Uri, ? super Boolean, Unit> detailClickListener) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(view, "view");
            Intrinsics.checkNotNullParameter(product, "product");
            // All views are looked up inside the given view, which must contain shortNameText,
            // brandText, productImage and nameText.
            TextView shortNameText = (TextView)view.findViewById(R.id.shortNameText);
            TextView brandText = (TextView)view.findViewById(R.id.brandText);
            // Short name and brand are hidden when empty, and otherwise shown with HTML stripped.
            if (TextUtils.isEmpty((CharSequence)product.getShortName())) {
                shortNameText.setVisibility(View.GONE);
            } else {
                shortNameText.setText((CharSequence)AppHelper.stripHtml(product.getShortName()));
                shortNameText.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty((CharSequence)product.getBrand())) {
                brandText.setVisibility(View.GONE);
            } else {
                brandText.setText((CharSequence)AppHelper.stripHtml(product.getBrand()));
                brandText.setVisibility(View.VISIBLE);
            }

            ImageView productImage = (ImageView)view.findViewById(R.id.productImage);
            // The image URL comes from prodImageUrl, falling back to the URL of the first entry in
            // images. Glide shows the launcher icon as a placeholder while loading.
            String prodImageUrl = product.getProdImageUrl();
            if (prodImageUrl == null) {
                List<Image> images = product.getImages();
                if (images != null) {
                    Image image = CollectionsKt.firstOrNull(images);
                    if (image != null) {
                        prodImageUrl = image.getUrl();
                    }
                }
            }

            String imageUrl = AppHelper.resolveImageUrl(view.getContext(), prodImageUrl);
            Glide.with(view.getContext()).load(imageUrl).apply(new RequestOptions().placeholder(R.mipmap.ic_launcher)).into(productImage);
            // Both listeners are attached to the whole card view, not just the image; the image is
            // passed to them as the view argument.
            view.setOnClickListener(clicked -> onImageClick(imageClickListener, productImage, product, detailClickListener, clicked));
            view.setOnLongClickListener(clicked -> onImageLongClick(imageLongClickListener, productImage, product, clicked));
            if (TextUtils.isEmpty((CharSequence)product.getName())) {
                ((TextView)view.findViewById(R.id.nameText)).setVisibility(View.GONE);
            } else {
                ((TextView)view.findViewById(R.id.nameText)).setVisibility(View.VISIBLE);
                ((TextView)view.findViewById(R.id.nameText)).setText((CharSequence)AppHelper.stripHtml(product.getName()));
            }

            // With HomepageProductsType2 on, the labels swap: shortNameText shows the brand
            // (stripped, then decoded through Html.fromHtml) and brandText shows the name in bold
            // (style 1). The visibility chosen above is kept, so an empty short name keeps that
            // label hidden.
            if (AppHelper.getBooleanSetting(context, ConfigKey.HomepageProductsType2)) {
                shortNameText.setText((CharSequence)Html.fromHtml(AppHelper.stripHtml(product.getBrand())).toString());
                brandText.setText((CharSequence)AppHelper.stripHtml(product.getName()));
                brandText.setTypeface(brandText.getTypeface(), 1);
            }

        }

        /**
         * Stores the product as a Serializable extra under product_key, the key onCreate reads
         * back.
         */
        public final Intent createIntent(Context context, Product product) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(product, "product");
            Intent intent = new Intent(context, ProductDetailPreviewActivity.class);
            intent.putExtra("product_key", (Serializable)product);
            return intent;
        }
    }
}
