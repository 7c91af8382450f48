/*
 * Records a chosen product together with an optional feature type and a shape string, with
 * value-based equals, hashCode and toString and a copy that replaces chosen fields.
 */
package app.model;

import app.privotor.catalog.PrivotorProduct;
import kotlin.jvm.internal.Intrinsics;

public final class MakeUpSelection {

    private final PrivotorProduct product;

    private final FeatureType type;

    private final String shape;

    /**
     * Product and shape must be non-null; type may be null.
     */
    public MakeUpSelection(PrivotorProduct product, FeatureType type, String shape) {
        Intrinsics.checkNotNullParameter(product, "product");
        Intrinsics.checkNotNullParameter(shape, "shape");
        this.product = product;
        this.type = type;
        this.shape = shape;
    }

    /**
     * Each mask bit keeps the existing field instead of the argument: 1 product, 2 type, 4 shape;
     * for example mask 5 keeps product and shape and takes the new type. The marker is ignored.
     */
    public static MakeUpSelection copy$default(MakeUpSelection selection, PrivotorProduct product, FeatureType type, String shape, int mask, Object marker) {
        return selection.copy((mask & 1) != 0 ? selection.product : product, (mask & 2) != 0 ? selection.type : type, (mask & 4) != 0 ? selection.shape : shape);
    }

    /**
     * Builds a new instance and leaves this one unchanged.
     */
    public final MakeUpSelection copy(PrivotorProduct product, FeatureType type, String shape) {
        Intrinsics.checkNotNullParameter(product, "product");
        Intrinsics.checkNotNullParameter(shape, "shape");
        return new MakeUpSelection(product, type, shape);
    }

    public final PrivotorProduct getProduct() {
        return this.product;
    }

    public final String getShape() {
        return this.shape;
    }

    public final FeatureType getType() {
        return this.type;
    }

    public String toString() {
        return "MakeUpSelection(product=" + this.product + ", type=" + this.type + ", shape=" + this.shape + ")";
    }

    public int hashCode() {
        int result = this.product.hashCode();
        FeatureType featureType = this.type;
        int typeHash;
        // A null type adds 0, so hashing never dereferences it.
        if (featureType == null) {
            typeHash = 0;
        } else {
            typeHash = featureType.hashCode();
        }

        result = result * 31 + typeHash;
        result = result * 31 + this.shape.hashCode();
        return result;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MakeUpSelection)) {
            return false;
        }
        MakeUpSelection other = (MakeUpSelection) o;
        // The type is compared by identity, which suffices for enum constants and also equates two
        // nulls.
        return Intrinsics.areEqual(this.product, other.product) && this.type == other.type && Intrinsics.areEqual(this.shape, other.shape);
    }
}
