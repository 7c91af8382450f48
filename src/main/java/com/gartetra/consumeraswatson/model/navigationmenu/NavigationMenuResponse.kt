/*
 * Models a navigation menu read from JSON through Gson, where each entry is a Component that can
 * nest more Components. The raw top-level list is private and reached only through getComponents,
 * which reorders it. Each Component can also hide children whose product count is exactly zero.
 */
package com.gartetra.consumeraswatson.model.navigationmenu

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class NavigationMenuResponse(
    @SerializedName("componentType")
    val componentType: ComponentType,
    @SerializedName("components")
    private val components: List<Component>,
    @SerializedName("name")
    val name: String,
    @SerializedName("link")
    val link: String,
    @SerializedName("productCount")
    val productCount: Int?,
    @SerializedName("uid")
    val uid: String,
    val image: String?,
    val mobileBanner : Banner?
) : Serializable {
    enum class ComponentType {
        NavigationBarCollectionComponent,
        MrnAdvancedNavigationBarComponent,
        NavigationBarComponent,
        CMSLinkComponent,
        CMSNavigationNode,
        MrnBrandNavigationBarComponent
    }

    data class Banner(
        @SerializedName("link")
        val link: String?,
        @SerializedName("media")
        val media: Media?
    ) {
        data class Media(
            @SerializedName("url")
            val url: String?
        )

    }

    data class Component(
        @SerializedName("componentType")
        val componentType: ComponentType?,
        @SerializedName("link")
        val link: String?,
        @SerializedName("name")
        val name: String,
        @SerializedName("uid")
        val uid: String,
        @SerializedName("image")
        val image: String?,
        @SerializedName("productCount")
        val productsCount: Int? = -1,
        @SerializedName("components")
        val originalComponents: List<Component>?
    ) : Serializable {
        /**
         * True only for these two exact uids.
         */
        fun hasFirstLevel() = (uid == "TousLesProduitsBarComponent" || uid == "InstituteBarCollectionComponent")

        /**
         * Keeps children whose count is null or nonzero, so the -1 default is kept; yields null
         * when there are no original children.
         */
        fun getFilteredComponents() = originalComponents?.filter { it.productsCount == null || it.productsCount != 0 }
    }

    // Moves the daily offers entry to index 4, or to the end when there are fewer items.
    fun getComponents(): List<Component> {
        // Only the first entry matching either uid is moved; any later match keeps its position.
        val dailyOffersComponent =
            components.find { it.uid == "DailyOfferBarComponent" || it.uid == "DailyOffersLink" }
        if (dailyOffersComponent == null) {
            return components
        }
        val mutableComponents = components.toMutableList()
        mutableComponents.remove(dailyOffersComponent)
       // With 7 entries, 6 remain after removal and the entry goes to index 4; with 4 entries, 3
       // remain and it goes to index 3, the end.
       val dailyOfferPosition = if (mutableComponents.size >= 5) 4 else mutableComponents.size
      mutableComponents.add(dailyOfferPosition,dailyOffersComponent)
        return mutableComponents.toList()
    }
}
