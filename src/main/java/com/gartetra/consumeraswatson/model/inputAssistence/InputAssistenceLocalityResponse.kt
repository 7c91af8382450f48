/*
 * Gson fills this map from a JSON object whose values are arrays of suggestions. getSuggestions
 * merges every key's list into one list in the map's iteration order.
 */
package com.gartetra.consumeraswatson.model.inputAssistence

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class InputAssistenceLocalityResponse: HashMap<String, List<InputAssistenceLocalityResponse.Suggestion>>() {
    // Flattens the suggestion lists of all keys into a single list
    fun getSuggestions(): List<Suggestion> {
        val suggestions = ArrayList<Suggestion>()

        values.forEach {
            suggestions.addAll(it.map { s ->  s})
        }

        // Returns a read-only copy; an empty map gives an empty list.
        return suggestions.toList()
    }

    data class Suggestion(
        @SerializedName("locality") val locality: String,
        @SerializedName("localityId") val localityId: String,
        @SerializedName("postalCode") val postalCode: String
    ) : Serializable {
        /**
         * Postal code "1000" with locality "Brussels" gives "1000 Brussels".
         */
        val label: String
            get() = "$postalCode $locality"
    }
}
