/*
 * Models a reply to choosing a payment mode: an optional follow-up string and an optional redirect
 * giving the page to open, the HTTP method and the parameters. Both the outer reply and the nested
 * redirect are Gson-mapped and Parcelable. The outer writer embeds the redirect's own parcel data
 * after a presence flag, so the outer creator must call the redirect's creator at exactly that
 * point in the stream.
 */
package com.gartetra.consumeraswatson.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.HashMap

data class PaymentModeResponse(
    @SerializedName("followUp")
    val followUp: String?,
    @SerializedName("paymentPageRedirect")
    val paymentPageRedirect: PaymentPageRedirect?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(followUp)
        // A leading 0 or 1 marks whether a redirect follows; the reader checks this flag before
        // delegating, so a null redirect takes up only one int.
        if (paymentPageRedirect == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            paymentPageRedirect.writeToParcel(dest, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<PaymentModeResponse> {
        override fun createFromParcel(parcel: Parcel): PaymentModeResponse {
            return PaymentModeResponse(
                parcel.readString(),
                    if (parcel.readInt() == 0) null else PaymentPageRedirect.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<PaymentModeResponse?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Gson fills url from either the url or targetUrl key, and parameters from either parameters
     * or requestParameters, so both JSON shapes decode into this one type.
     */
    data class PaymentPageRedirect(
        @SerializedName("httpMethod")
        val httpMethod: String?,
        @SerializedName(value = "url", alternate = arrayOf("targetUrl"))
        val url: String?,
        @SerializedName(value = "parameters", alternate = arrayOf("requestParameters"))
        val parameters: HashMap<String, String>?
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(httpMethod);
            dest.writeString(url)
            if (parameters == null) {
                dest.writeInt(0);
            } else {
                dest.writeInt(1);
                // The map is laid out as a presence flag, an entry count, then alternating key and
                // value strings; two entries are written as 1, 2, k1, v1, k2, v2.
                dest.writeInt(parameters.size);
                for ((key, value) in parameters) {
                    dest.writeString(key)
                    dest.writeString(value);
                }
            }
        }

        companion object CREATOR : Parcelable.Creator<PaymentPageRedirect> {
            // Entries are read as written, without null checks on keys or values
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): PaymentPageRedirect {
                val httpMethod = parcel.readString();
                val url = parcel.readString()
                val hasParameters = parcel.readInt();
                var parameters : HashMap<String?, String?>? = null
                if (hasParameters != 0) {
                    val sz = parcel.readInt();
                    parameters  = HashMap(sz)

                    for (i in 0 until sz) {
                        parameters.put(parcel.readString(), parcel.readString()) ;

                    }
                }
                return PaymentPageRedirect(httpMethod, url, parameters as HashMap<String, String>?)
            }

            override fun newArray(size: Int): Array<PaymentPageRedirect?> {
                return arrayOfNulls(size)
            }
        }
    }
}
