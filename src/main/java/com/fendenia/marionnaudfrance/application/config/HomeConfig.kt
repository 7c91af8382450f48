/*
 * Describes one configuration entry, filled by Gson through the SerializedName keys or by hand
 * from a Gson LinkedTreeMap through fromMap, which reads each key and converts numeric values with
 * asInteger. In fromMap, id and classType are cast to String and order is forced non-null, so a
 * map missing any of these throws; the other fields fall back to null.
 */
package com.fendenia.marionnaudfrance.application.config

import com.google.gson.annotations.SerializedName
import com.google.gson.internal.LinkedTreeMap

data class HomeConfig(
    @SerializedName("id") val id: String,
    @SerializedName("classType") val classType: String,
    @SerializedName("layout") val layout: Int?,
    @SerializedName("title") val title: String?,
    @SerializedName("configKey") val configKey: String?,
    @SerializedName("order") val order: Int,
    @SerializedName("datasourceIndex") val datasourceIndex: Int?
) {
    companion object {
        @JvmStatic
        fun fromMap(map: LinkedTreeMap<String, Any>) = with (map) {
            HomeConfig(
                id              = get("id") as String,
                classType       = get("classType") as String,
                layout          = asInteger(get("layout")),
                title           = get("title") as? String,
                configKey       = get("configKey") as? String,
                order           = asInteger(get("order"))!!,
                datasourceIndex = asInteger(get("datasourceIndex"))
            )
        }

        // Gson parses JSON numbers as Double, so accept any numeric form
        private fun asInteger(o: Any?) = when(o) {
            is Int    -> o
            is Double -> o.toInt()
            is Float  -> o.toInt()
            // An absent key and any other type, such as a Long or a numeric string, both yield
            // null; a Double like 3.9 is truncated to 3.
            null      -> null
            else      -> null
        }
    }
}
