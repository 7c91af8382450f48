/*
 * Models a suggestion response read with Gson as a map from string keys to lists of suggestions,
 * each pairing a suggestion text with a civility value, and flattens every list into one list on
 * demand.
 */
package com.gartetra.consumeraswatson.model.inputAssistence;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class InputAssistenceResponse extends HashMap<String, List<? extends InputAssistenceResponse.Suggestion>> {

    /**
     * Walks the map values in HashMap iteration order, which is not tied to key order, so each
     * key's suggestions stay together but the groups come in no fixed order; e.g. {a:[x,y], b:[z]}
     * yields [x,y,z] or [z,x,y].
     */
    public final List<Suggestion> getSuggestions() {
        List<Suggestion> list = new ArrayList<>();
        for (List<? extends Suggestion> it : this.values()) {
            // The buffer is sized from each list's size; 10 applies only to iterables without a
            // known size.
            Collection<Suggestion> c = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(it, 10));
            for (Suggestion item : it) {
                c.add(item);
            }
            list.addAll((Collection) c);
        }
        // Returns a new list, so changing it does not change the lists held in the map.
        return CollectionsKt.toList(list);
    }

    public static final class Suggestion implements Serializable {

        @SerializedName("suggestion")
        private final String suggestion;

        @SerializedName("civility")
        private final String civility;

        public Suggestion(String suggestion, String civility) {
            this.suggestion = suggestion;
            this.civility = civility;
        }

        public final String getCivility() {
            return this.civility;
        }

        public final String getSuggestion() {
            return this.suggestion;
        }
    }
}
