/*
 * Holds a form's sections along with its error color, placeholder color and row height, and
 * flattens the sections into one item list for display. Each titled section adds a header item
 * from FormItem.createSectionFormItem, followed by its rows. Untitled sections add their rows
 * only. A custom item is added by wrapping it in its own untitled section, placed at the end or at
 * the front.
 */
package com.gartetra.consumeraswatson.model.form;

import android.graphics.Color;
import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class Form {

    /**
     * Runtime retention keeps the annotation readable by reflection while the app runs.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Submit {
        String name() default "";
    }

    public void addCustomField(FormItem formItem) {
        FormSection formSection = new FormSection();
        formSection.getRows().add(formItem);
        sections.add(formSection);
    }

    public void addCustomFieldAtTop(FormItem formItem) {
        FormSection formSection = new FormSection();
        formSection.getRows().add(formItem);
        this.sections.add(0, formSection);
    }

    /**
     * Returns 0 when no color is set. Otherwise the string goes to Color.parseColor, which throws
     * IllegalArgumentException for text it cannot parse.
     */
    public int getErrorColor() {
        if (TextUtils.isEmpty(this.error_color)) {
            return 0;
        }
        return Color.parseColor(this.error_color);
    }

    public ArrayList<FormItem> getItemsList() {
        ArrayList<FormItem> items = new ArrayList<>();
        for (FormSection formSection : this.sections) {
            if (!TextUtils.isEmpty(formSection.getTitle())) {
                items.add(FormItem.createSectionFormItem(formSection));
            }
            items.addAll(formSection.getRows());
        }
        return items;
    }

    public int getPlaceholderColor() {
        if (TextUtils.isEmpty(this.placeholder_color)) {
            return 0;
        }
        return Color.parseColor(this.placeholder_color);
    }

    public Integer getRowHeight() {
        return this.row_height;
    }

    private String error_color;
    private String placeholder_color;
    private Integer row_height;
    /**
     * Kept in display order, and getItemsList walks it front to back.
     */
    private ArrayList<FormSection> sections = new ArrayList<>();
}
