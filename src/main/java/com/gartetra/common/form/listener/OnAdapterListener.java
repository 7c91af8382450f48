/*
 * Callback for the two row interactions a form list reports upward. Each call carries the holder,
 * its FormItem and the widget touched, so the listener can read or change that row.
 */
package com.gartetra.common.form.listener;

import android.widget.Button;
import android.widget.RadioButton;

import com.gartetra.common.form.model.FormItem;
import com.gartetra.common.form.viewholder.VHFormItem;

/**
 * Receives the radio changes and button clicks of the rows built by a FormAdapter.
 */
public interface OnAdapterListener {

    /**
     * Called by VHFormItemButton on each click of its button.
     */
    void onButtonClick(VHFormItem<?, ?> viewHolder, FormItem formItem, Button button);

    void onRadioChanged(VHFormItem<?, ?> viewHolder, FormItem formItem, RadioButton button, boolean checked);
}
