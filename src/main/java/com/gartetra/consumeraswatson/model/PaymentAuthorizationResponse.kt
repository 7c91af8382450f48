/*
 * Carries the outcome of a payment authorization, named for Gson JSON mapping and passed between
 * Android components as a Parcelable.
 */
package com.gartetra.consumeraswatson.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PaymentAuthorizationResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("paymentReference")
    val paymentReference: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // True is written as 1 and false as 0; the creator reads any non-zero int as true, and it
        // must read the fields in this same order.
        dest.writeInt(if (success) 1 else 0)
        dest.writeString(paymentReference)
    }

    companion object CREATOR : Parcelable.Creator<PaymentAuthorizationResponse> {
        override fun createFromParcel(parcel: Parcel): PaymentAuthorizationResponse {
            return PaymentAuthorizationResponse(
                    (parcel.readInt() != 0),
                    parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<PaymentAuthorizationResponse?> {
            return arrayOfNulls(size)
        }
    }
}
