/*
 * Holds one variant dimension of a product as Gson reads it: the available options, the selected
 * one and a variant type string. The options list has a wildcard type, so a list of any
 * VariantOption subtype can be stored. getOptions hands that same list back typed as
 * List<Product.VariantOption>.
 */
package com.gartetra.consumeraswatson.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public final class BaseOption implements Serializable {
    @SerializedName("options")
    private List<? extends Product.VariantOption> options;
    @SerializedName("selected")
    private Product.VariantOption selected;
    @SerializedName("variantType")
    private String variantType;

    /**
     * An unchecked cast of the stored list itself, not a copy; reading elements works for a list
     * of any subtype.
     */
    public final List<Product.VariantOption> getOptions() {
        return (List<Product.VariantOption>) this.options;
    }

    public final Product.VariantOption getSelected() {
        return this.selected;
    }

    public final String getVariantType() {
        return this.variantType;
    }

    public final void setOptions(List<? extends Product.VariantOption> options) {
        this.options = options;
    }

    public final void setSelected(Product.VariantOption selected) {
        this.selected = selected;
    }

    public final void setVariantType(String variantType) {
        this.variantType = variantType;
    }
}
