/*
 * Drives a RecyclerView list of customer reviews: the adapter holds the review list plus records
 * of which reviews are collapsed, upvoted, downvoted or reported locally. Each bind hands those
 * shared lists to a ReviewViewHolder, which fills one row with author, stars, purchase and
 * publishing dates, skin details, pros and cons, quality scores, vote counts and icons. The
 * holder's buttons only call OnReviewActionListener when no vote or report is already recorded,
 * and the adapter's toggle methods record the new state and trigger a rebind. Expand and collapse
 * state is keyed by review code and kept in step between the adapter's list and a per-holder copy.
 * Dates are parsed and reformatted through two SimpleDateFormat instances shared by all rows
 * through Companion.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.home.holders.ProductViewHolder;

import com.fendenia.marionnaudfrance.R;
import com.gartetra.consumeraswatson.model.AvisVerifiesReviewsResponse;
import com.gartetra.consumeraswatson.model.AvisVerifiesReviewsResponse.Review;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kotlin.text.StringsKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ReviewViewHolder> {
  /**
   * Used to inflate each row layout in onCreateViewHolder.
   */
  private final Context context;
  /**
   * Rows in display order; getItemCount and onBindViewHolder both read this list, so the position
   * given by RecyclerView indexes straight into it.
   */
  private List<Review> reviews = new ArrayList<>();
  /**
   * Codes of reviews whose details section is hidden; a code that is absent means the row is shown
   * expanded, so new reviews start expanded.
   */
  private final List<String> collapsedCodes = new ArrayList<>();
  /**
   * Reviews voted or reported during this session, matched by getCode() rather than by object
   * identity, so a fresh Review instance with the same code still counts as voted; these lists
   * survive clearReviews.
   */
  private final List<Review> upvotedReviews = new ArrayList<>();
  private final List<Review> downvotedReviews = new ArrayList<>();
  private final List<Review> reportedReviews = new ArrayList<>();

  public ReviewAdapter(Context context) {
    this.context = context;
  }

  @Override
  public ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Inflated with a null parent, so layout attributes on the row's root are not resolved against
    // the RecyclerView.
    View item = View.inflate(context, R.layout.item_list_review, null);
    return new ReviewViewHolder(item);
  }

  @Override
  public void onBindViewHolder(ReviewViewHolder viewHolder, int position) {
    // Each bind passes the adapter's own state lists, so a rebind after a toggle picks up the new
    // vote or report state.
    Review review = reviews.get(position);
    viewHolder.bind(
        review, collapsedCodes, upvotedReviews, downvotedReviews, reportedReviews, onReviewClick,
        listener,

        new Function1<Review, Unit>() {
          @Override
          public Unit invoke(Review it) {
            // Mirrors the holder-side toggle in onExpandClick: the code is removed if present and
            // added if absent, keeping the adapter's list equal to the holder's copy.
            if (collapsedCodes.contains(it.getCode())) {
              collapsedCodes.remove(it.getCode());
            } else {
              collapsedCodes.add(it.getCode());
            }
            return Unit.INSTANCE;
          }
        });
  }

  /**
   * Appends rather than replaces, so successive pages accumulate; a null review list adds nothing
   * but still triggers a full rebind.
   */
  public final void addReviews(AvisVerifiesReviewsResponse response) {
    reviews.addAll(
        response.getReviews() == null ? CollectionsKt.emptyList() : response.getReviews());
    notifyDataSetChanged();
  }

  @Override
  public int getItemViewType(int position) {
    // Returns the default type, so every row uses the single layout from onCreateViewHolder.
    return super.getItemViewType(position);
  }

  public final void clearReviews() {
    // Clears the rows and collapse state together so stale codes do not collapse reviews of a
    // later list; vote and report records are kept.
    reviews.clear();
    collapsedCodes.clear();
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return reviews.size();
  }

  /**
   * Receives vote and report requests from the row buttons; while null, those buttons do nothing.
   */
  private OnReviewActionListener listener;
  /**
   * Invoked on row taps through onItemClick, which skips the call when it is null.
   */
  private Function1<? super Review, Unit> onReviewClick;

  public final void setListener(OnReviewActionListener listener) {
    this.listener = listener;
  }

  /**
   * Looks up an existing entry by code; when none is found the review is added and every row
   * rebinds so the count and filled icon appear, otherwise the matching entry is removed.
   */
  public final void toggleUpvote(Review review) {
    Review savedReview = null;
    for (Review r : upvotedReviews) {
      if (Intrinsics.areEqual(r.getCode(), review.getCode())) {
        savedReview = r;
        break;
      }
    }
    if (savedReview == null) {
      upvotedReviews.add(review);
      notifyDataSetChanged();
    } else {
      upvotedReviews.remove(savedReview);
    }
  }

  /**
   * Same add-or-remove by code as toggleUpvote, applied to the downvote record.
   */
  public final void toggleDownvote(Review review) {
    Review savedReview = null;
    for (Review r : downvotedReviews) {
      if (Intrinsics.areEqual(r.getCode(), review.getCode())) {
        savedReview = r;
        break;
      }
    }
    if (savedReview == null) {
      downvotedReviews.add(review);
      notifyDataSetChanged();
    } else {
      downvotedReviews.remove(savedReview);
    }
  }

  /**
   * Same add-or-remove by code as toggleUpvote, applied to the report record that drives the
   * filled report icon.
   */
  public final void toggleReport(Review review) {
    Review savedReview = null;
    for (Review r : reportedReviews) {
      if (Intrinsics.areEqual(r.getCode(), review.getCode())) {
        savedReview = r;
        break;
      }
    }
    if (savedReview == null) {
      reportedReviews.add(review);
      notifyDataSetChanged();
    } else {
      reportedReviews.remove(savedReview);
    }
  }

  /**
   * Row view for one review; every field is looked up by id on each bind, so any state left by a
   * previous review is overwritten or reset.
   */
  public static final class ReviewViewHolder extends RecyclerView.ViewHolder {
    /**
     * Private copy of the adapter's collapsed codes taken at bind time, toggled by the expand
     * button before the adapter's list is updated through the callback.
     */
    private List<String> collapsedCodes = new ArrayList<>();

    public ReviewViewHolder(View itemView) {
      super(itemView);
    }

    /**
     * Fills every row widget from the review and the shared state lists, then installs click
     * handlers that capture this review and those lists. Optional fields are hidden when empty,
     * and null counts or scores become zero.
     */
    public final void bind(
        Review review,
        List<String> collapsed,
        List<Review> upvoted,
        List<Review> downvoted,
        List<Review> reported,
        Function1<? super Review, Unit> clickCallback,
        OnReviewActionListener listener,
        Function1<? super Review, Unit> expandedCallback) {
      try {
        // A copy, not the adapter's list, so toggling here does not alter the adapter state
        // directly; expandedCallback applies the matching change there.
        collapsedCodes = CollectionsKt.toMutableList(collapsed);

        ((TextView) itemView.findViewById(R.id.reviewAuthor)).setText(review.getAlias());

        // Star rendering is delegated to the shared binder used by product rows.
        ProductViewHolder.ratingBinder.bindStars(itemView, review.getRating());

        // A null verified flag is treated as not verified; the else branch clears the trailing
        // bullet drawable so a recycled row does not keep it.
        if (Intrinsics.areEqual(review.getVerifiedPurchase(), true)) {
          ((TextView) itemView.findViewById(R.id.verifiedPurchaseLabel))
              .setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.instock));
          ((TextView) itemView.findViewById(R.id.verifiedPurchaseLabel))
              .setText(
                  itemView
                      .getContext()
                      .getString(R.string.verified_purchase)
                      .toUpperCase(Locale.ROOT));
          ((TextView) itemView.findViewById(R.id.verifiedPurchaseLabel))
              .setCompoundDrawablesRelativeWithIntrinsicBounds(
                  null,
                  null,
                  AppCompatResources.getDrawable(itemView.getContext(), R.drawable.bullet_store),
                  null);
          ((TextView) itemView.findViewById(R.id.verifiedPurchaseLabel))
              .setCompoundDrawablePadding(
                  itemView.getResources().getDimensionPixelSize(R.dimen.padding_half));
        } else {
          ((TextView) itemView.findViewById(R.id.verifiedPurchaseLabel))
              .setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.textColor));
          ((TextView) itemView.findViewById(R.id.verifiedPurchaseLabel))
              .setText(
                  itemView
                      .getContext()
                      .getString(R.string.not_verified_purchase)
                      .toUpperCase(Locale.ROOT));
          ((TextView) itemView.findViewById(R.id.verifiedPurchaseLabel))
              .setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }

        ((TextView) itemView.findViewById(R.id.usedPeriodText))
            .setText(
                TextUtils.isEmpty(review.getTestingPeriod())
                    ? ""
                    : itemView
                        .getContext()
                        .getString(
                            R.string.review_used_message,
                            review.getTestingPeriod() == null
                                ? null
                                : review.getTestingPeriod().toLowerCase(Locale.ROOT)));

        // The timezone offset after "+" is dropped before parsing
        final String publishingDate =
            review.getDate() == null
                ? ""
                : ReviewAdapter.Companion
                            .getDateTimeFormat()
                            .parse(StringsKt.substringBefore(review.getDate(), "+", review.getDate()))
                        != null
                    ? ReviewAdapter.Companion
                        .getDateFormat()
                        .format(
                            ReviewAdapter.Companion
                                .getDateTimeFormat()
                                .parse(StringsKt.substringBefore(review.getDate(), "+", review.getDate())))
                    : "";

        // Same cut-at-plus, parse with the yyyy-MM-dd'T'HH:mm:ss pattern, and reformat to
        // dd/MM/yyyy steps as the publishing date; an input with no plus sign is parsed whole, and
        // a ParseException escapes through rethrow.
        final String purchaseDateValue =
            review.getPurchaseDate() == null
                ? null
                : ReviewAdapter.Companion
                            .getDateTimeFormat()
                            .parse(StringsKt.substringBefore(review.getPurchaseDate(), "+", review.getPurchaseDate()))
                        != null
                    ? ReviewAdapter.Companion
                        .getDateFormat()
                        .format(
                            ReviewAdapter.Companion
                                .getDateTimeFormat()
                                .parse(StringsKt.substringBefore(review.getPurchaseDate(), "+", review.getPurchaseDate())))
                    : null;
        // Null when the review has no purchase date; the leading space separates it from the comma
        // added in purchaseInfoText.
        String purchaseLabel;
        if (review.getPurchaseDate() == null) {
          purchaseLabel = null;
        } else {
          purchaseLabel =
              " "
                  + itemView
                      .getContext()
                      .getString(R.string.review_purchase_message, purchaseDateValue);
        }

        ((TextView) itemView.findViewById(R.id.publishingDateText)).setText("");

        // Exactly one of the two date lines is shown: for a verified purchase without a purchase
        // date the bullet publishing line is set and purchaseInfoText is hidden, otherwise this
        // line stays empty and purchaseInfoText is visible.
        if (Intrinsics.areEqual(review.getVerifiedPurchase(), true)
            && purchaseDateValue == null
            && review.getDate() != null) {
          ((TextView) itemView.findViewById(R.id.publishingDateText))
              .setText(
                  " • "
                      + itemView
                          .getContext()
                          .getString(R.string.review_publishing_message, publishingDate));
        }

        ((TextView) itemView.findViewById(R.id.purchaseInfoText))
            .setText(
                itemView
                        .getContext()
                        .getString(R.string.review_publishing_message, publishingDate)
                    + ", "
                    + (purchaseLabel == null
                        ? itemView
                            .getContext()
                            .getString(R.string.not_verified_purchase_message)
                            .toLowerCase(Locale.ROOT)
                        : purchaseLabel));
        ((TextView) itemView.findViewById(R.id.purchaseInfoText))
            .setVisibility(
                purchaseDateValue == null && Intrinsics.areEqual(review.getVerifiedPurchase(), true)
                    ? View.GONE
                    : View.VISIBLE);

        ((LinearLayout) itemView.findViewById(R.id.skinToneLayout))
            .setVisibility(TextUtils.isEmpty(review.getSkinTone()) ? View.GONE : View.VISIBLE);
        ((LinearLayout) itemView.findViewById(R.id.skinTypeLayout))
            .setVisibility(TextUtils.isEmpty(review.getSkinTone()) ? View.GONE : View.VISIBLE);
        ((TextView) itemView.findViewById(R.id.skinToneText)).setText(review.getSkinTone());
        ((TextView) itemView.findViewById(R.id.skinTypeText)).setText(review.getSkinType());

        ((LinearLayout) itemView.findViewById(R.id.prosConsLayout))
            .setVisibility(
                TextUtils.isEmpty(review.getPros()) && TextUtils.isEmpty(review.getCons())
                    ? View.GONE
                    : View.VISIBLE);
        ((LinearLayout) itemView.findViewById(R.id.prosLayout))
            .setVisibility(TextUtils.isEmpty(review.getPros()) ? View.GONE : View.VISIBLE);
        ((LinearLayout) itemView.findViewById(R.id.consLayout))
            .setVisibility(TextUtils.isEmpty(review.getCons()) ? View.GONE : View.VISIBLE);
        ((TextView) itemView.findViewById(R.id.recommendationText))
            .setText(
                Intrinsics.areEqual(review.isRecommend(), true)
                    ? itemView
                        .getContext()
                        .getString(R.string.reccomendation_message, review.getAlias())
                    : itemView
                        .getContext()
                        .getString(R.string.not_reccomendation_message, review.getAlias()));

        ((TextView) itemView.findViewById(R.id.prosText)).setText(review.getPros());
        ((TextView) itemView.findViewById(R.id.consText)).setText(review.getCons());

        ((TextView) itemView.findViewById(R.id.headlineText))
            .setVisibility(TextUtils.isEmpty(review.getHeadline()) ? View.GONE : View.VISIBLE);

        ((TextView) itemView.findViewById(R.id.commentText))
            .setVisibility(TextUtils.isEmpty(review.getComment()) ? View.GONE : View.VISIBLE);

        ((TextView) itemView.findViewById(R.id.headlineText))
            .setText(
                Html.fromHtml(!Objects.nonNull(review.getHeadline()) ? "" : review.getHeadline()));

        ((TextView) itemView.findViewById(R.id.commentText))
            .setText(
                Html.fromHtml(!Objects.nonNull(review.getComment()) ? "" : review.getComment()));

        ((LinearLayout) itemView.findViewById(R.id.qualityScoresLayout))
            .setVisibility(review.getQualityScores() != null ? View.VISIBLE : View.GONE);

        // Scores are on a five-point scale; a missing score object or field becomes 0. Each
        // progress value is 20 times the score, so 4.0 gives a progress of 80 and the label "4".
        double qualityScoresQuality =
            review.getQualityScores() == null
                ? 0
                : review.getQualityScores().getQualityPriceRatio() == null
                    ? 0
                    : review.getQualityScores().getQualityPriceRatio();
        double qualityScoresEfficiency =
            review.getQualityScores() == null
                ? 0
                : review.getQualityScores().getEfficiency() == null
                    ? 0
                    : review.getQualityScores().getEfficiency();
        double qualityScoresPleasure =
            review.getQualityScores() == null
                ? 0
                : review.getQualityScores().getPleasureOfUse() == null
                    ? 0
                    : review.getQualityScores().getPleasureOfUse();

        ((ProgressBar) itemView.findViewById(R.id.qualityPriceProgress))
            .setProgress(((int) ((100 / 5.00F) * qualityScoresQuality)));
        ((ProgressBar) itemView.findViewById(R.id.efficiencyProgress))
            .setProgress(((int) ((100 / 5.00F) * qualityScoresEfficiency)));
        ((ProgressBar) itemView.findViewById(R.id.pleasureOfUseProgress))
            .setProgress(((int) ((100 / 5.00F) * qualityScoresPleasure)));
        ((TextView) itemView.findViewById(R.id.qualityPriceValue))
            .setText(String.format("%.0f", qualityScoresQuality));
        ((TextView) itemView.findViewById(R.id.efficiencyValue))
            .setText(String.format("%.0f", qualityScoresEfficiency));
        ((TextView) itemView.findViewById(R.id.pleasureOfUseValue))
            .setText(String.format("%.0f", qualityScoresPleasure));

        // Shown count is the server count plus one when this review's code is in the local upvote
        // record, so a vote appears immediately: a server count of 7 with a local vote shows 8.
        int upvotesCount =
            review.getUsefulness() == null
                ? 0
                : review.getUsefulness().getUpVoteCount() == null
                    ? 0
                    : review.getUsefulness().getUpVoteCount();
        // Matches by code, the same key the toggle methods use.
        if (upvoted.stream().anyMatch(it -> Intrinsics.areEqual(it.getCode(), review.getCode()))) {
          upvotesCount++;
        }
        int downvotesCount =
            review.getUsefulness() == null
                ? 0
                : review.getUsefulness().getDownVoteCount() == null
                    ? 0
                    : review.getUsefulness().getDownVoteCount();
        if (downvoted.stream().anyMatch(it -> Intrinsics.areEqual(it.getCode(), review.getCode()))) {
          downvotesCount++;
        }
        ((TextView) itemView.findViewById(R.id.upvoteCount)).setText(String.valueOf(upvotesCount));
        ((TextView) itemView.findViewById(R.id.downvoteCount))
            .setText(String.valueOf(downvotesCount));

        ((ImageView) itemView.findViewById(R.id.reportButton))
            .setImageResource(
                reported.stream().anyMatch(it -> Intrinsics.areEqual(it.getCode(), review.getCode()))
                        || Intrinsics.areEqual(review.getAlreadyReported(), true)
                    ? R.drawable.icon_report_fill
                    : R.drawable.icon_report);

        ((ImageView) itemView.findViewById(R.id.upvoteButton))
            .setImageResource(
                upvoted.stream().anyMatch(it -> Intrinsics.areEqual(it.getCode(), review.getCode()))
                        || Intrinsics.areEqual(
                            review.getUsefulness() == null
                                ? null
                                : review.getUsefulness().getSelectedVote(),
                            "USEFUL")
                    ? R.drawable.icon_upvote_fill
                    : R.drawable.icon_upvote);

        ((ImageView) itemView.findViewById(R.id.downvoteButton))
            .setImageResource(
                downvoted.stream().anyMatch(it -> Intrinsics.areEqual(it.getCode(), review.getCode()))
                        || Intrinsics.areEqual(
                            review.getUsefulness() == null
                                ? null
                                : review.getUsefulness().getSelectedVote(),
                            "NOT_USEFUL")
                    ? R.drawable.icon_downvote_fill
                    : R.drawable.icon_downvote);

        ((ImageView) itemView.findViewById(R.id.reportButton))
            .setOnClickListener(view -> onReportClick(reported, review, listener, view));
        ((ImageView) itemView.findViewById(R.id.upvoteButton))
            .setOnClickListener(view -> onUpvoteClick(upvoted, review, listener, view));
        ((ImageView) itemView.findViewById(R.id.downvoteButton))
            .setOnClickListener(view -> onDownvoteClick(downvoted, review, listener, view));

        ((ImageView) itemView.findViewById(R.id.expandButton))
            .setOnClickListener(view -> onExpandClick(this, review, expandedCallback, view));
        // Applies the collapse state from the holder's fresh copy, so a recycled row shows this
        // review's state rather than the previous one.
        updateExpandState(getCollapsedCodes(), review);

        // Whole-row taps go to the click callback; button taps are handled by their own listeners
        // above.
        itemView.setOnClickListener(view -> onItemClick(clickCallback, review, view));
      } catch (Throwable thrown) {
        throw rethrow(thrown);
      }
    }

    /**
     * Asks for a downvote only when none is recorded locally and the server has not marked
     * NOT_USEFUL as the selected vote, so repeated taps send nothing once either is set.
     */
    private static void onDownvoteClick(
        List<Review> downvoted,
        Review review,
        OnReviewActionListener listener,
        View view) {
      if (downvoted.stream().noneMatch(it -> Intrinsics.areEqual(it.getCode(), review.getCode()))
          && !Intrinsics.areEqual(
              review.getUsefulness() == null ? null : review.getUsefulness().getSelectedVote(),
              "NOT_USEFUL")
          && listener != null) {
        listener.onVote(review, false);
      }
    }

    /**
     * Asks for an upvote only when none is recorded locally and the server's selected vote is not
     * USEFUL; the flag true tells the listener this is an upvote.
     */
    private static void onUpvoteClick(
        List<Review> upvoted,
        Review review,
        OnReviewActionListener listener,
        View view) {
      if (upvoted.stream().noneMatch(it -> Intrinsics.areEqual(it.getCode(), review.getCode()))
          && !Intrinsics.areEqual(
              review.getUsefulness() == null ? null : review.getUsefulness().getSelectedVote(),
              "USEFUL")
          && listener != null) {
        listener.onVote(review, true);
      }
    }

    /**
     * Requests a report only once: a local record or the server's alreadyReported flag blocks
     * further calls.
     */
    private static void onReportClick(
        List<Review> reported,
        Review review,
        OnReviewActionListener listener,
        View view) {
      if (reported.stream().noneMatch(it -> Intrinsics.areEqual(it.getCode(), review.getCode()))
          && !Intrinsics.areEqual(review.getAlreadyReported(), true)
          && listener != null) {
        listener.onReport(review);
      }
    }

    /**
     * Rotating the arrow by 180 degrees marks the expanded state while the details section is
     * shown.
     */
    public final void expand() {
      ((ImageView) itemView.findViewById(R.id.expandButton)).setRotation(180.0F);
      ((LinearLayout) itemView.findViewById(R.id.detailsLayout)).setVisibility(View.VISIBLE);
    }

    /**
     * Returns the arrow to its resting angle and removes the details section from layout.
     */
    public final void collapse() {
      ((ImageView) itemView.findViewById(R.id.expandButton)).setRotation(0.0F);
      ((LinearLayout) itemView.findViewById(R.id.detailsLayout)).setVisibility(View.GONE);
    }

    /**
     * Membership means collapsed; absence means expanded.
     */
    public final void updateExpandState(List<String> collapsed, Review review) {
      if (collapsed.contains(review.getCode())) {
        collapse();
      } else {
        expand();
      }
    }

    /**
     * Returns the live copy, not a new list, so onExpandClick's changes through it are seen by
     * updateExpandState.
     */
    public final List<String> getCollapsedCodes() {
      return collapsedCodes;
    }

    // Lets checked exceptions (e.g. from date parsing) pass without being declared
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast is erased at runtime, so the original throwable is thrown unchanged with its own
      // type and stack trace; the RuntimeException return type only lets callers write a throw
      // statement.
      throw (T) thrown;
    }
  }

  public interface OnReviewActionListener {
    void onReport(Review review);
    void onVote(Review review, boolean upvote);
  }

  /**
   * Gives access to the two shared date formats; SimpleDateFormat keeps mutable parsing state and
   * is not synchronized, and every bind uses these same instances.
   */
  public static final class Companion {
    public final SimpleDateFormat getDateFormat() {
      return ReviewAdapter.dateFormat;
    }

    public final SimpleDateFormat getDateTimeFormat() {
      return ReviewAdapter.dateTimeFormat;
    }

    private Companion() {}

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }

  /**
   * Set in the static block below, along with both formats.
   */
  public static final ReviewAdapter.Companion Companion;
  private static final SimpleDateFormat dateFormat;
  private static final SimpleDateFormat dateTimeFormat;

  /**
   * Order matters: the holder's copy is toggled first, then the callback toggles the adapter's
   * list to match, then the row is redrawn from the holder's copy. Tapping an expanded row adds
   * its code and collapses it.
   */
  private static void onExpandClick(ReviewAdapter.ReviewViewHolder holder,
      Review review, final Function1 expandedCallback, View view) {
    if (holder.getCollapsedCodes().contains(review.getCode())) {
      holder.getCollapsedCodes().remove(review.getCode());
    } else {
      holder.getCollapsedCodes().add(review.getCode());
    }
    expandedCallback.invoke(review);
    holder.updateExpandState(holder.getCollapsedCodes(), review);
  }

  /**
   * The callback may be null when none was assigned, in which case the tap is ignored.
   */
  private static void onItemClick(Function1 clickCallback, final Review review, View v) {
    if (clickCallback != null) {
      clickCallback.invoke(review);
    }
  }
  static {
    Companion = new ReviewAdapter.Companion((DefaultConstructorMarker) null);
    // The output pattern is numeric day/month/year; the input pattern has no zone field, which is
    // why the offset is stripped before parsing.
    dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
    dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.FRANCE);
  }


}
