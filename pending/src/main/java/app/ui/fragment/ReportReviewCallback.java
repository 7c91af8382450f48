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
 * Result of reporting a review: always hides the progress bar, and flips the report state in the
 * adapter only on a successful HTTP status.
 */
public final class ReportReviewCallback implements f_2<h0> {
    final View $view;
    final ShowAllReviewsFragment $fragment;
    final AvisVerifiesReviewsResponse.Review $review;

    ReportReviewCallback(final View $view, final ShowAllReviewsFragment $fragment, final AvisVerifiesReviewsResponse.Review $review) {
        this.$view = $view;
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
        // Log.e cannot take a null message, so the text "null" is logged instead.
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
        if (apiResponse.e()) {
            this.$fragment.getAdapter().toggleReport(this.$review);
        }
    }
}
