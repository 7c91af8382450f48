/*
 * Gson fills this map from a JSON object whose values are arrays of street suggestions.
 * getSuggestions joins every key's list into one list, in the map's iteration order.
 */
package com.gartetra.consumeraswatson.model.inputAssistence

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class InputAssistenceStreetResponse: HashMap<String, List<InputAssistenceStreetResponse.Suggestion>>() {
    // Flattens the suggestion lists of all keys into a single list
    fun getSuggestions(): List<Suggestion> {
        val suggestions = ArrayList<Suggestion>()

        values.forEach {
            suggestions.addAll(it.map { s ->  s})
        }

        // Returns a read-only copy, so later changes to the map do not reach the caller; an empty
        // map gives an empty list.
        return suggestions.toList()
    }

    data class Suggestion(
        @SerializedName("locality") val locality: String,
        @SerializedName("localityId") val localityId: String,
        @SerializedName("postalCode") val postalCode: String,
        @SerializedName("streetId") val streetId: String,
        @SerializedName("streetName") val streetName: String
    ) : Serializable {
        /**
         * Shows only the street name, without postal code or locality.
         */
        val label: String
            get() = streetName
    }
}
