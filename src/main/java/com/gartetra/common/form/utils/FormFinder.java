/*
 * Runs linear searches over a list of row holders. Matches use the FormItem id or the holder's
 * submit key with Objects.equals, so a null key matches a holder whose key is null. Each search
 * returns the first hit in list order, so when keys repeat the earlier holder wins. The visible
 * variant also skips holders whose visible flag is off.
 */
package com.gartetra.common.form.utils;

import com.gartetra.common.form.model.FormItem;
import com.gartetra.common.form.viewholder.VHFormItem;

import java.util.List;
import java.util.Objects;

/**
 * Looks up form rows by item id or by submit key; each lookup gives the first match or null.
 */
public final class FormFinder {

    private FormFinder() {
    }

    public static VHFormItem getViewHolderFromId(List<? extends VHFormItem<?, ?>> viewHolders, String id) {
        for (VHFormItem<?, ?> viewHolder : viewHolders) {
            FormItem formItem = viewHolder.getFormItem();
            // Holders not yet bound have no item and are skipped.
            if (formItem != null && Objects.equals(formItem.getId(), id)) {
                return viewHolder;
            }
        }
        return null;
    }

    public static VHFormItem getViewHolderFromSubmitKey(List<? extends VHFormItem<?, ?>> viewHolders, String submitKey) {
        for (VHFormItem<?, ?> viewHolder : viewHolders) {
            // The submit key is copied from the item in bindView and can be changed later with
            // setSubmitKey, so it may differ from the item's own key.
            if (Objects.equals(viewHolder.getSubmitKey(), submitKey)) {
                return viewHolder;
            }
        }
        return null;
    }

    public static VHFormItem getVisibleViewHolderFromSubmitKey(List<? extends VHFormItem<?, ?>> viewHolders, String submitKey) {
        for (VHFormItem<?, ?> viewHolder : viewHolders) {
            // Example: a hidden row and then a visible row, both keyed "zip", give the visible one
            // here but the hidden one from getViewHolderFromSubmitKey.
            if (viewHolder.isVisible() && Objects.equals(viewHolder.getSubmitKey(), submitKey)) {
                return viewHolder;
            }
        }
        return null;
    }
}
