package com.gartetra.consumeraswatson.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class EgiftCardRequest(
        @SerializedName("amount")
        val amount: Double?,
        @SerializedName("deliveryEmailAddress")
        val deliveryEmailAddress: String?,
        @SerializedName("deliveryTime")
        val deliveryTime: String?,
        @SerializedName("egiftCardCode")
        val egiftCardCode: String?,
        @SerializedName("greetingMessage")
        val greetingMessage: String?,
        @SerializedName("recipientName")
        val recipientName: String?,
        @SerializedName("sendToCustomer")
        val sendToCustomer: Boolean?,
        @SerializedName("senderName")
        val senderName: String?
) : Parcelable {

    // Round-trips this request through JSON to get its fields as a map
    val map: Map<String, Any>
        get() {
            val map = HashMap<String, Any>()
            // Passing HashMap's raw class makes Gson decode numbers as Double, and properties that
            // are null are absent from the map because Gson omits nulls from its JSON by default.
            return Gson().fromJson(Gson().toJson(this), map.javaClass)
        }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EgiftCardRequest> = object : Parcelable.Creator<EgiftCardRequest> {
            override fun createFromParcel(source: Parcel): EgiftCardRequest = EgiftCardRequest(
                    if (source.readInt() == 0) null else source.readDouble(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    if (source.readInt() == 0) null else source.readInt() != 0,
                    source.readString()
            )

            override fun newArray(size: Int): Array<EgiftCardRequest?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        // For example, amount = 25.0 writes 1 then 25.0, while null writes only 0, which keeps
        // every later read aligned.
        if (amount == null) out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeDouble(amount)
        }

        out.writeString(deliveryEmailAddress)
        out.writeString(deliveryTime)
        out.writeString(egiftCardCode)
        out.writeString(greetingMessage)
        out.writeString(recipientName)

        if (sendToCustomer == null) out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(if (sendToCustomer) 1 else 0)
        }

        out.writeString(senderName)
    }
}
