package com.gartetra.consumeraswatson.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class GiftCardBinRanges(
	@SerializedName("binRange")
	val binRange: String,
	@SerializedName("physicalBinRange")
	val physicalBinRange: String,
	@SerializedName("giftCardCodeSize")
	val giftCardCodeSize: String
) : Parcelable {
	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<GiftCardBinRanges> = object : Parcelable.Creator<GiftCardBinRanges> {
			// Each read uses !!, so a parcel holding a null string fails here with a
			// NullPointerException; the read order must match writeToParcel.
			override fun createFromParcel(source: Parcel): GiftCardBinRanges = GiftCardBinRanges(
				source.readString()!!,
				source.readString()!!,
				source.readString()!!
			)

			override fun newArray(size: Int): Array<GiftCardBinRanges?> = arrayOfNulls(size)
		}
	}

	override fun describeContents() = 0
	override fun writeToParcel(out: Parcel, flags: Int) {
		out.writeString(binRange)
		out.writeString(physicalBinRange)
		out.writeString(giftCardCodeSize)
	}
}
