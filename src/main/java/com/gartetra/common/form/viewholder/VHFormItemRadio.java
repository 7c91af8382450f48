/*
 * Binds a single radio-button form field whose checked state is its value. bindView styles the
 * button with the placeholder and installs a change listener that reports to the listener given
 * through setOnAdapterListener and clears any error. getValue and setValue read and write the
 * button directly.
 */
package com.gartetra.common.form.viewholder;

import android.view.View;
import android.widget.RadioButton;

import com.gartetra.common.form.listener.OnAdapterListener;
import com.gartetra.common.form.model.FormItem;
import com.gartetra.common.form.utils.FormItemUtils;

import com.fendenia.marionnaudfrance.R;

public final class VHFormItemRadio extends VHFormItem<Boolean, Boolean> {
    private OnAdapterListener onRadioChanged;
    private final RadioButton radioButton;

    public VHFormItemRadio(View itemView) {
        super(itemView);
        this.radioButton = (RadioButton) itemView.findViewById(R.id.radio_button_item);
    }

    @Override
    public void bindView(FormItem formItem) {
        super.bindView(formItem);
        setTextViewStyle(formItem, this.radioButton, formItem.getPlaceholder());
        View view = this.itemView;
        FormItemUtils.setBackgroundColor(view, formItem.getBackgroundColor());
        this.radioButton.setLinksClickable(true);
        // The listener is looked up on each change, so one assigned after binding is still used.
        // When it is null, only the notification is skipped and the error is still cleared.
        this.radioButton.setOnCheckedChangeListener((button, isChecked) -> {
            OnAdapterListener listener = getOnRadioChanged();
            if (listener != null) {
                listener.onRadioChanged(this, formItem, getRadioButton(), isChecked);
            }
            setError(null);
        });
    }

    protected final OnAdapterListener getOnRadioChanged() {
        return this.onRadioChanged;
    }

    public final RadioButton getRadioButton() {
        return this.radioButton;
    }

    @Override
    public Boolean getValue() {
        return Boolean.valueOf(this.radioButton.isChecked());
    }

    public final boolean isChecked() {
        return this.radioButton.isChecked();
    }

    @Override
    public void setError(CharSequence error) {
        // The error shows both through the base holder and on the button itself.
        super.setError(error);
        this.radioButton.setError(error);
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public final VHFormItemRadio setOnAdapterListener(OnAdapterListener onRadioChanged) {
        this.onRadioChanged = onRadioChanged;
        return this;
    }

    protected final void setOnRadioChanged(OnAdapterListener onAdapterListener) {
        this.onRadioChanged = onAdapterListener;
    }

    @Override
    public void setValue(Boolean value) {
        // Null leaves the current state untouched. An actual change fires the checked listener
        // installed by bindView.
        if (value != null) {
            this.radioButton.setChecked(value.booleanValue());
        }
    }
}
