/*
 * Wraps an amount for a PayPal financing request, which can be used as a Gson-named object, a
 * plain map or a parcel. The outer type writes nothing of its own and delegates to Amount, so its
 * parcel data is exactly the amount's.
 */
package com.gartetra.consumeraswatson.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PaypalFinancingRequest(
    @SerializedName("amount")
    val amount: Amount
) : Parcelable {

    /**
     * Built anew on each access; the map's value is the Amount object itself, not a nested map.
     */
    val map: Map<String, Any>
        get() = mapOf("amount" to amount)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        amount.writeToParcel(dest, flags)
    }

    companion object CREATOR : Parcelable.Creator<PaypalFinancingRequest> {
        override fun createFromParcel(parcel: Parcel): PaypalFinancingRequest {
            return PaypalFinancingRequest(Amount.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<PaypalFinancingRequest?> {
            return arrayOfNulls(size)
        }
    }

    data class Amount(
        @SerializedName("currency_code") val currencyCode: String?,
        val value: Double?
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(currencyCode)
            // A presence int comes before the nullable Double, so null reads back as null rather
            // than 0.0; for 12.5 the parcel holds 1 and then 12.5.
            if (value == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeDouble(value)
            }
        }

        companion object CREATOR : Parcelable.Creator<Amount> {
            override fun createFromParcel(parcel: Parcel): Amount {
                return Amount(parcel.readString(),
                        if (parcel.readInt() == 0) null else parcel.readDouble())
            }

            override fun newArray(size: Int): Array<Amount?> {
                return arrayOfNulls(size)
            }
        }
    }
}
