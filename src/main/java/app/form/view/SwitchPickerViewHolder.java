/*
 * Switch row that keeps the base switch binding and, for items whose validation key path is
 * requiredField, relabels the checkbox with the required-field string.
 */
package app.form.view;

import android.view.View;

import androidx.annotation.NonNull;

import com.gartetra.common.form.model.FormItem;
import com.gartetra.common.form.utils.FormItemUtils;
import com.gartetra.common.form.viewholder.VHFormItemSwitch;

import com.fendenia.marionnaudfrance.R;

public class SwitchPickerViewHolder extends VHFormItemSwitch {

    /**
     * Package-private, so rows of this kind are built only from inside this package.
     */
    SwitchPickerViewHolder(View v) {
        super(v);
    }

    @Override
    public void bindView(@NonNull FormItem formItem) {
        super.bindView(formItem);
        if("requiredField".equals(formItem.getValidationKeyPath())){
            FormItemUtils.setText(getCheckbox(),itemView.getContext().getString(R.string.required_field_label));
        }
    }
}
