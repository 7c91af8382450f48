/*
 * Holds an order's confirmation code and an email value from JSON, which writeToParcel writes to a
 * Parcel as two strings and the private constructor reads back in the same order.
 */
package com.gartetra.consumeraswatson.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OrderConfirmation(
        @SerializedName("code") val code: String,
        @SerializedName("igcEmail") val igcEmail:String): Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(code)
        dest.writeString(igcEmail)
    }

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<OrderConfirmation> = object: Parcelable.Creator<OrderConfirmation> {
            override fun createFromParcel(inParcel: Parcel): OrderConfirmation {
                return OrderConfirmation(inParcel)
            }

            override fun newArray(size: Int): Array<OrderConfirmation?> {
                return arrayOfNulls(size)
            }
        }
    }

    private constructor(inParcel: Parcel): this(
            code = inParcel.readString()!!,
            igcEmail = inParcel.readString()!!
    )
}
