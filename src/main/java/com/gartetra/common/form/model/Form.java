/*
 * Top-level form definition, filled from JSON through Gson's field mapping and exposing getters
 * only. FormLayout passes its text and error colors to the adapter and hands the whole form to
 * FormUtils.normalizeForm to get the rows.
 */
package com.gartetra.common.form.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class Form {

    @SerializedName("error_color")
    private String errorColor;

    @SerializedName("placeholder_color")
    private String placeholderColor;

    /**
     * Stays 0 when the JSON has no row_height key, because Gson leaves absent fields at their
     * default values.
     */
    @SerializedName("row_height")
    private int rowHeight;

    @SerializedName("sections")
    private List<Section> sectionList;

    @SerializedName("text_color")
    private String textColor;

    public final String getErrorColor() {
        return this.errorColor;
    }

    public final String getPlaceholderColor() {
        return this.placeholderColor;
    }

    public final int getRowHeight() {
        return this.rowHeight;
    }

    public final List<Section> getSectionList() {
        return this.sectionList;
    }

    public final String getTextColor() {
        return this.textColor;
    }
}
