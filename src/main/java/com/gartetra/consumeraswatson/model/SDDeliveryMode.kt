/*
 * Holds one delivery option that Gson parses from the JSON keys named in its annotations, and
 * passes it between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel
 * must keep the same field order: four strings, then the cost written as a Serializable.
 */
package com.gartetra.consumeraswatson.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SDDeliveryMode(
        @SerializedName("code") val code: String,
        @SerializedName("name") val name: String,
        @SerializedName("description") val description: String,
        @SerializedName("displayName") val displayName: String,
        @SerializedName("deliveryCost") val deliveryCost: Price
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<SDDeliveryMode> {
        override fun createFromParcel(parcel: Parcel): SDDeliveryMode {
            // Reads fields in exactly the order writeToParcel wrote them. Each non-null assertion
            // throws if that string was written as null.
            return SDDeliveryMode(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readSerializable() as Price
            )
        }

        override fun newArray(size: Int): Array<SDDeliveryMode?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(code)
        dest.writeString(name)
        dest.writeString(description)
        dest.writeString(displayName)
        dest.writeSerializable(deliveryCost)
    }
}
