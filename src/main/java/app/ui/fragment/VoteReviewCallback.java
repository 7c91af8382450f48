/*
 * Handles the result of an upvote or downvote on one review and hides the progress bar that
 * ReviewActionListener.onVote showed before sending. A success status toggles the matching vote
 * state in the fragment's adapter; the upvote flag set at construction chooses which one. Other
 * statuses and failures leave the adapter as it was, and failures are logged.
 */
package app.ui.fragment;

import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.gartetra.consumeraswatson.model.AvisVerifiesReviewsResponse;

import com.fendenia.marionnaudfrance.R;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class VoteReviewCallback implements Callback<ResponseBody> {
    final View $view;
    /**
     * True for an upvote and false for a downvote; it picks which adapter toggle runs.
     */
    final boolean $upvote;
    final ShowAllReviewsFragment $fragment;
    final AvisVerifiesReviewsResponse.Review $review;

    VoteReviewCallback(final View $view, final boolean $upvote, final ShowAllReviewsFragment $fragment, final AvisVerifiesReviewsResponse.Review $review) {
        this.$view = $view;
        this.$upvote = $upvote;
        this.$fragment = $fragment;
        this.$review = $review;
    }

    @Override
    public void onFailure(final Call<ResponseBody> apiCall, final Throwable t) {
        Intrinsics.checkNotNullParameter(apiCall, "call");
        Intrinsics.checkNotNullParameter(t, "t");
        // Hiding the bar also lets the fragment's paging resume, since loadReviews starts a
        // request only while the bar is GONE.
        final ProgressBar progressBar = (ProgressBar) this.$view.findViewById(R.id.progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        String message;
        // A throwable without a message is logged as the text "null".
        if ((message = t.getMessage()) == null) {
            message = "null";
        }
        Log.e("ERROR", message);
    }

    @Override
    public void onResponse(final Call<ResponseBody> apiCall, final Response<ResponseBody> apiResponse) {
        Intrinsics.checkNotNullParameter(apiCall, "call");
        Intrinsics.checkNotNullParameter(apiResponse, "response");
        final ProgressBar progressBar = (ProgressBar) this.$view.findViewById(R.id.progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (apiResponse.isSuccessful()) {
            if (this.$upvote) {
                this.$fragment.getAdapter().toggleUpvote(this.$review);
            }
            else {
                this.$fragment.getAdapter().toggleDownvote(this.$review);
            }
        }
    }
}
