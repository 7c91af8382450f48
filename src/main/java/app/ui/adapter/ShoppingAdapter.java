/*
 * Lists the subcategories of one ProductCategory, alternating right and left layouts, or a single
 * list layout in CATEGORY mode. Each bind sets the text, loads the image with Glide, then measures
 * the bitmap's brightness on a new thread and posts text colour changes and a fade-in back to the
 * main thread through a main-looper Handler. Clicks go to ItemClickListener with a flag for
 * left-hand rows. setCategory and setViewMode do not notify the adapter, so callers must set them
 * before binding or refresh afterwards.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.AppHelper;
import com.gartetra.consumeraswatson.model.ProductCategory;

import app.util.AnimationHelper;
import app.util.AppUtils;
import app.home.holders.ListItemViewHolder;

public class ShoppingAdapter extends RecyclerView.Adapter {
    /**
     * Its subcategory list supplies the rows; a null category or list gives zero rows.
     */
    private ProductCategory category;
    private ItemClickListener itemClickListener;
    /**
     * Bound to the main looper so brightness results from worker threads update views on the UI
     * thread.
     */
    private Handler handler;
    private ViewMode viewMode = ViewMode.LIST;
    /**
     * Gates both the image fade-in and the LIST-mode slide-in.
     */
    private boolean showAnimation = true;

    public ShoppingAdapter() {
        handler = new Handler(Looper.getMainLooper());
    }

    public void setShowAnimation(boolean showAnimation) {
        this.showAnimation = showAnimation;
    }

    public void setCategory(ProductCategory category) {
        this.category = category;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public enum ViewMode {
        LIST,
        CATEGORY,
        GRID
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId;
        // View type 0 gives the right layout, 2 the list layout, and anything else the left one;
        // in LIST mode position 3 gives 3 % 2 = 1, so the left layout.
        if (viewType == 0) {
            layoutId = R.layout.fragment_shopping_item_right;
        } else if (viewType == 2) {
            layoutId = R.layout.fragment_shopping_item_list;
        } else {
            layoutId = R.layout.fragment_shopping_item_left;
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // In GRID mode every row binds the parent category itself rather than one of its
        // subcategories.
        final ProductCategory cat = viewMode == ViewMode.LIST || viewMode == ViewMode.CATEGORY ? getCategoryAt(position) : category;
        ListItemViewHolder item = (ListItemViewHolder) holder;
        final ImageView imageView = item.getImageView();
        // Rows without an image get textShopping straight away; rows with an image start with
        // colorAccent until the image's brightness is known.
        applyTextColors(holder.itemView.getContext(), item, imageView == null);

        if (item.getSubtitle() != null) {
            item.getSubtitle().setText(cat.getSubtitle());
        }
        if (item.getTitle() != null) {
            String title = cat.getName();
            if (item.getItemViewType() == 2) {
                title = cat.getName();
            }
            item.getTitle().setText(title.toUpperCase());
        }
        if (imageView != null) {

            String imageUrl = AppHelper.resolveImageUrl(imageView.getContext(), cat.getImageURL());
            // The placeholder is the left image only for view type 1; types 0 and 2 both use the
            // right one.
            Glide.with(holder.itemView.getContext())
               .asBitmap()
               .load(imageUrl)
               .apply(new RequestOptions()
                       .diskCacheStrategy(DiskCacheStrategy.ALL)
                       .placeholder(item.getItemViewType() == 1 ? R.drawable.placeholder_left : R.drawable.placeholder_right))
               .into(new BitmapImageViewTarget(imageView) {
                   @Override
                   public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                       // The check runs on a new thread and calls back on that thread, so both
                       // follow-ups are posted to the main-thread handler.
                       checkBrightness(
                               holder.itemView.getContext(),
                               item,
                               resource,
                               isLight -> {
                                   // Dark images select textShopping, light ones colorAccent.
                                   handler.post(() -> applyTextColors(holder.itemView.getContext(), item, !isLight));

                                   if (showAnimation) {
                                       handler.post(() -> AnimationHelper.fadeIn(imageView));
                                   }
                               }
                       );

                       // The bitmap is set right away, while the brightness thread may still be
                       // running, so the colours can change just after the image appears.
                       super.onResourceReady(resource, transition);
                   }
               });

        }

        // Set again on every bind so the click reports the category bound this time, not one from
        // an earlier use of the holder.
        holder.itemView.setOnClickListener(view -> notifyItemClick(cat, holder, item, view));

        // Unlike AnimatedAdapter, this plays on every bind: even positions slide in from the right
        // and odd ones from the left.
        if (viewMode == ViewMode.LIST && showAnimation) {
            int animationResId = position % 2 == 0 ? R.anim.views_transition_in_right : R.anim.views_transition_in_left;
            item.itemView.startAnimation(
                    AnimationUtils.loadAnimation(item.itemView.getContext(), animationResId));
        }
    }


    /**
     * isDark picks textShopping, otherwise colorAccent; each view is optional because the three
     * layouts do not all contain a title, subtitle and divider.
     */
    private void applyTextColors(Context context, ListItemViewHolder item, boolean isDark) {
        int textColor = ContextCompat.getColor(
                context,
                isDark ? R.color.textShopping : R.color.colorAccent
        );

        if (item.getTitle() != null)
            item.getTitle().setTextColor(textColor);

        if (item.getSubtitle() != null)
            item.getSubtitle().setTextColor(textColor);

        if (item.getDivider() != null)
            item.getDivider().setBackgroundColor(textColor);
    }

    private void checkBrightness(Context context,
                                 ListItemViewHolder item,
                                 Bitmap drawable,
                                 BrightnessCallback callback) {
        // Each call starts its own thread; isLight is the negation of AppUtils.isDarkBitmap at the
        // given threshold.
        Runnable runnable = () -> {
            int threshold = 190;
            boolean isLight = !AppUtils.isDarkBitmap(drawable, threshold);
            callback.onBrightnessChecked(isLight);
        };

        (new Thread(runnable)).start();
    }

    @Override
    public int getItemCount() {
        return category != null && category.getCategories() != null ? category.getCategories().size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // CATEGORY mode gives every row type 2; other modes alternate 0 and 1 by position.
        if (viewMode == ViewMode.CATEGORY) {
            return 2;
        } else {
            return position % 2;
        }
    }

    private ProductCategory getCategoryAt(int position) {
        // Assumes a non-null category and list; getItemCount returns 0 otherwise, so no row is
        // bound in that case.
        return category.getCategories().get(position);
    }

    private void notifyItemClick(
            ProductCategory category,
            RecyclerView.ViewHolder holder,
            ListItemViewHolder itemHolder,
            View itemView
    ) {

        // With no listener set, clicks are ignored; isLeft is true only for rows of view type 1,
        // which use the left layout.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(
                    itemView,
                    category,
                    ((ListItemViewHolder) holder).getImageView(),
                    itemHolder.getItemViewType() == 1
            );
        }
    }

    /**
     * Does not notify the adapter; changing the mode after rows are shown needs a refresh by the
     * caller to change layouts and types.
     */
    public void setViewMode(ViewMode viewMode) {
        this.viewMode = viewMode;
    }

    interface BrightnessCallback {
        void onBrightnessChecked(boolean isLight);
    }

    public interface ItemClickListener {
        void onItemClick(View view, ProductCategory category, ImageView imageView, boolean isLeft);
    }
}
