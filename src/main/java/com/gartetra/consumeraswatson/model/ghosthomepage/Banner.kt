/*
 * Carries one banner entry read from JSON by Gson through the serialized names and passed between
 * Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel walk the fields
 * in one fixed order: five strings, then the nested media written inline in the same parcel.
 */
package com.gartetra.consumeraswatson.model.ghosthomepage

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Banner (
    @SerializedName("uid")
    val uid: String,

    @SerializedName("name")
    val name: String?,

    @SerializedName("description")
    val description: String?,

    @SerializedName("urlLink")
    val urlLink: String?,

    @SerializedName("headline")
    val headLine: String?,

    @SerializedName("mobileMedia")
    val media: Media

) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Banner> = object :
            Parcelable.Creator<Banner> {
            override fun createFromParcel(source: Parcel): Banner {
                // Arguments are evaluated top to bottom, so each read consumes the next value
                // written by writeToParcel; the !! on uid relies on its non-null type on the
                // writing side.
                return Banner(
                    source.readString()!!,
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    Media.CREATOR.createFromParcel(source)
                )
            }

            override fun newArray(size: Int): Array<Banner?> {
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
        dest.writeString(description)
        dest.writeString(urlLink)
        dest.writeString(headLine)
        // No presence flag precedes media because the property is non-null, and the flags argument
        // is passed through unchanged.
        media.writeToParcel(dest, p1)
    }
}
