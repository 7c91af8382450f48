/*
 * Binds a product tile (image, brand, short name and name) and turns a rating into five star
 * images. The static RatingBinder does the star work: bindStars takes a bare rating, and
 * bindReviews takes a product. In bindReviews the product's own average wins over one computed
 * from its reviews, and nothing is shown without a positive review count. A tap goes to an
 * optional OnProductClickListener with the adapter position, read at tap time.
 */
package app.home.holders;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fendenia.marionnaudfrance.application.AppHelper;
import com.fendenia.marionnaudfrance.R;
import com.gartetra.consumeraswatson.model.Product;
import com.gartetra.consumeraswatson.model.Review;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

public final class ProductViewHolder extends RecyclerView.ViewHolder {
    /**
     * A shared helper with no state; bindRating delegates to it, so callers need no instance.
     */
    public static final RatingBinder ratingBinder = new RatingBinder(null);
    /**
     * Optional; while it is null, a tap does nothing.
     */
    private OnProductClickListener listener;

    public interface OnProductClickListener {
        void onClick(View view, int position);
    }

    public static final class RatingBinder {
        private RatingBinder() {
        }

        /**
         * Expects a container holding five ImageViews tagged "0" to "4"; a missing tag makes
         * findViewWithTag return null, and setImageResource then throws.
         */
        public final void bindStars(View ratingContainer, Double rating) {
            // INVISIBLE: the container keeps its space when there is no rating.
            ratingContainer.setVisibility(View.INVISIBLE);
            if (rating == null) {
                return;
            }
            double value = rating;
            ratingContainer.setVisibility(View.VISIBLE);
            // roundToInt rounds to the nearest whole number: 3.6 gives 4 and 3.2 gives 3.
            int fullStars = MathKt.roundToInt(value);
            // A half star shows only when the value is more than a quarter from the rounded
            // number: 3.25 gives 3 full stars and 3.75 gives 4 full stars, both with no half.
            boolean showHalfStar = Math.abs(value - ((double) fullStars)) > 0.25d;
            // The full count drops only when rounding went up. So 3.6 gives 3 full, 1 half and 1
            // empty star, and 3.3 keeps 3 full and adds the half after them.
            if (showHalfStar && fullStars > value) {
                fullStars--;
            }
            int i = 0;
            // count is the last index: i runs from 0 to 4 and the loop stops once next passes 4,
            // so exactly five images are set.
            int count = 4;
            // Five stars tagged "0" to "4": full ones first, then at most one half, then empty ones.
            while (true) {
                int next = i + 1;
                ImageView imageView;
                int resource;
                if (fullStars >= next) {
                    imageView = (ImageView) ratingContainer.findViewWithTag(String.valueOf(i));
                    resource = com.fendenia.marionnaudfrance.R.drawable.icon_review_star_full;
                } else if (showHalfStar) {
                    imageView = (ImageView) ratingContainer.findViewWithTag(String.valueOf(i));
                    resource = com.fendenia.marionnaudfrance.R.drawable.icon_review_star_half;
                    // Clearing the flag limits the half star to one slot, so later slots become
                    // empty stars.
                    showHalfStar = false;
                } else {
                    imageView = (ImageView) ratingContainer.findViewWithTag(String.valueOf(i));
                    resource = com.fendenia.marionnaudfrance.R.drawable.icon_review_star_empty;
                }
                imageView.setImageResource(resource);
                if (next > count) {
                    break;
                }
                i = next;
            }
        }

