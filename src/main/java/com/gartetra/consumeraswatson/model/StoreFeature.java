/*
 * Gson model of a store service, identified by its code and labelled by its name. equals and
 * hashCode both use only the code. Two features with the same code but different names therefore
 * count as one in sets and maps.
 */
package com.gartetra.consumeraswatson.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A store service (click and collect, beauty institute...). Equal by code, so a feature picked in
 * the filter screen matches the same feature read again from the config.
 */
public class StoreFeature implements Serializable {

    @SerializedName("storeFeatureCode")
    private String code;

    @SerializedName("storeFeatureName")
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name as the server sends it; the context is not read.
     */
    public String getName(Context context) {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StoreFeature)) return false;
        // Null-safe comparison: a null code equals only another null code, which matches hashCode
        // returning 0 for null.
        return code != null ? code.equals(((StoreFeature) o).code) : ((StoreFeature) o).code == null;
    }

    @Override
    public int hashCode() {
        return code != null ? code.hashCode() : 0;
    }
}
