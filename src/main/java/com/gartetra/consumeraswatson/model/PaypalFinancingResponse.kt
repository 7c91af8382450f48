/*
 * Data model for a JSON response holding a list of financing messages, with Gson filling the
 * fields through the @SerializedName keys and hand-written Parcelable code for passing it between
 * Android components. Each level writes its fields to a Parcel in a fixed order, and its Parcel
 * constructor reads them back in that same order. Strings go through writeString/readString, which
 * carry null themselves. Each nullable nested object or number is preceded by an int flag: 0 for
 * null, 1 for present. Changing the field order or a flag in one method without the matching
 * change in the other misaligns every later read.
 */
package com.gartetra.consumeraswatson.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PaypalFinancingResponse(
    @SerializedName("messages")
    val messages: List<Message>?
) : Parcelable {
    /**
     * Reads in the same order writeToParcel uses: the presence flag, then the size, then that many
     * Message records. A flag of 0 restores null. A flag of 1 with size 0 restores an empty list,
     * so null and empty stay distinct after a round trip.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) {
            null
        } else {
            val size = parcel.readInt()
            val list = ArrayList<Message>(size)
            for (i in 0 until size) {
                // Elements carry no per-item null flag, so each one is read directly through
                // Message.CREATOR; this matches the loop in writeToParcel.
                list.add(Message.CREATOR.createFromParcel(parcel))
            }
            list
        }
    )

    /**
     * Example: two messages produce the ints 1 and 2, followed by the fields of each message. A
     * null list writes only 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (messages == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(messages.size)
            for (message in messages) {
                message.writeToParcel(parcel, flags)
            }
        }
    }

    /**
     * Returns 0 because no level of this model holds file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that the Android
     * framework looks up when it rebuilds the object from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<PaypalFinancingResponse> {
        override fun createFromParcel(parcel: Parcel): PaypalFinancingResponse {
            return PaypalFinancingResponse(parcel)
        }

        override fun newArray(size: Int): Array<PaypalFinancingResponse?> {
            // Returns a null-filled array of the requested length, as Parcelable.Creator expects.
            return arrayOfNulls(size)
        }
    }

    /**
     * One entry of the messages list. It pairs the display text (content) with tracking and offer
     * details (meta), and either may be null.
     */
    data class Message(
        @SerializedName("content")
        val content: Content?,
        @SerializedName("meta")
        val meta: Meta?
    ) : Parcelable {
        /**
         * Kotlin evaluates constructor arguments left to right, so the content flag and content
         * are read before the meta flag. This is the same order writeToParcel writes them.
         */
        constructor(parcel: Parcel) : this(
            if (parcel.readInt() == 0) null else Content.CREATOR.createFromParcel(parcel),
            if (parcel.readInt() == 0) null else Meta.CREATOR.createFromParcel(parcel)
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Writes the content flag, then the content fields only when content is present.
            parcel.run {
                if (content == null) {
                    writeInt(0)
                }
                else {
                    writeInt(1)
                    content.writeToParcel(this, flags)
                }
            }
            parcel.run {
                if (meta == null) {
                    writeInt(0)
                }
                else {
                    writeInt(1)
                    meta.writeToParcel(this, flags)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Message> {
            override fun createFromParcel(parcel: Parcel): Message {
                return Message(parcel)
            }

            override fun newArray(size: Int): Array<Message?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Holds two variants of the text under the JSON keys "default" and "generic". Their type
         * Message.Content.Content resolves to the nested class declared inside this one, not to
         * this class itself.
         */
        data class Content(
            @SerializedName("default")
            val default: Message.Content.Content?,
            @SerializedName("generic")
            val generic: Message.Content.Content?
        ) : Parcelable {
            /**
             * Each variant has its own flag, so default can be null while generic is present.
             */
            constructor(parcel: Parcel) : this(
                if (parcel.readInt() == 0) null else Message.Content.Content.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else Message.Content.Content.CREATOR.createFromParcel(parcel)
            )

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.run {
                    if (default == null) {
                        writeInt(0)
                    }
                    else {
                        writeInt(1)
                        default.writeToParcel(this, flags)
                    }
                }
                parcel.run {
                    if (generic == null) {
                        writeInt(0)
                    }
                    else {
                        writeInt(1)
                        generic.writeToParcel(this, flags)
                    }
                }
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * This CREATOR builds the outer Message.Content. The nested class has its own CREATOR
             * for Message.Content.Content.
             */
            companion object CREATOR : Parcelable.Creator<Message.Content> {
                override fun createFromParcel(parcel: Parcel): Message.Content {
                    return Message.Content(parcel)
                }

                override fun newArray(size: Int): Array<Message.Content?> {
                    return arrayOfNulls(size)
                }
            }

            /**
             * Innermost text holder with a disclaimer string and a main string. Both strings are
             * written without flags because writeString records null itself.
             */
            data class Content(
                @SerializedName("disclaimer")
                val disclaimer: String?,
                @SerializedName("main")
                val main: String?
            ) : Parcelable {
                /**
                 * Reads disclaimer first and then main, matching the write order below.
                 */
                constructor(parcel: Parcel) : this(
                    parcel.readString(),
                    parcel.readString()
                )

                override fun writeToParcel(parcel: Parcel, flags: Int) {
                    parcel.writeString(disclaimer)
                    parcel.writeString(main)
                }

                override fun describeContents(): Int {
                    return 0
                }

                companion object CREATOR : Parcelable.Creator<Message.Content.Content> {
                    override fun createFromParcel(parcel: Parcel): Message.Content.Content {
                        return Message.Content.Content(parcel)
                    }

                    override fun newArray(size: Int): Array<Message.Content.Content?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }

        /**
         * Offer details: five optional strings followed by an optional Variables block. Only the
         * Variables block needs a presence flag.
         */
        data class Meta(
            @SerializedName("click_url")
            val clickUrl: String?,
            @SerializedName("credit_product_group")
            val creditProductGroup: String?,
            @SerializedName("impression_url")
            val impressionUrl: String?,
            @SerializedName("offer_country_code")
            val offerCountryCode: String?,
            @SerializedName("offer_type")
            val offerType: String?,
            @SerializedName("variables")
            val variables: Variables?
        ) : Parcelable {
            /**
             * The five strings are read in declaration order, clickUrl through offerType, and then
             * the Variables flag. This mirrors the writes in writeToParcel.
             */
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else Variables.CREATOR.createFromParcel(parcel)
            )

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(clickUrl)
                parcel.writeString(creditProductGroup)
                parcel.writeString(impressionUrl)
                parcel.writeString(offerCountryCode)
                parcel.writeString(offerType)
                parcel.run {
                    if (variables == null) {
                        writeInt(0)
                    }
                    else {
                        writeInt(1)
                        variables.writeToParcel(this, flags)
                    }
                }
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<Meta> {
                override fun createFromParcel(parcel: Parcel): Meta {
                    return Meta(parcel)
                }

                override fun newArray(size: Int): Array<Meta?> {
                    return arrayOfNulls(size)
                }
            }

            /**
             * Financing terms. The APR is kept as a string, the two amount bounds are nested
             * objects, and qualifying and totalPayments are nullable primitives. Parcel has no
             * slot for null primitives, so those two are flagged as well.
             */
            data class Variables(
                @SerializedName("apr")
                val apr: String?,
                @SerializedName("maximum_amount")
                val maximumAmount: Amount?,
                @SerializedName("minimum_amount")
                val minimumAmount: Amount?,
                @SerializedName("qualifying")
                val qualifying: Boolean?,
                @SerializedName("total_payments")
                val totalPayments: Int?
            ) : Parcelable {
                /**
                 * Each nullable primitive takes two ints when present and one when null. Example:
                 * qualifying = false is stored as 1, 0 and read back as false because 0 != 0 is
                 * false. A null qualifying is stored as 0 and read back as null.
                 */
                constructor(parcel: Parcel) : this(
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else Amount.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else Amount.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else parcel.readInt()
                )

                override fun writeToParcel(parcel: Parcel, flags: Int) {
                    parcel.writeString(apr)
                    parcel.run {
                        if (maximumAmount == null) {
                            writeInt(0)
                        }
                        else {
                            writeInt(1)
                            maximumAmount.writeToParcel(this, flags)
                        }
                    }
                    parcel.run {
                        if (minimumAmount == null) {
                            writeInt(0)
                        }
                        else {
                            writeInt(1)
                            minimumAmount.writeToParcel(this, flags)
                        }
                    }
                    parcel.run {
                        if (qualifying == null) {
                            writeInt(0)
                        }
                        else {
                            writeInt(1)
                            // At this point qualifying is smart-cast to a non-null Boolean, so
                            // this when covers both cases. It turns true into 1 and false into 0,
                            // matching the readInt() != 0 check on read.
                            writeInt(when (qualifying) {
                                true -> 1
                                false -> 0
                            })
                        }
                    }
                    parcel.run {
                        if (totalPayments == null) {
                            writeInt(0)
                        }
                        else {
                            writeInt(1)
                            // Example: totalPayments = 12 is written as 1 then 12.
                            writeInt(totalPayments)
                        }
                    }
                }

                override fun describeContents(): Int {
                    return 0
                }

                companion object CREATOR : Parcelable.Creator<Variables> {
                    override fun createFromParcel(parcel: Parcel): Variables {
                        return Variables(parcel)
                    }

                    override fun newArray(size: Int): Array<Variables?> {
                        return arrayOfNulls(size)
                    }
                }

                /**
                 * A money value with its currency code. The amount stays a string exactly as
                 * received and is never parsed to a number here.
                 */
                data class Amount(
                    @SerializedName("currency_code")
                    val currencyCode: String?,
                    @SerializedName("value")
                    val value: String?
                ) : Parcelable {
                    /**
                     * Reads currencyCode and then value, which is the order writeToParcel writes
                     * them.
                     */
                    constructor(parcel: Parcel) : this(
                        parcel.readString(),
                        parcel.readString()
                    )

                    override fun writeToParcel(parcel: Parcel, flags: Int) {
                        parcel.writeString(currencyCode)
                        parcel.writeString(value)
                    }

                    override fun describeContents(): Int {
                        return 0
                    }

                    companion object CREATOR : Parcelable.Creator<Amount> {
                        override fun createFromParcel(parcel: Parcel): Amount {
                            return Amount(parcel)
                        }

                        override fun newArray(size: Int): Array<Amount?> {
                            return arrayOfNulls(size)
                        }
                    }
                }
            }
        }

    }
}
