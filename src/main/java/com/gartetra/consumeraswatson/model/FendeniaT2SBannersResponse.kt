/*
 * Describes the banner JSON that Gson reads: a nullable list of containers under "banners", each
 * holding a nullable "mobile" list of banners with alt text, image URL and link.
 */
package com.gartetra.consumeraswatson.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class FendeniaT2SBannersResponse(@SerializedName("banners") val bannersContainers:List<T2SBannerContainer>?) : Serializable {
    data class T2SBannerContainer(@SerializedName("mobile") val banners:List<T2SBanner>?) : Serializable {
        data class T2SBanner(
                @SerializedName("altText") val altText:String,
                @SerializedName("imageUrl") val imageUrl:String,
                @SerializedName("url") val url:String
        ):Serializable
    }
}
