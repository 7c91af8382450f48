/*
 * Holds one look read from JSON: its id, title and render assets plus the single product it
 * applies, with an optional localization key and render shape. Four of the six fields are
 * null-checked at construction, so only localizationKey and renderShape can be null, and equals,
 * hashCode and toString are built over all six.
 */
package app.privotor.catalog;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PrivotorLook implements Serializable {
    @SerializedName(value = "id")
    private final String id;
    @SerializedName(value = "localization_key")
    private final String localizationKey;
    @SerializedName(value = "render_assets")
    private final List<String> renderAssets;
    @SerializedName(value = "render_shape")
    private final String renderShape;
    @SerializedName(value = "product")
    private final PrivotorProduct product;
    @SerializedName(value = "title")
    private final String title;

    public PrivotorLook(String id, String localizationKey, List<String> renderAssets, String renderShape, PrivotorProduct product, String title) {
        // id, renderAssets, product and title must be non-null; a null fails here with an
        // exception naming the parameter, which lets hashCode call their hashCode directly.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(renderAssets, "renderAssets");
        Intrinsics.checkNotNullParameter(product, "product");
        Intrinsics.checkNotNullParameter(title, "title");
        this.id = id;
        this.localizationKey = localizationKey;
        this.renderAssets = renderAssets;
        this.renderShape = renderShape;
        this.product = product;
        this.title = title;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PrivotorLook)) {
            return false;
        }
        PrivotorLook privotorLook = (PrivotorLook) obj;
        // Compares all six fields with null-tolerant equality; the nested product is compared with
        // PrivotorProduct.equals, so two looks differing only in one product field are unequal.
        return Intrinsics.areEqual(this.id, privotorLook.id) && Intrinsics.areEqual(this.localizationKey, privotorLook.localizationKey) && Intrinsics.areEqual(this.renderAssets, privotorLook.renderAssets) && Intrinsics.areEqual(this.renderShape, privotorLook.renderShape) && Intrinsics.areEqual(this.product, privotorLook.product) && Intrinsics.areEqual(this.title, privotorLook.title);
    }

    public final String getLocalizationKey() {
        return this.localizationKey;
    }

    public final PrivotorProduct getProduct() {
        return this.product;
    }

    public final List<String> getRenderAssets() {
        return this.renderAssets;
    }

    public final String getRenderShape() {
        return this.renderShape;
    }

    public final String getTitle() {
        return this.title;
    }

    @Override
    public int hashCode() {
        // Starts from id's hash already multiplied by 31, then adds each later field and
        // multiplies again, with 0 standing for a null localizationKey or renderShape; product
        // contributes its full hash.
        int hashCode = this.id.hashCode() * 31;
        String localizationKey = this.localizationKey;
        int hashCode2 = localizationKey == null ? 0 : localizationKey.hashCode();
        int hashCode3 = this.renderAssets.hashCode();
        String renderShape = this.renderShape;
        return ((((((((hashCode + hashCode2) * 31) + hashCode3) * 31) + (renderShape != null ? renderShape.hashCode() : 0)) * 31) + this.product.hashCode()) * 31) + this.title.hashCode();
    }

    @Override
    public String toString() {
        return "PrivotorLook(id=" + this.id + ", localizationKey=" + this.localizationKey + ", renderAssets=" + this.renderAssets + ", renderShape=" + this.renderShape + ", product=" + this.product + ", title=" + this.title + ")";
    }
}
