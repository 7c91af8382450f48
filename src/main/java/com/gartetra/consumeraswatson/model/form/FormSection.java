/*
 * Groups a titled list of form rows. clone uses Object.clone, a shallow copy, so a clone shares
 * the original's rows list.
 */
package com.gartetra.consumeraswatson.model.form;

import java.util.ArrayList;

public class FormSection implements Cloneable {

    private String title;

    private ArrayList<FormItem> rows = new ArrayList<>();

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public ArrayList<FormItem> getRows() {
        return this.rows;
    }

    public String getTitle() {
        return this.title;
    }
}
