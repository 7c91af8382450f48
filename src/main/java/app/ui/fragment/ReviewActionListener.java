/*
 * Turns report and vote actions from the review list into network requests, or defers them when no
 * customer is signed in. Both handlers look the customer up through the ApiController. Without a
 * customer they park the review in the fragment's pending fields and show the login dialog, and
 * the fragment's onResume later calls these same handlers again. With a customer they send the
 * request and pass its result to a ReportReviewCallback or VoteReviewCallback bound to the same
 * view, fragment and review.
 */
package app.ui.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.ui.activity.SelverelActivity;
import com.gartetra.consumeraswatson.model.AvisVerifiesReviewsResponse;

import com.fendenia.marionnaudfrance.R;
import app.network.ApiController;
import app.ui.adapter.ReviewAdapter;

import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ReviewActionListener implements ReviewAdapter.OnReviewActionListener {
    final Context $context;
    final ShowAllReviewsFragment $fragment;
    /**
     * Root view of the fragment, searched by id for the progress bar here and in the callbacks.
     */
    final View $view;

    ReviewActionListener(final Context context, final ShowAllReviewsFragment showAllReviewsFragment, final View view) {
        this.$context = context;
        this.$fragment = showAllReviewsFragment;
        this.$view = view;
    }

    @Override
    public void onReport(final AvisVerifiesReviewsResponse.Review review) {
        Intrinsics.checkNotNullParameter(review, "review");
        FendeniaApp.Companion companion = FendeniaApp.Companion;
        com.gartetra.consumeraswatson.model.Customer customer = null;
        // A null controller counts as no customer, so the action is parked and login is asked for.
        ApiController apiClient = companion.controllerFor(this.$context);
        if (apiClient != null) {
            customer = apiClient.getCustomer();
        }
        if (customer == null) {
            // Only the latest report is kept, so a second report made while logged out replaces
            // the first.
            ShowAllReviewsFragment.access$setPendingReport(this.$fragment, review);
            SelverelActivity.LoginActivityCompanion loginActivityCompanion = SelverelActivity.LoginActivityCompanion;
            final FragmentActivity requireActivity = this.$fragment.requireActivity();
            Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
            loginActivityCompanion.showLoginDialog(requireActivity);
        }
        else {
            // The controller is looked up again, and if it is null now the report is dropped
            // without leaving a pending entry.
            final ApiController apiClient2 = companion.controllerFor(this.$context);
            if (apiClient2 != null) {
                apiClient2.submitReviewVote(this.$fragment.getProduct(), review, new ReportReviewCallback(this.$view, this.$fragment, review));
            }
        }
    }

    @Override
    public void onVote(final AvisVerifiesReviewsResponse.Review review, final boolean b) {
        Intrinsics.checkNotNullParameter(review, "review");
        FendeniaApp.Companion companion = FendeniaApp.Companion;
        com.gartetra.consumeraswatson.model.Customer customer = null;
        ApiController apiClient = companion.controllerFor(this.$context);
        if (apiClient != null) {
            customer = apiClient.getCustomer();
        }
        if (customer == null) {
            // Exactly one direction is kept. An upvote (b true) sets pendingUpvote and clears
            // pendingDownvote, and a downvote does the opposite.
            ShowAllReviewsFragment.access$setPendingUpvote(this.$fragment, b ? review : null);
            ShowAllReviewsFragment.access$setPendingDownvote(this.$fragment, b ? null : review);
            SelverelActivity.LoginActivityCompanion loginActivityCompanion = SelverelActivity.LoginActivityCompanion;
            final FragmentActivity requireActivity = this.$fragment.requireActivity();
            Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
            loginActivityCompanion.showLoginDialog(requireActivity);
        }
        else {
            // While the bar is VISIBLE, loadReviews starts no page requests; VoteReviewCallback
            // hides the bar again on either outcome.
            final ProgressBar progressBar = (ProgressBar)this.$view.findViewById(R.id.progressBar);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            final ApiController apiClient2 = companion.controllerFor(this.$context);
            if (apiClient2 != null) {
                apiClient2.voteReview(this.$fragment.getProduct(), review, b, new VoteReviewCallback(this.$view, b, this.$fragment, review));
            }
        }
    }
}
