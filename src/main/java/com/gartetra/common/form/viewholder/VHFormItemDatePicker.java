/*
 * Row that shows a label and a picked date, keeping the date as a Date and giving it out as
 * dd/MM/yyyy text. A tap opens FormUtils.showDatePicker at the stored date or the current time.
 * The pick goes through setValue, which updates the shown text and clears the error.
 * onValueChanged is then told, with validation requested. Errors are shown on the label.
 */
package com.gartetra.common.form.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gartetra.common.form.listener.OnFormActions;
import com.gartetra.common.form.model.FormItem;
import com.gartetra.common.form.utils.FormItemUtils;
import com.gartetra.common.form.utils.FormUtils;

import com.fendenia.marionnaudfrance.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date row: a tap opens the date picker; the value is the date written as dd/MM/yyyy, the format
 * parseDate reads.
 */
public final class VHFormItemDatePicker extends VHFormItem<Object, String> {
    /**
     * One pattern for writing and reading, so text from getValue parses back to the same day.
     */
    private static final String DATE_PATTERN = "dd/MM/yyyy";
    private final TextView labelText;
    private final TextView dateText;
    /**
     * Null while no date is set; getValue then gives null.
     */
    private Date date;

    public VHFormItemDatePicker(View itemView) {
        super(itemView);
        this.labelText = (TextView) itemView.findViewById(R.id.label_text_item);
        this.dateText = (TextView) itemView.findViewById(R.id.date_text_item);
    }

    /**
     * Reads a date written by this row; null when the text is not such a date.
     */
    public static Date parseDate(Context context, String text) {
        try {
            // Makes a new formatter on each call, since a SimpleDateFormat keeps state while
            // working. Parsing is lenient, so "31/02/2021" rolls over to 3 March 2021 instead of
            // failing.
            return new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public void bindView(FormItem formItem) {
        super.bindView(formItem);
        setTextViewStyle(formItem, this.labelText, formItem.getPlaceholder());
        FormItemUtils.setBackgroundColor(this.itemView, formItem.getBackgroundColor());
        this.itemView.setOnClickListener(view ->
                FormUtils.showDatePicker(this.itemView.getContext(), this.date != null ? this.date : new Date(), selected -> {
                    setValue(selected);
                    OnFormActions onFormActions = getOnFormActions();
                    if (onFormActions != null) {
                        // validate is true, asking for the row to be checked once a date is
                        // picked. The value passed is the text form from getValue, not the Date.
                        onFormActions.onValueChanged(this, formItem, getValue(), true);
                    }
                }));
    }

    @Override
    public String getValue() {
        if (this.date == null) {
            return null;
        }
        // Example: 5 March 2021 becomes "05/03/2021".
        return new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).format(this.date);
    }

    /**
     * Takes a Date or a date text; anything else clears the date.
     */
    @Override
    public void setValue(Object value) {
        if (value instanceof Date) {
            this.date = (Date) value;
        } else if (value instanceof String) {
            this.date = parseDate(this.itemView.getContext(), (String) value);
        } else {
            // Null and any other type clear the date, so the shown text is cleared too.
            this.date = null;
        }
        this.dateText.setText(getValue());
        // A new value drops any earlier error, and through the override below the label's error
        // goes too.
        setError(null);
    }

    @Override
    public void setError(CharSequence error) {
        super.setError(error);
        // The error is shown on the label, since the date text is only a display.
        this.labelText.setError(error);
    }
}
