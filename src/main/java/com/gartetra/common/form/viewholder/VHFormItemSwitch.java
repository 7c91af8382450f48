/*
 * Binds a checkbox form field with a separate label, and the checked state is its value. bindView
 * restores the state from the item's stored text and styles the label or the checkbox. It then
 * wires one change listener that reports to the adapter listener if one is set, otherwise to the
 * form actions, and clears the label error. Taps on the row or on the label toggle the checkbox
 * through that same listener.
 */
package com.gartetra.common.form.viewholder;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gartetra.common.form.listener.OnAdapterListener;
import com.gartetra.common.form.listener.OnFormActions;
import com.gartetra.common.form.model.FormItem;
import com.gartetra.common.form.utils.FormItemUtils;
import com.gartetra.common.form.utils.FormUtils;

import com.fendenia.marionnaudfrance.R;

public class VHFormItemSwitch extends VHFormItem<Boolean, Boolean> {
    private CheckBox checkbox;
    private final TextView labelText;
    private OnAdapterListener onRadioChanged;

    public VHFormItemSwitch(View itemView) {
        super(itemView);
        this.checkbox = (CheckBox) itemView.findViewById(R.id.switch_button_item);
        this.labelText = (TextView) itemView.findViewById(R.id.label_text_item);
    }

    @Override
    public void bindView(FormItem formItem) {
        super.bindView(formItem);
        String value = formItem.getValue();
        // The previous listener is detached before the stored state is restored, so rebinding does
        // not report the restored value as a user change.
        this.checkbox.setOnCheckedChangeListener(null);
        if (value != null) {
            // parseBoolean yields true only for "true" in any letter case, and any other text
            // unchecks. A null value keeps whatever state the reused view already had.
            getCheckbox().setChecked(Boolean.parseBoolean(value));
        }
        // The label receives the placeholder styling while it is shown. If the label is GONE, the
        // checkbox text is styled instead.
        setTextViewStyle(formItem, this.labelText.getVisibility() != View.GONE ? this.labelText : this.checkbox, formItem.getPlaceholder());
        View view = this.itemView;
        FormItemUtils.setBackgroundColor(view, formItem.getBackgroundColor());
        // An optional button name is resolved to a drawable resource and drawn on the checkbox's
        // right side.
        if (formItem.getButton() != null) {
            Context context = this.itemView.getContext();
            this.checkbox.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this.itemView.getContext(), FormUtils.getResourceId(context, formItem.getButton())), null);
        }
        this.labelText.setLinksClickable(true);
        this.labelText.setMovementMethod(LinkMovementMethod.getInstance());
        this.checkbox.setOnCheckedChangeListener((button, isChecked) -> {
            // The adapter listener takes priority. The form actions are told only when no adapter
            // listener is set.
            if (getOnRadioChanged() != null) {
                OnAdapterListener listener = getOnRadioChanged();
                if (listener != null) {
                    listener.onRadioChanged(this, formItem, null, isChecked);
                }
            } else {
                OnFormActions onFormActions = getOnFormActions();
                if (onFormActions != null) {
                    onFormActions.onValueChanged(this, formItem, isChecked, true);
                }
            }
            getLabelText().setError(null);
        });
        // Tapping the row toggles the checkbox, which in turn fires the change listener above.
        this.itemView.setOnClickListener(clicked -> getCheckbox().setChecked(!getCheckbox().isChecked()));
        // Briefly shows the row as pressed, then forwards the click to it.
        this.labelText.setOnClickListener(clicked -> {
            this.itemView.setPressed(true);
            this.itemView.postDelayed(() -> this.itemView.setPressed(false), 250L);
            this.itemView.performClick();
        });
    }

    public final CheckBox getCheckbox() {
        return this.checkbox;
    }

    protected final TextView getLabelText() {
        return this.labelText;
    }

    protected final OnAdapterListener getOnRadioChanged() {
        return this.onRadioChanged;
    }

    @Override
    public Boolean getValue() {
        return Boolean.valueOf(this.checkbox.isChecked());
    }

    public final boolean isChecked() {
        return this.checkbox.isChecked();
    }

    protected final void setCheckbox(CheckBox checkBox) {
        this.checkbox = checkBox;
    }

    @Override
    public void setError(CharSequence error) {
        // The error appears on the label, not on the checkbox.
        super.setError(error);
        this.labelText.setError(error);
    }

    public final VHFormItemSwitch setOnAdapterListener(OnAdapterListener onRadioChanged) {
        this.onRadioChanged = onRadioChanged;
        return this;
    }

    protected final void setOnRadioChanged(OnAdapterListener onAdapterListener) {
        this.onRadioChanged = onAdapterListener;
    }

    public final void setValue(Boolean value) {
        // Null is ignored. Otherwise the state is set, which fires the change listener if the
        // state differs, and the label error is cleared.
        if (value != null) {
            boolean status = value.booleanValue();
            getCheckbox().setChecked(status);
            getLabelText().setError(null);
        }
    }
}
