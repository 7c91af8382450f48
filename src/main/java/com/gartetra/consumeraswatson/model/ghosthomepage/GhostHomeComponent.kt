/*
 * Models one page component whose content, banner list, product code list and brand list may each
 * be absent. Each list carries its own null marker so null and empty lists come back distinct: the
 * two object lists use an int flag then a count, while productCodes relies on the Parcel
 * string-list encoding. All values share one stream, so the read order mirrors writeToParcel
 * exactly.
 */
package com.gartetra.consumeraswatson.model.ghosthomepage

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class GhostHomeComponent(
    @SerializedName("uid")
    val uid: String,

    @SerializedName("componentType")
    val componentType: String,

    @SerializedName("name")
    val name: String,

    @SerializedName("content")
    val content: String?=null,

    @SerializedName("igcBanners")
    val igcBanners : List<BannerComponent>?=null,

    @SerializedName("productCodes")
    val productCodes: List<String>?=null,

    @SerializedName("brands")
    val brands: List<GhostHomeBrand>?=null
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GhostHomeComponent> = object :
            Parcelable.Creator<GhostHomeComponent> {
            override fun createFromParcel(source: Parcel): GhostHomeComponent {
                // The upper bound source.readInt() in each for loop is read once when the range is
                // built, right after the presence flag, so it takes the count written next.
                return GhostHomeComponent(
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString(),
                    if (source.readInt() == 0) null else
                        mutableListOf<BannerComponent>().apply {
                            for (i in 0 until source.readInt()) {
                                add(BannerComponent.CREATOR.createFromParcel(source))
                            }
                        },
                    source.createStringArrayList(),
                    if (source.readInt() == 0) null else
                        mutableListOf<GhostHomeBrand>().apply {
                            for (i in 0 until source.readInt()) {
                                add(GhostHomeBrand.CREATOR.createFromParcel(source))
                            }
                        }
                )
            }

            override fun newArray(size: Int): Array<GhostHomeComponent?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, p1: Int) {
        dest.writeString(uid)
        dest.writeString(componentType)
        dest.writeString(name)
        dest.writeString(content)
        // Example: two banners write 1, 2, then each BannerComponent in list order; a null list
        // writes only 0, while an empty list writes 1 then 0.
        if (igcBanners == null){
            dest.writeInt(0)
        } else{
            dest.writeInt(1)
            dest.writeInt(igcBanners.size)
            igcBanners.forEach {
                it.writeToParcel(dest, p1)
            }
        }
        // writeStringList records null as a length of -1, which createStringArrayList turns back
        // into null.
        dest.writeStringList(productCodes)
        if (brands == null){
            dest.writeInt(0)
        } else{
            dest.writeInt(1)
            dest.writeInt(brands.size)
            brands.forEach { 
                it.writeToParcel(dest, p1)
            }
        }
    }
}
