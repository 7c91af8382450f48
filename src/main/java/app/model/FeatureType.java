/*
 * Enumerates six makeup features, each with a lowercase label, and offers two lookups through the
 * LOOKUP object: an exact label match through a map built once when the enum loads, and a looser
 * resolve that first maps some product names to feature labels and then matches enum names
 * ignoring case.
 */
package app.model;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/**
 * Makeup feature types.
 * */
public enum FeatureType {

    EYESHADOW("eyeshadow"),
    EYELASHES("eyelashes"),
    EYELINER("eyeliner"),
    KOHL("kohl"),
    CHEEKS("cheeks"),
    LIPS("lips");

    private final String label;

    public final String getLabel() {
        return this.label;
    }

    /**
     * Returns the shared map itself, keyed by label in declaration order.
     */
    public static Map getLabelMap() {
        return labelMap;
    }

    public static final FeatureLookup LOOKUP = new FeatureLookup(null);

    FeatureType(String label) {
        this.label = label;
    }

    private static final Map<String, FeatureType> labelMap;

    static {
        FeatureType[] types = values();
        // The capacity mapCapacity gives for the constant count is raised to at least 16.
        int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(types.length), 16);
        Map<String, FeatureType> map = new LinkedHashMap<>(capacity);

        for (FeatureType element : types) {
            // Labels are distinct, so no entry overwrites another.
            map.put(element.getLabel(), element);
        }

        labelMap = map;


    }

    public static final class FeatureLookup {
        public final FeatureType fromLabel(String value) {
            Intrinsics.checkNotNullParameter(value, "value");
            // Matching is exact and case-sensitive; an unknown label such as "Lips" returns null.
            return (FeatureType)FeatureType.getLabelMap().get(value);
        }

        /**
         * Maps product names to feature labels, then matches enum names ignoring case. */
        public final FeatureType resolve(String name) {
            // For example "blush" becomes "cheeks", which matches CHEEKS ignoring case; other
            // names pass through unchanged, so "LIPS" also finds LIPS.
            String mappedName = name;
            if (name != null) {
                switch(name) {
                    case "mascara":
                        mappedName = FeatureType.EYELASHES.getLabel();
                        break;
                    case "blush":
                        mappedName = FeatureType.CHEEKS.getLabel();
                        break;
                    case "foundation":
                        mappedName = FeatureType.KOHL.getLabel();
                        break;
                    case "lipcolor":
                        mappedName = FeatureType.LIPS.getLabel();
                }
            }

            FeatureType[] types = FeatureType.values();
            int count = types.length;
            int index = 0;

            FeatureType type;
            while(index < count) {
                type = types[index];
                if (StringsKt.equals(type.name(), mappedName, true)) {
                    return type;
                }
                ++index;
            }

            // Null or unmatched names end here and return null.
            return null;
        }

        public FeatureLookup(DefaultConstructorMarker marker) {
            this();
        }

        private FeatureLookup() {
        }
    }
}
