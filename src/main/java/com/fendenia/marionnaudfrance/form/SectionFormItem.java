/*
 * Form row view holder for a section heading. Binding runs the base binding, then styles the row's
 * button-text view using the item's own value. The holder itself reports a null value rather than
 * any user input.
 */
package com.fendenia.marionnaudfrance.form;

import android.view.View;

import com.fendenia.marionnaudfrance.ui.widget.ButtonTextView;
import com.gartetra.common.form.model.FormItem;
import com.gartetra.common.form.viewholder.VHFormItem;

import com.fendenia.marionnaudfrance.R;

public final class SectionFormItem extends VHFormItem<Object, Object> {
    public SectionFormItem(View itemView) {
        super(itemView);
    }

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public void bindView(FormItem formItem) {
        super.bindView(formItem);
        ButtonTextView textView = itemView.findViewById(R.id.formItemButtonText);
        setTextViewStyle(formItem, textView, formItem.getValue());
    }
}
