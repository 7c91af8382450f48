/*
 * Gson model of a country: its ISO code and display name, filled from the annotated JSON keys.
 * Only the code can be changed after parsing.
 */
package com.gartetra.consumeraswatson.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Country implements Serializable {

    @SerializedName("isocode")
    private String isocode;

    @SerializedName("name")
    private String name;

    public String getIsocode() {
        return isocode;
    }

    public void setIsocode(String isocode) {
        this.isocode = isocode;
    }

    public String getName() {
        return name;
    }
}
