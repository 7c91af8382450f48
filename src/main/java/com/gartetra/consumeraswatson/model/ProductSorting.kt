/*
 * Pairs a sorting key with a private label that callers can read only through getLabel, which
 * localizes a label that is not empty.
 */
package com.gartetra.consumeraswatson.model

import android.content.Context
import android.text.TextUtils

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ProductSorting(
    @SerializedName("sortingKey")
    val key: String,
    @SerializedName("sortingLabel")
    private val label: String
) : Serializable {

    fun getLabel(context: Context): String {
        // An empty label is returned as it is, with no lookup.
        return if (TextUtils.isEmpty(label)) label else SignupFormItem.getLocalizedString(context, label)
    }

}
