/*
 * Carries one delivery option, filled from JSON by Gson through the field annotations, and lets it
 * pass between Android components as a Parcelable. writeToParcel emits the three strings, then the
 * cost, then the nested DeliveryType. CREATOR reads them back in that exact order, so both sides
 * must change together.
 */
package com.gartetra.consumeraswatson.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class DeliveryMode(
        @SerializedName("code")
        val code: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("description")
        val description: String,
        @SerializedName("deliveryCost")
        val deliveryCost: Price,
        @SerializedName("deliveryType")
        val deliveryType: DeliveryType
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeliveryMode> = object : Parcelable.Creator<DeliveryMode> {
            // Reads must mirror the order in writeToParcel; each !! turns a null string from the
            // parcel into a NullPointerException.
            override fun createFromParcel(source: Parcel): DeliveryMode = DeliveryMode(
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readSerializable() as Price,
                    DeliveryType.CREATOR.createFromParcel(source)
            )

            override fun newArray(size: Int): Array<DeliveryMode?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(code)
        out.writeString(name)
        out.writeString(description)
        out.writeSerializable(deliveryCost)
        // Writes DeliveryType's fields straight into the same parcel instead of as a nested
        // Parcelable, which matches the inline read in createFromParcel.
        deliveryType.writeToParcel(out, flags)
    }

    /**
     * Pairs a code with a type string for a delivery mode, parceled as two strings in declaration
     * order.
     */
    data class DeliveryType(
            @SerializedName("code")
            val code: String,
            @SerializedName("type")
            val type: String
    ) : Parcelable {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<DeliveryType> = object : Parcelable.Creator<DeliveryType> {
                override fun createFromParcel(source: Parcel): DeliveryType = DeliveryType(source.readString()!!, source.readString()!!)
                override fun newArray(size: Int): Array<DeliveryType?> = arrayOfNulls(size)
            }
        }

        override fun describeContents() = 0
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(code)
            out.writeString(type)
        }
    }
}
