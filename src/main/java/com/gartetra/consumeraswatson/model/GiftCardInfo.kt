/*
 * Carries a gift card's number, internet code and transaction amount, which Gson fills from JSON
 * keys and Android passes between components as a Parcelable. The outer writeToParcel writes its
 * two strings and then has the nested transaction info append its double. The outer parcel
 * constructor reads in that same order and hands the parcel to the nested CREATOR for the last
 * field.
 */
package com.gartetra.consumeraswatson.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class GiftCardInfo(
        @SerializedName("cardNumber") val cardNumber: String,
        @SerializedName("internetCode")val internetCode: String,
        @SerializedName("giftCardTransactionInfo")val giftCardTransactionInfo: GiftCardTransactionInfo): Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(cardNumber)
        dest.writeString(internetCode)
        // The nested object writes straight into the same parcel with no marker, so it must stay
        // the last field the private constructor reads. A card "123" with code "ab" and amount
        // 25.0 becomes "123", "ab", 25.0.
        giftCardTransactionInfo.writeToParcel(dest, flags)
    }

    data class GiftCardTransactionInfo(
            @SerializedName("amount") val amount: Double): Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeDouble(amount)
        }

        companion object {
            @JvmField
            val CREATOR : Parcelable.Creator<GiftCardTransactionInfo> = object: Parcelable.Creator<GiftCardTransactionInfo> {
                override fun createFromParcel(inParcel: Parcel): GiftCardTransactionInfo {
                    return GiftCardTransactionInfo(inParcel)
                }

                override fun newArray(size: Int): Array<GiftCardTransactionInfo?> {
                    return arrayOfNulls(size)
                }
            }
        }

        private constructor(inParcel: Parcel): this(
                amount = inParcel.readDouble()
        )
    }

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<GiftCardInfo> = object: Parcelable.Creator<GiftCardInfo> {
            override fun createFromParcel(inParcel: Parcel): GiftCardInfo {
                return GiftCardInfo(inParcel)
            }

            override fun newArray(size: Int): Array<GiftCardInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    private constructor(inParcel: Parcel): this(
            cardNumber = inParcel.readString()!!,
            internetCode = inParcel.readString()!!,
            giftCardTransactionInfo = GiftCardTransactionInfo.CREATOR.createFromParcel(inParcel)
    )
}
