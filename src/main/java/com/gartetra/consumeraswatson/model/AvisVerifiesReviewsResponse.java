/*
 * Gson model of one page of product reviews. The page is a list of Review, and each review has
 * text fields, a rating, quality scores and a nested Usefulness holding vote counts. Boxed fields
 * hold null when their key is absent. The classes are Serializable, so a response can be put in a
 * Bundle or Intent.
 */
package com.gartetra.consumeraswatson.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One page of product reviews from the reviews service (Avis Vérifiés), as answered by
 * products/{code}/reviews.
 */
public class AvisVerifiesReviewsResponse implements Serializable {

    /**
     * Null when the answer has no "reviews" key, as opposed to an empty list for an empty page.
     */
    @SerializedName("reviews")
    private List<Review> reviews;

    public List<Review> getReviews() {
        return reviews;
    }

    /**
     * One review. Dates are text as the service sends them; callers cut any "+offset" before
     * parsing.
     */
    public static class Review implements Serializable {

        @SerializedName("code")
        private String code;

        @SerializedName("alias")
        private String alias;

        @SerializedName("headline")
        private String headline;

        @SerializedName("comment")
        private String comment;

        /**
         * Stored as raw text, so Gson applies no date format when reading it.
         */
        @SerializedName("date")
        private String date;

        @SerializedName("purchaseDate")
        private String purchaseDate;

        /**
         * Boxed, so a missing rating stays null instead of becoming 0.
         */
        @SerializedName("rating")
        private Double rating;

        @SerializedName("pros")
        private String pros;

        @SerializedName("cons")
        private String cons;

        @SerializedName("skinTone")
        private String skinTone;

        @SerializedName("skinType")
        private String skinType;

        @SerializedName("testingPeriod")
        private String testingPeriod;

        /**
         * Reuses the QualityScores type of Product.
         */
        @SerializedName("qualityScores")
        private Product.QualityScores qualityScores;

        @SerializedName("usefulness")
        private Usefulness usefulness;

        /**
         * Boxed, so an absent flag reads as null, distinct from false.
         */
        @SerializedName("verifiedPurchase")
        private Boolean verifiedPurchase;

        @SerializedName("alreadyReported")
        private Boolean alreadyReported;

        /**
         * Primitive, unlike the other flags, so an absent key leaves it false and a missing value
         * cannot be told from a no.
         */
        @SerializedName("recommend")
        private boolean recommend;

        public String getCode() {
            return code;
        }

        public String getAlias() {
            return alias;
        }

        public String getHeadline() {
            return headline;
        }

        public String getComment() {
            return comment;
        }

        public String getDate() {
            return date;
        }

        public String getPurchaseDate() {
            return purchaseDate;
        }

        public Double getRating() {
            return rating;
        }

        public String getPros() {
            return pros;
        }

        public String getCons() {
            return cons;
        }

        public String getSkinTone() {
            return skinTone;
        }

        public String getSkinType() {
            return skinType;
        }

        public String getTestingPeriod() {
            return testingPeriod;
        }

        public Product.QualityScores getQualityScores() {
            return qualityScores;
        }

        public Usefulness getUsefulness() {
            return usefulness;
        }

        public Boolean getVerifiedPurchase() {
            return verifiedPurchase;
        }

        public Boolean getAlreadyReported() {
            return alreadyReported;
        }

        public boolean isRecommend() {
            return recommend;
        }
    }

    /**
     * Votes on a review; selectedVote is the current user's own vote, "USEFUL" or "NOT_USEFUL".
     */
    public static class Usefulness implements Serializable {

        /**
         * Boxed counts, so an absent count is null rather than 0.
         */
        @SerializedName("upVoteCount")
        private Integer upVoteCount;

        @SerializedName("downVoteCount")
        private Integer downVoteCount;

        @SerializedName("selectedVote")
        private String selectedVote;

        public Integer getUpVoteCount() {
            return upVoteCount;
        }

        public Integer getDownVoteCount() {
            return downVoteCount;
        }

        public String getSelectedVote() {
            return selectedVote;
        }
    }
}
