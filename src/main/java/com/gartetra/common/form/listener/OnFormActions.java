/*
 * Callback set on each row holder with setOnFormActions; VHFormItemDatePicker reports each picked
 * date through onValueChanged.
 */
package com.gartetra.common.form.listener;

import com.gartetra.common.form.model.FormItem;
import com.gartetra.common.form.viewholder.VHFormItem;

import java.util.HashMap;

/**
 * Receives the value changes, the submit and the actions of a form.
 */
public interface OnFormActions {

    void onActionPerformed(String action, String value);

    void onSubmitClick(HashMap<String, Object> values);

    <T> void onValueChanged(VHFormItem<?, ?> viewHolder, FormItem formItem, T value, boolean validate);
}
