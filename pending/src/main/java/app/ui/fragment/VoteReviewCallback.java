package app.ui.fragment;

import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.gartetra.consumeraswatson.model.AvisVerifiesReviewsResponse;

import app.ResIds;

import k.b0.d.j_2;

import n.h0;

import q.d;
import q.f_2;
import q.t;

/**
 * Result of a vote: always hides the progress bar; on a successful status flips the upvote or
 * downvote state according to the direction sent.
 */
public final class VoteReviewCallback implements f_2<h0> {
    final View $view;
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
    public void onFailure(final d<h0> apiCall, final Throwable t) {
        j_2.f(apiCall, "call");
        j_2.f(t, "t");
        final ProgressBar progressBar = (ProgressBar) this.$view.findViewById(ResIds.progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(8);
        }
        String message;
        if ((message = t.getMessage()) == null) {
            message = "null";
        }
        Log.e("ERROR", message);
    }

    @Override
    public void onResponse(final d<h0> apiCall, final t<h0> apiResponse) {
        j_2.f(apiCall, "call");
        j_2.f(apiResponse, "response");
        final ProgressBar progressBar = (ProgressBar) this.$view.findViewById(ResIds.progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(8);
        }
        // A failed status leaves the adapter unchanged, so the shown vote matches what the server
        // accepted.
        if (apiResponse.e()) {
            if (this.$upvote) {
                this.$fragment.getAdapter().toggleUpvote(this.$review);
            }
            else {
                this.$fragment.getAdapter().toggleDownvote(this.$review);
            }
        }
    }
}
