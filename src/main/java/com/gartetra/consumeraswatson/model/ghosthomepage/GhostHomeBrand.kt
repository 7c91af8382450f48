/*
 * Holds one brand's code, name and optional small logo URL, read from JSON via Gson and parceled
 * as three strings in a fixed order.
 */
package com.gartetra.consumeraswatson.model.ghosthomepage

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class GhostHomeBrand(
    @SerializedName("code")
    val code: String,

    @SerializedName("name")
    val name: String,

    @SerializedName("smallLogoUrl")
    val smallLogoUrl: String?
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GhostHomeBrand> = object : Parcelable.Creator<GhostHomeBrand> {
            override fun createFromParcel(source: Parcel): GhostHomeBrand {

                // Reads the strings back in the order writeToParcel wrote them; code and name must
                // have been written non-null or the !! assertions throw.
                return GhostHomeBrand(
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()
                )
            }

            override fun newArray(size: Int): Array<GhostHomeBrand?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, p1: Int) {
        dest.writeString(code)
        dest.writeString(name)
        // smallLogoUrl may be null; Parcel.writeString records that and readString returns null
        // for it.
        dest.writeString(smallLogoUrl)
    }
}
