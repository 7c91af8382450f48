/*
 * Models search facets: each Facet groups Values, and each Value may carry a chain of nested Query
 * objects. All three types are Parcelable and write their children inline into the same Parcel, so
 * a Facet's parcel holds every Value and Query in sequence. Booleans are stored as 1 or 0 ints,
 * and nullable counts and queries are preceded by a presence flag.
 */
package com.gartetra.consumeraswatson.model.facets

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Facet(
        @SerializedName("code") val code: String,
        @SerializedName("visible") val visible: Boolean = true,
        @SerializedName("name") val name: String,
        @SerializedName("multiSelect") val multiSelect: Boolean,
        @SerializedName("category") val category: Boolean,
        @SerializedName("values") val values: List<Value>
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<Facet> {
        override fun createFromParcel(parcel: Parcel): Facet {
            return Facet(
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    ArrayList<Value>().apply {
                        // The count written by writeToParcel tells the reader how many Values
                        // follow inline. Each Value reads its own fields from the same Parcel
                        // position.
                        val size = parcel.readInt()

                        for (i in 0 until size) {
                            add(Value.createFromParcel(parcel))
                        }
                    }
            )
        }

        override fun newArray(size: Int): Array<Facet?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(code)
            writeInt(if (visible) 1 else 0)
            writeString(name)
            writeInt(if (multiSelect) 1 else 0)
            writeInt(if (category) 1 else 0)

            // Writing the size first lets createFromParcel read back exactly that many Values. An
            // empty list writes only 0.
            writeInt(values.size)
            values.forEach {
                it.writeToParcel(this, flags)
            }
        }
    }

    data class Value(
            @SerializedName("code") val code: String,
            @SerializedName("name") val name: String,
            @SerializedName("selected") val selected: Boolean,
            @SerializedName("count") val count: Int?,
            @SerializedName("query") private val query: Query?,
            @SerializedName("additionalValue") val additionalValue: String?
    ) : Parcelable {
        /**
         * Reads the value of the Query nested inside this Value's query. For example, Query(query
         * = Query(value = "x")) yields "x". The result is null if either level is missing.
         */
        val queryValue: String? get() = query?.query?.value

        companion object CREATOR : Parcelable.Creator<Value> {
            override fun createFromParcel(parcel: Parcel): Value {
                // Mirrors writeToParcel: code, name, selected, count with its flag, query with its
                // flag, then additionalValue, which may come back null.
                return Value(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt() != 0,
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        if (parcel.readInt() == 0) null else Query.createFromParcel(parcel),
                        parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<Value?> = arrayOfNulls(size)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.run {
                writeString(code)
                writeString(name)
                writeInt(if (selected) 1 else 0)
                count?.let {
                    writeInt(1)
                    writeInt(it)
                } ?: run {
                    writeInt(0)
                }

                // query is a val, so it is smart-cast to non-null inside let. A 0 flag tells the
                // reader to skip Query parsing.
                query?.let {
                    writeInt(1)
                    query.writeToParcel(dest, flags)
                } ?: run {
                    writeInt(0)
                }

                writeString(additionalValue)
            }

        }

        data class Query(
                @SerializedName("query") val query: Query?,
                @SerializedName("value") val value: String?,
                @SerializedName("url") val url: String?
        ) : Parcelable {
            companion object CREATOR : Parcelable.Creator<Query> {
                override fun createFromParcel(parcel: Parcel): Query {
                    // Recurses into this CREATOR for each flagged nested level. A two-level chain
                    // is laid out as 1, 0, inner value, inner url, outer value, outer url.
                    return Query(
                            if (parcel.readInt() == 0) null else createFromParcel(parcel),
                            parcel.readString(),
                            parcel.readString()
                    )
                }

                override fun newArray(size: Int): Array<Query?> = arrayOfNulls(size)
            }

            override fun describeContents(): Int = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.run {
                    query?.let {
                        writeInt(1)
                        query.writeToParcel(this, flags)
                    } ?: run {
                        writeInt(0)
                    }

                    writeString(value)
                    writeString(url)
                }
            }
        }
    }
}
