/*
 * Row holding a single Button labelled from the item's placeholder, with the item's background
 * color on the row. Clicks go to the OnAdapterListener given through setOnAdapterListener, along
 * with this holder, the bound item and the button.
 */
package com.gartetra.common.form.viewholder;

import android.view.View;
import android.widget.Button;

import com.gartetra.common.form.listener.OnAdapterListener;
import com.gartetra.common.form.model.FormItem;
import com.gartetra.common.form.utils.FormItemUtils;

import com.fendenia.marionnaudfrance.R;

/**
 * Button row; a click goes to the adapter listener. It holds no value.
 */
public final class VHFormItemButton extends VHFormItem<Object, Object> {
    private final Button button;
    /**
     * Can be set before or after bindView. The click handler reads it only at click time, and a
     * click does nothing while it is null.
     */
    private OnAdapterListener onAdapterListener;

    public VHFormItemButton(View itemView) {
        super(itemView);
        this.button = (Button) itemView.findViewById(R.id.button_item);
    }

    @Override
    public void bindView(FormItem formItem) {
        super.bindView(formItem);
        setTextViewStyle(formItem, this.button, formItem.getPlaceholder());
        FormItemUtils.setBackgroundColor(this.itemView, formItem.getBackgroundColor());
        // Each bind installs a new listener over the old one, so after recycling a click reports
        // the item of the latest bind.
        this.button.setOnClickListener(view -> {
            OnAdapterListener listener = this.onAdapterListener;
            if (listener != null) {
                listener.onButtonClick(this, formItem, this.button);
            }
        });
    }

    @Override
    public Object getValue() {
        // The row has no input, so its value is always null.
        return null;
    }

    public final VHFormItemButton setOnAdapterListener(OnAdapterListener onAdapterListener) {
        // Returns this so the setter can be chained after creating the holder.
        this.onAdapterListener = onAdapterListener;
        return this;
    }
}