        /**
         * Unlike bindStars, this never hides the container. When there is no rating or no reviews
         * it returns early and leaves the visibility as the layout or an earlier bind set it.
         */
        public final void bindReviews(View itemView, Product product) {
            ViewGroup ratingContainer = (ViewGroup) itemView.findViewById(com.fendenia.marionnaudfrance.R.id.ratingContainer);
            TextView ratingNumber = (TextView) itemView.findViewById(com.fendenia.marionnaudfrance.R.id.ratingNumber);
            TextView ratingMessage = (TextView) itemView.findViewById(com.fendenia.marionnaudfrance.R.id.ratingMessage);
            Number averageRating2 = null;
            List<Review> reviews;
            Number averageRating;
            if (product != null && (reviews = product.getReviews()) != null) {
                double sum = 0;
                Iterator<Review> it = reviews.iterator();
                while (it.hasNext()) {
                    sum += it.next().getRating();
                }
                // The fallback is the plain mean of the review ratings: ratings 4, 5 and 3 give
                // 4.0.
                averageRating = sum / reviews.size();
            } else {
                averageRating = null;
            }
            if (product != null) {
                averageRating2 = product.getAverageRating();
            }
            // The product's own average rating takes precedence over the computed one.
            if (averageRating2 != null) {
                averageRating = averageRating2;
            }
            if (averageRating == null) {
                return;
            }
            double averageRating3 = averageRating.doubleValue();
            Integer numberOfReviews = product == null ? null : product.getNumberOfReviews();
            // A null or zero review count shows nothing, even when the product has an average
            // rating.
            if ((numberOfReviews == null ? 0 : numberOfReviews.intValue()) <= 0) {
                return;
            }
            ratingContainer.setVisibility(View.VISIBLE);
            // Same rounding and half-star rule as bindStars, applied to the tagged stars in this
            // container.
            int fullStars = MathKt.roundToInt(averageRating3);
            boolean showHalfStar = Math.abs(averageRating3 - fullStars) > 0.25d;
            if (showHalfStar && fullStars > averageRating3) {
                fullStars--;
            }
            int i = 0;
            int count = 4;
            while (true) {
                int next = i + 1;
                ImageView imageView;
                int resource;
                if (fullStars >= next) {
                    imageView = (ImageView) ratingContainer.findViewWithTag(String.valueOf(i));
                    resource = com.fendenia.marionnaudfrance.R.drawable.icon_review_star_full;
                } else if (showHalfStar) {
                    imageView = (ImageView) ratingContainer.findViewWithTag(String.valueOf(i));
                    resource = com.fendenia.marionnaudfrance.R.drawable.icon_review_star_half;
                    showHalfStar = false;
                } else {
                    imageView = (ImageView) ratingContainer.findViewWithTag(String.valueOf(i));
                    resource = com.fendenia.marionnaudfrance.R.drawable.icon_review_star_empty;
                }
                imageView.setImageResource(resource);
                if (next > count) {
                    break;
                }
                i = next;
            }
            TextView textView = ratingNumber;
            Integer valueOf = product == null ? null : product.getNumberOfReviews();
            // The count is shown as a bare number; after the check above it is always at least 1
            // here.
            textView.setText(String.valueOf(valueOf == null ? 0 : valueOf.intValue()));
            Integer valueOf2 = product == null ? null : product.getNumberOfReviews();
            int resource;
            // A count above 1 uses R.string.reviews, and a count of exactly 1 uses
            // R.string.review.
            if ((valueOf2 == null ? 0 : valueOf2.intValue()) > 1) {
                TextView textView2 = ratingMessage;
                Context context = itemView.getContext();
                resource = com.fendenia.marionnaudfrance.R.string.reviews;
                textView2.setText(context.getString(resource));
                return;
            }
            TextView textView3 = ratingMessage;
            Context context2 = itemView.getContext();
            resource = com.fendenia.marionnaudfrance.R.string.review;
            textView3.setText(context2.getString(resource));
        }

        public RatingBinder(DefaultConstructorMarker marker) {
            this();
        }
    }

    public ProductViewHolder(View itemView) {
        super(itemView);
    }

    private static final void onItemClick(ProductViewHolder holder, View view) {
        OnProductClickListener onProductClickListener = holder.getListener();
        if (onProductClickListener != null) {
            // The position is read when the tap happens, so it reflects moves made since bind; it
            // is RecyclerView.NO_POSITION if the row is no longer in the adapter.
            onProductClickListener.onClick(holder.itemView, holder.getAdapterPosition());
        }
    }

    public static final void bindRating(View ratingContainer, Double rating) {
        ratingBinder.bindStars(ratingContainer, rating);
    }

    public final void bind(Product product) {
        ImageView imageView = (ImageView) this.itemView.findViewById(R.id.icon);
        TextView textView = (TextView) this.itemView.findViewById(R.id.title);
        TextView textView2 = (TextView) this.itemView.findViewById(com.fendenia.marionnaudfrance.R.id.subtitle);
        TextView textView3 = (TextView) this.itemView.findViewById(com.fendenia.marionnaudfrance.R.id.brand);
        Glide.with(this.itemView.getContext())
                .load(AppHelper.resolveImageUrl(this.itemView.getContext(), product.getDefaultImage()))
                .apply(new RequestOptions())
                .into(imageView);
        // Uppercasing with Locale.ROOT makes the brand text independent of the device language;
        // getBrand must not return null.
        String brand = product.getBrand().toUpperCase(Locale.ROOT);
        // The brand and the short name each get " <br/>" appended before AppHelper.stripHtml and
        // Html.fromHtml; the full name gets no suffix.
        textView.setText(Html.fromHtml(AppHelper.stripHtml(Intrinsics.stringPlus(brand, " <br/>"))));
        textView2.setText(Html.fromHtml(AppHelper.stripHtml(Intrinsics.stringPlus(product.getShortName(), " <br/>"))));
        textView3.setText(Html.fromHtml(AppHelper.stripHtml(product.getName())));
        // The listener is not captured here but fetched on each tap, so setListener can be called
        // before or after bind.
        this.itemView.setOnClickListener(view -> onItemClick(this, view));
    }

    public final OnProductClickListener getListener() {
        return this.listener;
    }

    public final void setListener(OnProductClickListener onProductClickListener) {
        this.listener = onProductClickListener;
    }
}
