/*
 * Holds a product's promotion data as Gson parses it, and each nullable field stays null when its
 * key is absent. Promotion and Reward implement Serializable so they serialize along with the
 * outer object.
 */
package com.gartetra.consumeraswatson.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ProductPromotionsResponse(
    @SerializedName("enrichmentContentList")
    val enrichmentContentList: List<String>?,
    @SerializedName("normalPromotion")
    val normalPromotion: Promotion?,
    @SerializedName("gwpPromotion")
    val gwpPromotion: Promotion?,
    @SerializedName("dailyOffer")
    val dailyOffer: DailyOffer?
): Serializable {
    data class Promotion(
    val rewardsList: List<Reward>?,
    val imageUrl: String?,
    val description: String?,
    val enrichmentContent: String?
): Serializable

    data class Reward(
        @SerializedName("rewardTypeId")
        val rewardTypeId: String,
        @SerializedName("rewardTypeValue")
        val rewardTypeValue: Double?
    ): Serializable
}
