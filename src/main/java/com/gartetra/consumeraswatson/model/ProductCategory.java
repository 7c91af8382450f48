/*
 * Represents one node of a category tree parsed by Gson, with child categories of the same type
 * nested inside it, plus display data such as an image link, hex code, subtitle and description.
 * equals and hashCode both use the raw code and name pair. getCode falls back to rootCategoryCode
 * when code is empty, and getName falls back to getCode when name is empty.
 */
package com.gartetra.consumeraswatson.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ProductCategory implements Serializable {

    /**
     * Filled by Gson from childCategories. A no-argument constructor exists, so the empty list
     * initializer remains when that key is absent.
     */
    @SerializedName("childCategories")
    private List<ProductCategory> categories = new ArrayList<>();

    private String code;

    /**
     * Public and mutable, so callers can change it directly as well as through Gson.
     */
    @SerializedName("count")
    public int count;

    @SerializedName("url")
    private String detailURLString;

    @SerializedName("hexcode")
    private String hexCode;

    @SerializedName("mobileAppImageUrl")
    private String imageUrl;

    private String name;

    private String rootCategoryCode;

    @SerializedName("subtitle")
    private String subtitle;

    @SerializedName("description")
    private String summary;

    /**
     * No annotation, so Gson only sets it from a key named isBrandCategory; otherwise it holds
     * false until setBrandCategory is called.
     */
    private Boolean isBrandCategory = false;

    private String breadcrumbs;

    public ProductCategory() {

    }

    /**
     * Also seeds rootCategoryCode with the same code, so getCode still returns that value if code
     * is later cleared with setCode.
     */
    public ProductCategory(String code, String name) {
        this.code = code;
        this.rootCategoryCode = code;
        this.name = name;
    }

    /**
     * Compares the raw code and name fields, not getCode or getName. A category with an empty code
     * but root code "A1" therefore does not equal one whose code is "A1".
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProductCategory)) {
            return false;
        }

        ProductCategory other = (ProductCategory) obj;
        if (Objects.equals(this.code, other.code) && Objects.equals(this.name, other.name)) {
            return true;
        }

        return false;
    }

    public Boolean getBrandCategory() {
        return isBrandCategory;
    }

    public String getBreadcrumbs() {
        return breadcrumbs;
    }

    public List<ProductCategory> getCategories() {
        return categories;
    }

    /**
     * Treats both null and empty as missing. With code "" and rootCategoryCode "A1", this returns
     * "A1".
     */
    public String getCode() {
        return TextUtils.isEmpty(code) ? rootCategoryCode : code;
    }

    public String getHexCode() {
        return hexCode;
    }

    public String getImageURL() {
        return imageUrl;
    }

    /**
     * Falls back through getCode, so when name and code are both empty, the root category code is
     * used as the name.
     */
    public String getName() {
        return TextUtils.isEmpty(name) ? getCode() : name;
    }

    public String getRootCategoryCode() {
        return rootCategoryCode;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * Hashes the same two fields that equals compares, which keeps hash-based sets and maps
     * consistent with equality.
     */
    @Override
    public int hashCode() {
        return Objects.hash(code, name);
    }

    public void setBrandCategory(Boolean brandCategory) {
        isBrandCategory = brandCategory;
    }

    public void setCategories(List<ProductCategory> categories) {
        this.categories = categories;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRootCategoryCode(String rootCategoryCode) {
        this.rootCategoryCode = rootCategoryCode;
    }
}
