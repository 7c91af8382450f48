/*
 * Handles the result of reporting one review. Either outcome hides the progress bar inside the
 * view given at construction. Only a response with a success status flips that review's report
 * state in the fragment's adapter, and a failure is logged.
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

/**
 * Built for each request by ReviewActionListener.onReport, so each instance is bound to one review
 * and one fragment.
 */
public final class ReportReviewCallback implements Callback<ResponseBody> {
    final View $view;
    final ShowAllReviewsFragment $fragment;
    final AvisVerifiesReviewsResponse.Review $review;

    ReportReviewCallback(final View $view, final ShowAllReviewsFragment $fragment, final AvisVerifiesReviewsResponse.Review $review) {
        this.$view = $view;
        this.$fragment = $fragment;
        this.$review = $review;
    }

    @Override
    public void onFailure(final Call<ResponseBody> apiCall, final Throwable t) {
        Intrinsics.checkNotNullParameter(apiCall, "call");
        Intrinsics.checkNotNullParameter(t, "t");
        final ProgressBar progressBar = (ProgressBar) this.$view.findViewById(R.id.progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        String message;
        // A throwable may carry no message, and then the text "null" is logged in its place.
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
        // A non-success status such as 404 hides the bar but leaves the adapter as it was.
        if (apiResponse.isSuccessful()) {
            this.$fragment.getAdapter().toggleReport(this.$review);
        }
    }
}
