/*
 * Holds one product as Gson fills it from JSON: color data, description, barcode fields, gloss and
 * transparency values, image, related product ids, title and a nested provider map. There is no
 * declared constructor and the fields are not final; Gson sets them from the annotated keys, a
 * missing key leaves null or 0.0, and setTitle is the one setter. equals, hashCode and toString
 * cover all twelve fields, and PrivotorResponse matches products by getId and follows related ids
 * to other products.
 */
package app.privotor.catalog;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PrivotorProduct implements Serializable {
    @SerializedName(value = "color")
    private String color;
    @SerializedName(value = "color_description")
    private String colorDescription;
    @SerializedName(value = "description")
    private String description;
    @SerializedName(value = "ean")
    private Boolean ean;
    /**
     * Unlike the other keys this one is camelCase in the JSON, so the annotation must read exactly
     * eanCode.
     */
    @SerializedName(value = "eanCode")
    private String eanCode;
    /**
     * Primitive, so a missing gloss key reads as 0.0 rather than null; the same holds for
     * transparency.
     */
    @SerializedName(value = "gloss")
    private double gloss;
    @SerializedName(value = "id")
    private String id;
    @SerializedName(value = "image")
    private String image;
    /**
     * Ids of other products; PrivotorResponse.getProductWithRelated looks each one up with
     * findProduct.
     */
    @SerializedName(value = "related")
    private List<String> related;
    @SerializedName(value = "transparency")
    private double transparency;
    @SerializedName(value = "title")
    private String title;
    /**
     * Outer map keyed by string to inner string-to-string maps; the getter returns this same map,
     * so changes made by callers show here and alter hashCode.
     */
    @SerializedName(value = "provider_info")
    private HashMap<String, HashMap<String, String>> providerInfo;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PrivotorProduct)) {
            return false;
        }
        PrivotorProduct privotorProduct = (PrivotorProduct) obj;
        // Doubles are boxed so Double.equals applies: NaN equals NaN while 0.0 and -0.0 differ,
        // which keeps equals in line with the Double.hashCode calls in hashCode.
        return Intrinsics.areEqual(this.color, privotorProduct.color) && Intrinsics.areEqual(this.colorDescription, privotorProduct.colorDescription) && Intrinsics.areEqual(this.description, privotorProduct.description) && Intrinsics.areEqual(this.ean, privotorProduct.ean) && Intrinsics.areEqual(this.eanCode, privotorProduct.eanCode) && Intrinsics.areEqual(Double.valueOf(this.gloss), Double.valueOf(privotorProduct.gloss)) && Intrinsics.areEqual(this.id, privotorProduct.id) && Intrinsics.areEqual(this.image, privotorProduct.image) && Intrinsics.areEqual(this.related, privotorProduct.related) && Intrinsics.areEqual(Double.valueOf(this.transparency), Double.valueOf(privotorProduct.transparency)) && Intrinsics.areEqual(this.title, privotorProduct.title) && Intrinsics.areEqual(this.providerInfo, privotorProduct.providerInfo);
    }

    public final String getColor() {
        return this.color;
    }

    public final String getColorDescription() {
        return this.colorDescription;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getEanCode() {
        return this.eanCode;
    }

    public final String getId() {
        return this.id;
    }

    public final String getImage() {
        return this.image;
    }

    public final HashMap<String, HashMap<String, String>> getProviderInfo() {
        return this.providerInfo;
    }

    public final List<String> getRelated() {
        return this.related;
    }

    public final String getTitle() {
        return this.title;
    }

    public final double getTransparency() {
        return this.transparency;
    }

    @Override
    public int hashCode() {
        String color = this.color;
        // Folds fields in the same order as equals with multiplier 31; the nullable ean, eanCode,
        // image, related, title and providerInfo add 0 when null.
        int hashCode = (this.description.hashCode() + ((this.colorDescription.hashCode() + (color.hashCode() * 31)) * 31)) * 31;
        Boolean ean = this.ean;
        int hashCode2 = (this.id.hashCode() + ((Double.hashCode(this.gloss) + ((((hashCode + (ean == null ? 0 : ean.hashCode())) * 31) + (this.eanCode == null ? 0 : this.eanCode.hashCode())) * 31)) * 31)) * 31;
        String image = this.image;
        int hashCode3 = (hashCode2 + (image == null ? 0 : image.hashCode())) * 31;
        List<String> related = this.related;
        int hashCode4 = (Double.hashCode(this.transparency) + ((hashCode3 + (related == null ? 0 : related.hashCode())) * 31)) * 31;
        String title = this.title;
        int hashCode5 = (hashCode4 + (title == null ? 0 : title.hashCode())) * 31;
        HashMap<String, HashMap<String, String>> providerInfo = this.providerInfo;
        return hashCode5 + (providerInfo != null ? providerInfo.hashCode() : 0);
    }

    /**
     * Changes title in place, which changes equals and hashCode, so a product must not be edited
     * while it is held in a hashed set or as a map key.
     */
    public final void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "PrivotorProduct(color=" + this.color + ", colorDescription=" + this.colorDescription + ", description=" + this.description + ", ean=" + this.ean + ", eanCode=" + this.eanCode + ", gloss=" + this.gloss + ", id=" + this.id + ", image=" + this.image + ", related=" + this.related + ", transparency=" + this.transparency + ", title=" + this.title + ", providerInfo=" + this.providerInfo + ")";
    }
}
