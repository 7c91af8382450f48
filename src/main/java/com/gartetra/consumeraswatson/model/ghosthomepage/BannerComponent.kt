/*
 * Describes one slide that may hold a Banner, parceled field by field in a fixed order that
 * createFromParcel replays exactly.
 */
package com.gartetra.consumeraswatson.model.ghosthomepage

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BannerComponent (
    @SerializedName("uid")
    val uid: String,

    @SerializedName("name")
    val name: String,

    @SerializedName("slideTitle")
    val slideTitle: String?,

    @SerializedName("banner")
    val banner: Banner?,

    @SerializedName("urlLink")
    val urlLink: String?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BannerComponent> = object :
            Parcelable.Creator<BannerComponent> {
            override fun createFromParcel(source: Parcel): BannerComponent {
                // An int flag stands before the optional banner: 0 yields null and any other value
                // reads a nested Banner from the same parcel, so the flag is consumed before the
                // banner's fields.
                return BannerComponent(
                    source.readString()!!,
                    source.readString()!!,
                    source.readString(),
                    if (source.readInt() == 0) null else Banner.CREATOR.createFromParcel(
                        source
                    ),
                    source.readString()
                )
            }

            override fun newArray(size: Int): Array<BannerComponent?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, p1: Int) {
        dest.writeString(uid)
        dest.writeString(name)
        dest.writeString(slideTitle)
        // For example, a component without a banner writes uid, name, slideTitle, the int 0 and
        // urlLink; with a banner, 1 is followed by the banner's own fields and then urlLink.
        if (banner == null){
            dest.writeInt(0)
        } else{
            dest.writeInt(1)
            banner?.writeToParcel(dest, p1)
        }
        dest.writeString(urlLink)
    }

}
