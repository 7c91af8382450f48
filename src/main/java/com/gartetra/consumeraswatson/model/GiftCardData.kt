package com.gartetra.consumeraswatson.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class GiftCardData(
	@SerializedName("balance")
	val balance: Double,
	@SerializedName("formattedBalance")
	val formattedBalance: String,
	@SerializedName("redeemableMultiple")
	val redeemableMultiple: Boolean
) : Parcelable {
	/**
	 * This field is declared outside the constructor, so it is left out of writeToParcel, equals,
	 * hashCode and toString; a copy rebuilt from a parcel has an empty number.
	 */
	var cardNumber = ""

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<GiftCardData> = object : Parcelable.Creator<GiftCardData> {
			override fun createFromParcel(source: Parcel): GiftCardData = GiftCardData(
				source.readDouble(),
				source.readString()!!,
				source.readInt() != 0
			)

			override fun newArray(size: Int): Array<GiftCardData?> = arrayOfNulls(size)
		}
	}

	override fun describeContents() = 0
	override fun writeToParcel(out: Parcel, flags: Int) {
		out.writeDouble(balance)
		out.writeString(formattedBalance)
		// The boolean travels as an int, and createFromParcel treats any non-zero value as true.
		out.writeInt(if (redeemableMultiple) 1 else 0)
	}
}
