/*
 * Callback a FormLayout calls after each row, with that row's holder and item, so the host can
 * adjust the row.
 */
package com.gartetra.common.form.listener;

import com.gartetra.common.form.model.FormItem;
import com.gartetra.common.form.viewholder.VHFormItem;

/**
 * Notified each time a FormLayout has inflated and bound one row.
 */
public interface OnFormLayoutListener {

    void layoutInflated(VHFormItem<?, ?> viewHolder, FormItem formItem);
}
