/*
 * Models a makeup look as a list of items, each pairing a shape string and a color with an
 * optional feature type and an alpha value; both classes compare and hash by value, so two looks
 * are equal exactly when their item lists hold equal items in the same order.
 */
package app.looks;

import java.util.List;

import app.model.FeatureType;
import kotlin.jvm.internal.Intrinsics;

/**
 * Makeup look model.
 * */
public final class MakeupLook {

    /**
     * Items in a makeup look */
    public static final class Item {

        private final String shape;

        private final MakeupColor color;

        private final FeatureType type;

        private final double alpha;

        /**
         * Shape and color must be non-null; type may be null.
         */
        public Item(String shape, MakeupColor color, FeatureType type, double alpha) {
            Intrinsics.checkNotNullParameter(shape, "shape");
            Intrinsics.checkNotNullParameter(color, "color");
            this.shape = shape;
            this.color = color;
            this.type = type;
            this.alpha = alpha;
        }

        public final MakeupColor getColor() {
            return color;
        }

        public final String getShape() {
            return shape;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Item)) {
                return false;
            }
            Item other = (Item) o;
            if (!Intrinsics.areEqual(shape, other.shape)) {
                return false;
            }
            if (!Intrinsics.areEqual(color, other.color)) {
                return false;
            }
            if (type != other.type) {
                return false;
            }
            // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike
            // ==.
            if (Double.compare(alpha, other.alpha) != 0) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Folds fields in the same order as equals, with a null type adding 0; for example
            // shape hash 2, color hash 3, null type and alpha hash 5 give ((2*31+3)*31+0)*31+5 =
            // 62470.
            int result = (shape.hashCode() * 31 + color.hashCode()) * 31;
            FeatureType featureType = type;
            return (result + (featureType == null ? 0 : featureType.hashCode())) * 31 + Double.hashCode(alpha);
        }

        @Override
        public String toString() {
            return "Item(shape=" + shape + ", color=" + color + ", type=" + type + ", alpha=" + alpha + ")";
        }
    }

    public MakeupLook(List<Item> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        // Keeps the caller's list itself, so later changes to that list alter this look's equality
        // and hash.
        this.items = items;
    }

    private final List<Item> items;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MakeupLook)) {
            return false;
        }
        MakeupLook other = (MakeupLook) o;
        if (!Intrinsics.areEqual(items, other.items)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }

    @Override
    public String toString() {
        return "MakeupLook(items=" + items + ")";
    }
}
