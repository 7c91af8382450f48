/*
 * Holds one catalog category as Gson reads it from JSON, with its products, looks, preview image
 * and render assets, and gives it value semantics through equals, hashCode and toString over all
 * seven fields. Only renderAssets and title are checked for null at construction; the other five
 * may be null, and equals, hashCode and toString handle that. PrivotorResponse walks these objects
 * when it searches for products and categories, using the first render asset to decide a
 * category's feature type.
 */
package app.privotor.catalog;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PrivotorCategory implements Serializable {
    /**
     * JSON keys differ from field names, so each field names its key; renaming a field leaves
     * parsing unchanged, while changing an annotation value changes which JSON key fills the
     * field.
     */
    @SerializedName(value = "id")
    private final String id;
    @SerializedName(value = "localization_key")
    private final String localizationKey;
    @SerializedName(value = "looks")
    private final List<PrivotorLook> looks;
    @SerializedName(value = "preview_image")
    private final String previewImage;
    @SerializedName(value = "products")
    private final List<PrivotorProduct> products;
    @SerializedName(value = "render_assets")
    private final List<String> renderAssets;
    @SerializedName(value = "title")
    private final String title;

    public PrivotorCategory(String id, String localizationKey, List<PrivotorLook> looks, String previewImage, List<PrivotorProduct> products, List<String> renderAssets, String title) {
        // A null renderAssets or title fails here with a Kotlin null-check exception naming the
        // parameter, which is what lets hashCode call their hashCode without a guard.
        Intrinsics.checkNotNullParameter(renderAssets, "renderAssets");
        Intrinsics.checkNotNullParameter(title, "title");
        this.id = id;
        this.localizationKey = localizationKey;
        this.looks = looks;
        this.previewImage = previewImage;
        this.products = products;
        this.renderAssets = renderAssets;
        this.title = title;
    }

    // Each set bit in mask replaces the matching optional argument with null.
    public PrivotorCategory(String id, String localizationKey, List looks, String previewImage, List products, List renderAssets, String title, int mask, DefaultConstructorMarker marker) {
        // For example mask 5 (1 + 4) passes null for id and looks and keeps the other arguments;
        // renderAssets and title are never masked, so they still go through the null checks of the
        // main constructor.
        this((mask & 1) != 0 ? null : id, (mask & 2) != 0 ? null : localizationKey, (mask & 4) != 0 ? null : looks, (mask & 8) != 0 ? null : previewImage, (mask & 16) != 0 ? null : products, renderAssets, title);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PrivotorCategory)) {
            return false;
        }
        PrivotorCategory privotorCategory = (PrivotorCategory) obj;
        // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals, so the lists
        // compare element by element, including nested looks and products.
        return Intrinsics.areEqual(this.id, privotorCategory.id) && Intrinsics.areEqual(this.localizationKey, privotorCategory.localizationKey) && Intrinsics.areEqual(this.looks, privotorCategory.looks) && Intrinsics.areEqual(this.previewImage, privotorCategory.previewImage) && Intrinsics.areEqual(this.products, privotorCategory.products) && Intrinsics.areEqual(this.renderAssets, privotorCategory.renderAssets) && Intrinsics.areEqual(this.title, privotorCategory.title);
    }

    public final String getId() {
        return this.id;
    }

    public final String getLocalizationKey() {
        return this.localizationKey;
    }

    public final List<PrivotorLook> getLooks() {
        return this.looks;
    }

    public final String getPreviewImage() {
        return this.previewImage;
    }

    public final List<PrivotorProduct> getProducts() {
        return this.products;
    }

    /**
     * Returns the stored list itself; PrivotorResponse reads only its first element to decide
     * which feature type this category belongs to.
     */
    public final List<String> getRenderAssets() {
        return this.renderAssets;
    }

    public final String getTitle() {
        return this.title;
    }

    @Override
    public int hashCode() {
        String id = this.id;
        int hashCode = id == null ? 0 : id.hashCode();
        String localizationKey = this.localizationKey;
        int hashCode2 = localizationKey == null ? 0 : localizationKey.hashCode();
        List<PrivotorLook> looks = this.looks;
        int hashCode3 = looks == null ? 0 : looks.hashCode();
        String previewImage = this.previewImage;
        int hashCode4 = previewImage == null ? 0 : previewImage.hashCode();
        List<PrivotorProduct> products = this.products;
        // Folds the seven field hashes in equals order with multiplier 31, using 0 for null; with
        // the first five fields null the result reduces to renderAssets.hashCode() * 31 +
        // title.hashCode().
        return (((((((((((hashCode * 31) + hashCode2) * 31) + hashCode3) * 31) + hashCode4) * 31) + (products != null ? products.hashCode() : 0)) * 31) + this.renderAssets.hashCode()) * 31) + this.title.hashCode();
    }

    @Override
    public String toString() {
        String id = this.id;
        String localizationKey = this.localizationKey;
        List<PrivotorLook> looks = this.looks;
        String previewImage = this.previewImage;
        List<PrivotorProduct> products = this.products;
        List<String> renderAssets = this.renderAssets;
        String title = this.title;
        return "PrivotorCategory(id=" + id + ", localizationKey=" + localizationKey + ", looks=" + looks + ", previewImage=" + previewImage + ", products=" + products + ", renderAssets=" + renderAssets + ", title=" + title + ")";
    }
}
