/*
 * Drives a dropdown form field: bindView resets it to an empty, disabled list with the progress
 * bar hidden, and setValue then either loads a List of options, which enables it, or selects an
 * existing option by String or Integer. The options and the placeholder share one adapter that
 * getValue, getItemPosition and onItemSelected all read. Those methods treat a selected position
 * equal to the adapter count as no choice.
 */
package com.gartetra.common.form.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.gartetra.common.form.adapter.FormPickerAdapter;
import com.gartetra.common.form.listener.OnFormActions;
import com.gartetra.common.form.model.FormItem;
import com.gartetra.common.form.utils.FormItemUtils;

import com.fendenia.marionnaudfrance.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public final class VHFormItemPicker extends VHFormItem<Object, String> implements AdapterView.OnItemSelectedListener {
    private final FormPickerAdapter<String> arrayAdapter;
    private ProgressBar progressBar;
    private Spinner spinner;

    public VHFormItemPicker(View itemView) {
        super(itemView);
        this.spinner = (Spinner) itemView.findViewById(R.id.spinner_item);
        this.progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        Context context = itemView.getContext();
        this.arrayAdapter = new FormPickerAdapter<>(context, R.layout.picker_item);
    }

    // The placeholder is appended last and selected, so it acts as the hint entry.
    private final void setAdapter(List<String> data) {
        String it;
        FormItem formItem = getFormItem();
        // The caller's list is changed in place: when a placeholder exists it is added to data, so
        // setValue(List) leaves its argument one element longer.
        if (!(formItem == null || (it = formItem.getPlaceholder()) == null)) {
            data.add(it);
        }
        this.arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.arrayAdapter.clear();
        this.arrayAdapter.addAll(data);
        this.spinner.setAdapter(this.arrayAdapter);
        // Position getCount() is the no-choice state that getValue and onItemSelected both check
        // for.
        this.spinner.setSelection(this.arrayAdapter.getCount());
        this.spinner.setOnItemSelectedListener(this);
    }

    private final void setEnabled(boolean isEnabled) {
        // When enabled, a tap anywhere on the row opens the dropdown through the spinner.
        // Disabling drops the click listener so the row stops reacting.
        this.itemView.setOnClickListener(isEnabled ? view -> getSpinner().performClick() : null);
        this.spinner.setEnabled(isEnabled);
        this.itemView.setFocusable(isEnabled);
        this.itemView.setClickable(isEnabled);
    }

    @Override
    public void bindView(FormItem formItem) {
        super.bindView(formItem);
        View view = this.itemView;
        FormItemUtils.setBackgroundColor(view, formItem.getBackgroundColor());
        setAdapter(new LinkedList<>());
        setEnabled(false);
        this.progressBar.setVisibility(View.GONE);
    }

    /**
     * Linear scan that returns the first index whose item equals value, or -1 when nothing matches
     * or the adapter is empty. An Integer is compared as its decimal text, so 7 matches the item
     * "7"; any other type is compared as is.
     */
    public final int getItemPosition(Object value) {
        FormPickerAdapter<String> adapter = this.arrayAdapter;
        int size = adapter.getCount();
        if (size <= 0) {
            return -1;
        }
        int result = 0;
        int index = 0;
        while (true) {
            int nextIndex = index + 1;
            Object tempValue = value;
            if (tempValue instanceof Integer) {
                tempValue = value.toString();
            }
            if (Objects.equals(tempValue, adapter.getItem(index))) {
                result = index;
                break;
            }
            // result stays -1 unless a later index matches, and the loop ends once nextIndex
            // reaches size.
            result = -1;
            if (nextIndex >= size) {
                break;
            }
            index = nextIndex;
        }
        return result;
    }

    public final ProgressBar getProgressBar() {
        return this.progressBar;
    }

    public final int getSelectedPosition() {
        return this.spinner.getSelectedItemPosition();
    }

    public final Spinner getSpinner() {
        return this.spinner;
    }

    @Override
    public String getValue() {
        // There is no value when the adapter holds at most one entry or when the no-choice
        // position is selected. For example, with count 3, selection 3 returns null and selection
        // 1 returns item 1.
        if (this.arrayAdapter.getCount() <= 1 || this.arrayAdapter.getCount() == this.spinner.getSelectedItemPosition()) {
            return null;
        }
        return this.arrayAdapter.getItem(this.spinner.getSelectedItemPosition());
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int selectedPosition, long id) {
        OnFormActions viewBinder;
        // Reports the position as an Integer rather than the option text, and skips the no-choice
        // position.
        if (adapterView.getAdapter().getCount() != selectedPosition && (viewBinder = getOnFormActions()) != null) {
            viewBinder.onValueChanged(this, getFormItem(), Integer.valueOf(selectedPosition), true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    public final void setLoading(boolean isLoading) {
        // 0 and 8 are the values of View.VISIBLE and View.GONE.
        this.progressBar.setVisibility(isLoading ? 0 : 8);
    }

    public final void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public final void setSpinner(Spinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public void setValue(Object value) {
        boolean enabled;
        if (value == null) {
            // Null clears the options back to the placeholder alone and disables the field.
            setAdapter(new LinkedList<>());
            enabled = false;
        } else if (value instanceof String ? true : value instanceof Integer) {
            // A String or Integer only moves the selection to a matching option. An unmatched
            // value is ignored, and the enabled state is left unchanged.
            int index = getItemPosition(value);
            if (index != -1) {
                this.spinner.setSelection(index);
            }
            return;
        } else if (!(value instanceof List)) {
            return;
        } else {
            this.spinner.setTag(false);
            // Unchecked cast: the elements are assumed to be strings. The list becomes the new
            // options, and the field is enabled.
            setAdapter((List<String>) value);
            enabled = true;
        }
        setEnabled(enabled);
    }
}
