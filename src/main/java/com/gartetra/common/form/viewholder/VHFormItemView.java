/*
 * Binds a display-only form row: bindView adds the item's background colour to the base binding,
 * and getValue always returns null, so the row contributes no value.
 */
package com.gartetra.common.form.viewholder;

import android.view.View;

import com.gartetra.common.form.model.FormItem;
import com.gartetra.common.form.utils.FormItemUtils;

public final class VHFormItemView extends VHFormItem<String, String> {
    public VHFormItemView(View itemView) {
        super(itemView);
    }

    @Override
    public void bindView(FormItem formItem) {
        super.bindView(formItem);
        View view = this.itemView;
        FormItemUtils.setBackgroundColor(view, formItem.getBackgroundColor());
    }

    @Override
    public String getValue() {
        return null;
    }
}
