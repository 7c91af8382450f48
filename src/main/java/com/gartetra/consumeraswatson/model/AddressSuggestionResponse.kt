/*
 * Holds an address-suggestion reply made of a failure flag, an optional error text and an optional
 * nested record with street name, town, street number and postal code. Gson annotations bind the
 * fields to JSON keys. Both classes implement Parcelable by hand, and each Parcel constructor
 * reads the fields in exactly the order its writeToParcel writes them. The outer class writes a
 * 0/1 int before the nested record so that a null response survives the round trip.
 */
package com.gartetra.consumeraswatson.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AddressSuggestionResponse(
        @SerializedName("failed")
        val failed: Boolean,
        @SerializedName("$")
        val errorMessage: String?,
        @SerializedName("response")
        val response: Response?
): Parcelable {
    data class Response(
            @SerializedName("streetName")
            val streetName: String?,
            @SerializedName("town")
            val town: String?,
            @SerializedName("streetNumber")
            var streetNumber: String?,
            @SerializedName("postalCode")
            var postalCode: String?
    ): Parcelable{
        /**
         * Reads the four strings in the order writeToParcel writes them, so swapping either side
         * would, for example, load the town into streetName.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(streetName)
            parcel.writeString(town)
            parcel.writeString(streetNumber)
            parcel.writeString(postalCode)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Mirrors writeToParcel: any nonzero int gives failed = true, and a 0 marker gives a null
     * response without reading any nested fields.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt() != 0,
            parcel.readString(),
            if (parcel.readInt() == 0) null else Response.CREATOR.createFromParcel(parcel)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (failed) 1 else 0)
        parcel.writeString(errorMessage)
        // After a 1 marker, the nested fields are written inline with no class header, which is
        // why the constructor calls Response.CREATOR directly.
        if (response == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            response.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AddressSuggestionResponse> {
        override fun createFromParcel(parcel: Parcel): AddressSuggestionResponse {
            return AddressSuggestionResponse(parcel)
        }

        override fun newArray(size: Int): Array<AddressSuggestionResponse?> {
            return arrayOfNulls(size)
        }
    }
}
