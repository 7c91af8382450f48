/*
 * A titled group of form rows parsed by Gson. The JSON key rows fills formItems, which stays null
 * if the key is absent.
 */
package com.gartetra.common.form.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class Section {

    @SerializedName("rows")
    private List<FormItem> formItems;

    @SerializedName("title")
    private String title;

    public final List<FormItem> getFormItems() {
        return this.formItems;
    }

    public final String getTitle() {
        return this.title;
    }
}
