/*
 * Base of every row holder in a form list. bindView takes the FormItem and copies its submit key.
 * The holder then keeps an error, a visible flag and the OnFormActions callback. Subclasses
 * override bindView, calling it first, and add their own views, value handling and error display.
 * setTextViewStyle gives all of them the same label styling with optional resource tokens.
 */
package com.gartetra.common.form.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartetra.common.form.listener.OnFormActions;
import com.gartetra.common.form.model.FormItem;
import com.gartetra.common.form.utils.FormItemUtils;
import com.gartetra.common.form.utils.FormUtils;

/**
 * Base holder of one form row. T is the type setValue accepts, P the type getValue gives.
 */
public abstract class VHFormItem<T, P> extends RecyclerView.ViewHolder {
    private FormItem formItem;
    /**
     * Copied from the item at bind. FormFinder matches on this copy, so setSubmitKey can give a
     * row a key unlike its item's.
     */
    private String submitKey;
    /**
     * Only stored here; subclasses such as the date row also show it on a view.
     */
    private CharSequence error;
    private OnFormActions onFormActions;
    /**
     * A flag only: setVisible does not change the item view's visibility. FormFinder reads it to
     * skip rows, and new holders start out counted as visible.
     */
    private boolean visible = true;

    public VHFormItem(View itemView) {
        super(itemView);
    }

    /**
     * Takes the item and its submit key; subclasses call this first and then fill their views.
     */
    public void bindView(FormItem formItem) {
        this.formItem = formItem;
        // Runs again on every rebind, so it resets any key set through setSubmitKey.
        this.submitKey = formItem.getSubmitKey();
    }

    public final FormItem getFormItem() {
        return this.formItem;
    }

    public final void setFormItem(FormItem formItem) {
        this.formItem = formItem;
    }

    public final String getSubmitKey() {
        return this.submitKey;
    }

    public final void setSubmitKey(String submitKey) {
        this.submitKey = submitKey;
    }

    public abstract P getValue();

    /**
     * Rows without an input have nothing to set.
     */
    public void setValue(T value) {
    }

    public CharSequence getError() {
        return this.error;
    }

    public void setError(CharSequence error) {
        this.error = error;
    }

    public final OnFormActions getOnFormActions() {
        return this.onFormActions;
    }

    public final void setOnFormActions(OnFormActions onFormActions) {
        this.onFormActions = onFormActions;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Rows without an editable text have no text color to set.
     */
    public void setTextColor(int color) {
    }

    /**
     * Rows without a label have no placeholder to show.
     */
    public void setPlaceHolder(CharSequence placeHolderMessage) {
    }

    /**
     * Styles a text view from the item; "[R.string.name]" tokens are replaced when the item uses
     * resources.
     */
    protected final void setTextViewStyle(FormItem formItem, TextView textView, String text) {
        String label = text;
        // A null useResources counts as false, so the label is shown as written.
        if (label != null && Boolean.TRUE.equals(formItem.useResources())) {
            label = FormUtils.replaceStringResources(textView.getContext(), label);
        }
        FormItemUtils.setTextViewStyle(textView, formItem, label);
    }
}
