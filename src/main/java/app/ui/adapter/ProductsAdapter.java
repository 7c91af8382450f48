/*
 * Shows a product list in a RecyclerView, with up to three banners placed at fixed points between
 * the products. The setters and append methods copy the incoming products or banners into the
 * adapter's own lists, rebuild the flat mixed list through buildItems, and then refresh the whole
 * list. That mixed list drives the item count, the choice of row type by item class, and binding.
 * Product rows also run a one-second tick that refreshes their offer countdown while the row is
 * attached, and the tick is stopped when the row is recycled.
 */
package app.ui.adapter;

import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fendenia.marionnaudfrance.R;
import com.gartetra.consumeraswatson.model.FendeniaT2SBannersResponse;
import com.gartetra.consumeraswatson.model.Product;
import com.gartetra.consumeraswatson.model.ProductsPagination;

import app.home.holders.CategoryProductsViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the product when its purchase action is tapped.
     */
    public interface ProductSelectListener {
        void onProductSelect(Product product);
    }

    /**
     * Receives the product and the tapped view when the product row itself is tapped.
     */
    public interface ProductClickListener {
        void onProductClick(Product product, View view);
    }

    public interface BannerClickListener {
        void onBannerClick(FendeniaT2SBannersResponse.T2SBannerContainer.T2SBanner banner, View view);
    }

    /**
     * The ordinal values serve as RecyclerView view types, so getItemViewType and
     * onCreateViewHolder must use the same constants.
     */
    public static enum ViewType {
        PRODUCT, BANNER
    }

    private ProductSelectListener productListener;
    private ProductClickListener productClickListener;
    private BannerClickListener bannerClickListener;

    private List<Product> products;
    private List<FendeniaT2SBannersResponse.T2SBannerContainer.T2SBanner> banners;
    /**
     * Flat list of Product and T2SBanner objects, rebuilt by buildItems after every change; it
     * stays null until the first setter or append call, and getItemCount reports 0 until then.
     */
    private List<Object> items;

    /**
     * A product row that owns a Handler and repeats a task each second, so the offer countdown
     * stays current while the row is on screen.
     */
    private final class ProductViewHolder extends RecyclerView.ViewHolder {

        /**
         * Built with no arguments, so it posts to the looper of the thread that creates the
         * holder, which is the thread that calls onCreateViewHolder.
         */
        private final Handler handler = new Handler();
        /**
         * Keeps rescheduling only while a listener is set, so clearing the listener ends the loop
         * after at most one more run.
         */
        private final Runnable hideTask;
        private CategoryProductsViewHolder.OffersExpiredListener listener;

        public ProductViewHolder(View itemView) {
            super(itemView);
            // Notifies the listener and reschedules itself every second
            hideTask = () -> {
                if (itemView != null) {
                    if (listener != null) {
                        listener.onOffersExpired();
                        scheduleHide();
                    }
                }
            };
            // The tick runs only while the row is on screen, and resumes when it is shown again.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (listener != null) {
                        scheduleHide();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    cancelHide();
                }
            });
        }

        public CategoryProductsViewHolder.OffersExpiredListener getListener() {
            return listener;
        }

        public void setListener(CategoryProductsViewHolder.OffersExpiredListener listener) {
            this.listener = listener;
        }

        /**
         * Removes any pending run first, so repeated calls never stack several ticks; at most one
         * run is ever queued per holder.
         */
        public void scheduleHide() {
            cancelHide();
            handler.postDelayed(hideTask, 1000);
        }

        public void cancelHide() {
            handler.removeCallbacks(hideTask);
        }
    }

    private final class BannerViewHolder extends RecyclerView.ViewHolder {

        public BannerViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adds the page's products to the end of the current list, then rebuilds the whole item
     * layout, so banner positions are worked out again from the new total.
     */
    public void appendPagination(ProductsPagination productsPagination) {

        if (products == null) {
            products = new ArrayList<>();
        }

        products.addAll(productsPagination.getProducts());
        buildItems();
        notifyDataSetChanged();
    }

    public void appendProducts(List<? extends Product> products) {
        if (this.products == null) {
            this.products = new ArrayList<>();
        }

        if (products != null) {
            this.products.addAll(products);
        }
        buildItems();
        notifyDataSetChanged();
    }

    // Interleaves up to three banners between chunks of products
    private void buildItems() {
        items = new ArrayList<>();

        // Fewer than 8 products means the list has no banners at all.
        if ((products == null ? 0 : products.size()) < 8) {
            items.addAll(products == null ? Collections.emptyList() : products);
        }
        else {
            items.addAll(products == null ? Collections.emptyList() : products.subList(0, 7));

            if ((banners == null ? 0 : banners.size()) > 0) {
                items.add(banners.get(0));
            }

            if ((products == null ? 0 : products.size()) > 12) {
                items.addAll(products == null ? Collections.emptyList() : products.subList(7, 12));

                if ((banners == null ? 0 : banners.size()) > 1) {
                    items.add(banners.get(1));
                }

                if ((products == null ? 0 : products.size()) > 23) {
                    items.addAll(products == null ? Collections.emptyList() : products.subList(12, 23));

                    if ((banners == null ? 0 : banners.size()) > 2) {
                        items.add(banners.get(2));
                    }

                    items.addAll(products == null ? Collections.emptyList() : products.subList(23, products == null ? -1 : products.size()));
                }
                else {
                    items.addAll(products == null ? Collections.emptyList() : products.subList(12, products == null ? -1 : products.size()));
                }
            }
            else {
                items.addAll(products == null ? Collections.emptyList() : products.subList(7, products == null ? -1 : products.size()));
            }
        }
    }

    /**
     * Replaces the products with a copy of the given list, so later changes to the caller's list
     * do not reach the adapter.
     */
    public void setProducts(List<? extends Product> products) {
        this.products = new ArrayList<>();
        if (products != null) {
            this.products.addAll(products);
        }
        buildItems();
        notifyDataSetChanged();
    }

    /**
     * A null list is stored as empty. Banners take effect only when there are at least 8 products.
     */
    public void setBanners(List<FendeniaT2SBannersResponse.T2SBannerContainer.T2SBanner> banners) {

        this.banners = new ArrayList<>();
        this.banners.addAll(banners == null ? Collections.emptyList() : banners);
        buildItems();
        notifyDataSetChanged();
    }

    public void setProductListener(ProductSelectListener listener) {
        productListener = listener;
    }

    public ProductSelectListener getProductListener() {
        return productListener;
    }

    public void setProductClickListener(ProductClickListener productClickListener) {
        this.productClickListener = productClickListener;
    }

    public void setBannerClickListener(BannerClickListener listener) {
        bannerClickListener = listener;
    }

    public BannerClickListener getBannerClickListener() {
        return bannerClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any non-PRODUCT type inflates the banner layout, which matches getItemViewType mapping
        // every non-Product item to BANNER.
        if (viewType == ViewType.BANNER.ordinal()) {
            View securityView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_t2sbanner_list, parent, false);
            return new BannerViewHolder(securityView);
        }

        View securityView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_list, parent, false);
        return new ProductViewHolder(securityView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items == null ? null : items.get(position);

        if (holder instanceof ProductViewHolder && (item instanceof Product)) {

            // Taps go straight to the listeners given to setProductClickListener and
            // setProductListener, so both must be set before rows can be tapped.
            HomeListAdapter.bindProduct(holder.itemView, (Product) item, new HomeListAdapter.ItemActionListener() {

                public void onProductClick(@NonNull View view, @NonNull Product product) {
                    productClickListener.onProductClick(product, view);
                }

                public void onPurchaseClick(@NonNull Product product) {
                    getProductListener().onProductSelect(product);
                }

                public void onStoreAction() {

                }

                public void onLinkClick(@NonNull View view, @NonNull String title, @NonNull Uri uri) {

                }
            });

            ((ProductViewHolder)holder).setListener(() -> {

                // Each tick re-renders the countdown of the product this row was bound to, until
                // onViewRecycled clears the listener.
                Object item1 = item;
                RecyclerView.ViewHolder vhProduct = holder;
                HomeListAdapter.bindProductCountdown(vhProduct.itemView, (Product) item1);
            });

            ((ProductViewHolder)holder).scheduleHide();

            Product product = (Product) item;
            View goToPurchase = holder.itemView.findViewById(R.id.goToPurchase);
            // Reset to visible first because holders are reused. Any of the five checks below can
            // then hide the button, and INVISIBLE keeps its space in the layout.
            goToPurchase.setVisibility(View.VISIBLE);
            if (product.getEGiftCard() != null) {
                goToPurchase.setVisibility(View.INVISIBLE);
            }

            if (product.getCustomProductConfiguration() != null) {
                goToPurchase.setVisibility(View.INVISIBLE);
            }

            if (Boolean.TRUE.equals(product.getIsEgiftCard())) {
                goToPurchase.setVisibility(View.INVISIBLE);
            }

            if (Boolean.TRUE.equals(product.getIsCustomProduct())) {
                goToPurchase.setVisibility(View.INVISIBLE);
            }

            if (product.getStock() != null && product.getStock().getStoreOnly()) {
                goToPurchase.setVisibility(View.INVISIBLE);
            }
        }

        if (holder instanceof BannerViewHolder && (item instanceof FendeniaT2SBannersResponse.T2SBannerContainer.T2SBanner)) {
            ((ImageView)holder.itemView.findViewById(R.id.imgBanner)).setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimary));
            ((ImageView)holder.itemView.findViewById(R.id.imgBanner)).getLayoutParams().width = -1;
            ((ImageView)holder.itemView.findViewById(R.id.imgBanner)).getLayoutParams().height = -1;
            String imgURL = ((FendeniaT2SBannersResponse.T2SBannerContainer.T2SBanner) item).getImageUrl();
            // Glide crops the image to fill the view, and the primary-colour background shows
            // until the image loads.
            Glide.with(holder.itemView.getContext()).load(imgURL).centerCrop().into((ImageView) holder.itemView.findViewById(R.id.imgBanner));
            Object item1 = item;
            holder.itemView.setOnClickListener(view -> {
                BannerClickListener listener = getBannerClickListener();
                if (listener != null) {
                    listener.onBannerClick((FendeniaT2SBannersResponse.T2SBannerContainer.T2SBanner) item1, view);
                }
            });
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof ProductViewHolder) {
            ((ProductViewHolder) holder).setListener(null);
            ((ProductViewHolder) holder).cancelHide();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a Product, such as a banner, is reported as BANNER.
        Object item = items == null ? null : items.get(position);

        if (item instanceof Product) {
            return ViewType.PRODUCT.ordinal();
        }

        return ViewType.BANNER.ordinal();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
