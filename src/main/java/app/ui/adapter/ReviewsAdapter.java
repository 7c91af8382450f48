/*
 * Binds a list of reviews to rows that show each review's headline, comment and star rating.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendenia.marionnaudfrance.R;
import com.gartetra.consumeraswatson.model.Review;

import java.util.List;

public class ReviewsAdapter extends RecyclerView.Adapter<ReviewsAdapter.ReviewViewHolder> {
    private List<Review> reviews;

    public class ReviewViewHolder extends RecyclerView.ViewHolder {
        private TextView headlineView;
        private TextView commentView;
        private RatingBar ratingView;

        ReviewViewHolder(View itemView) {
            super(itemView);
            headlineView = itemView.findViewById(R.id.txtReviewTitle);
            ratingView = itemView.findViewById(R.id.ratingReview);
            commentView = itemView.findViewById(R.id.txtReviewMessage);
        }
    }

    @Override
    public void onBindViewHolder(ReviewViewHolder holder, int position) {
        // Assumes setReviews has supplied a list, since getItemCount reports no rows while it is
        // null.
        Review review = reviews.get(position);
        holder.headlineView.setText(review.getHeadline());
        holder.commentView.setText(review.getComment());
        // The int cast drops any fractional part of the rating before it reaches the bar.
        holder.ratingView.setRating((int)review.getRating());
    }

    @Override
    public ReviewViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.activity_reviews_item, viewGroup, false);

        return new ReviewViewHolder(itemView);
    }

    /**
     * Keeps the caller's list itself, not a copy, and does not refresh the view, so the caller
     * must notify the adapter of the change.
     */
    public void setReviews(List<Review> reviews) {
        this.reviews = reviews;
    }

    @Override
    public int getItemCount() {
        return (reviews != null) ? reviews.size() : 0;
    }
}
