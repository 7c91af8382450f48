/*
 * Switch-style form row whose whole row forwards clicks to a listener supplied from outside.
 * Binding first runs the base switch binding, then installs the row click handler. It also removes
 * the label's movement method and link clickability, so link spans in the label are not followed
 * on tap.
 */
package com.fendenia.marionnaudfrance.form;

import android.view.View;
import android.widget.TextView;

import com.fendenia.marionnaudfrance.R;
import com.gartetra.common.form.model.FormItem;
import com.gartetra.common.form.viewholder.VHFormItemSwitch;

public final class SwitchPrefFormItem extends VHFormItemSwitch {
    
    public SwitchPrefFormItem(View itemView, FormItem formItem) {
        super(itemView);
    }
    
    private View.OnClickListener clickListener;
    
    /**
     * Reads the listener at click time, so a listener set or cleared after binding still takes
     * effect. With no listener set, the click is ignored.
     */
    private void onClick(View view) {
        if (getClickListener() != null) {
            getClickListener().onClick(view);
        }
    }
    
    @Override
    public void bindView(FormItem formItem) {
        super.bindView(formItem);
        itemView.setOnClickListener(v -> onClick(v));
        TextView labelView = itemView.findViewById(R.id.label_text_item);
        labelView.setMovementMethod(null);
        labelView.setLinksClickable(false);
    }


    public View.OnClickListener getClickListener() {
        return clickListener;
    }
    
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
