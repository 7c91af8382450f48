/*
 * Wraps a store-stock result: a store count and a list of Store entries, both nullable. In the
 * parcel, each nullable field starts with an int flag, 1 for present and 0 for null, and the
 * reader checks that flag before it reads the value.
 */
package com.gartetra.consumeraswatson.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class StoresStockResponse(
        @SerializedName("numberOfStores") val numberOfStores: Int?,
        @SerializedName("pointsOfService") val stores: List<Store>?
): Parcelable {

    companion object CREATOR : Parcelable.Creator<StoresStockResponse> {
        override fun createFromParcel(parcel: Parcel): StoresStockResponse {
            return StoresStockResponse(
                    if(parcel.readInt() == 0) null else parcel.readInt(),
                    if(parcel.readInt() == 0) null else ArrayList<Store>().apply{
                        // The list is stored as its size and then each Store as a Serializable, so
                        // two stores are laid out as 1, 2, store, store.
                        val size = parcel.readInt()
                        for(i in 0 until size){
                            add(parcel.readSerializable() as Store)
                        }
                    }
            )
        }

        override fun newArray(size: Int): Array<StoresStockResponse?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            numberOfStores?.let{
                writeInt(1)
                writeInt(it)
            } ?: run {
                writeInt(0)
            }

            stores?.let{
                writeInt(1)
                writeInt(it.size)
                for(store in it){
                    writeSerializable(store)
                }
            } ?: run {
                writeInt(0)
            }
        }
    }
}
