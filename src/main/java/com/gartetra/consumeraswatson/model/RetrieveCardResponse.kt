/*
 * Holds a card number and a customer flag parsed by Gson, and parcels them for passing between
 * Android components. writeToParcel and CREATOR must handle the string and then the int in the
 * same order.
 */
package com.gartetra.consumeraswatson.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class RetrieveCardResponse(
    @SerializedName("cardNumber")
    val cardNumber: String,

    @SerializedName("isHybrisCustomer")
    val isHybrisCustomer: Boolean
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, i: Int) {
        out.writeString(cardNumber)
        // The Boolean is stored as an int, 1 for true and 0 for false, and reading treats any
        // non-zero value as true.
        out.writeInt(if (isHybrisCustomer) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RetrieveCardResponse> =
            object : Parcelable.Creator<RetrieveCardResponse> {
                override fun createFromParcel(parcel: Parcel): RetrieveCardResponse {
                    return RetrieveCardResponse(
                        parcel.readString()!!,
                        parcel.readInt() != 0
                    )
                }

                override fun newArray(i: Int): Array<RetrieveCardResponse?> {
                    return arrayOfNulls(i)
                }
            }
    }

}
