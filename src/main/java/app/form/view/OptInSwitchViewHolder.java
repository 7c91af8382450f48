/*
 * Form row holding an on/off switch whose value is the switch's checked state, with a second label
 * that shows an on or an off string resource. bindView styles the row and attaches two listeners.
 * Flipping the switch and tapping the row both lead into setValue. setValue updates the switch,
 * swaps the label and reports the new value to the form's action listener when one is set.
 * setEnabled turns both of those input paths on or off together.
 */
package app.form.view;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.gartetra.common.form.listener.OnFormActions;
import com.gartetra.common.form.model.FormItem;
import com.gartetra.common.form.utils.FormItemUtils;
import com.gartetra.common.form.viewholder.VHFormItem;

import com.fendenia.marionnaudfrance.R;

public final class OptInSwitchViewHolder extends VHFormItem<Boolean,Boolean>{

    private final TextView labelText;
    private final SwitchCompat optInSwitch;
    private final TextView optInLabel;

    public OptInSwitchViewHolder(@NonNull View itemView) {
        super(itemView);
        // The inflated layout must contain all three ids; a missing id leaves the field null, and
        // later calls on it throw NullPointerException.
        View findViewById = itemView.findViewById(R.id.label_text_item);
        labelText = (TextView)findViewById;
        View findViewById2 = itemView.findViewById(R.id.switch_opt_in);
        optInSwitch = (SwitchCompat)findViewById2;
        View findViewById3 = itemView.findViewById(R.id.label_opt_in);
        optInLabel = (TextView)findViewById3;
    }

    private static void onSwitchChecked(OptInSwitchViewHolder holder, CompoundButton compoundButton, boolean checked) {
        holder.setValue(checked);
    }

    // Tapping the row toggles the current value
    private static void onRowClicked(OptInSwitchViewHolder holder, View view) {
        // getValue reads the switch itself, so when the switch is on this calls setValue(false).
        holder.setValue(!holder.getValue());
    }

    @Override
    public void bindView(@NonNull FormItem formItem) {
        super.bindView(formItem);
        View itemView = this.itemView;
        FormItemUtils.setBackgroundColor(itemView, formItem.getBackgroundColor());
        this.setTextViewStyle(formItem, this.labelText, formItem.getPlaceholder());
        // These listeners are attached only after super.bindView has run, so nothing the base
        // binding does can trigger them.
        this.optInSwitch.setOnCheckedChangeListener((compoundButton, checked) -> onSwitchChecked(this, compoundButton, checked));
        this.itemView.setOnClickListener(view -> onRowClicked(this, view));
    }

    @Override
    public Boolean getValue() {
        return this.optInSwitch.isChecked();
    }

    public final void setEnabled(boolean enabled) {
        this.optInSwitch.setEnabled(enabled);
        // Disabled views do not react to clicks, so turning this off stops both the switch and the
        // row-click toggle.
        this.optInSwitch.setClickable(enabled);
        this.itemView.setEnabled(enabled);
    }

    @Override
    public void setValue(Boolean value) {
        // A null value is ignored: the switch, the label and the form listener are all left
        // untouched.
        if (value != null) {
            // If this changes the checked state, the switch listener calls setValue again with the
            // same value; the second setChecked finds the state unchanged, so the recursion stops
            // after one level.
            this.optInSwitch.setChecked(value);
            TextView labelView;
            Context context;
            int textRes;
            if (value)  {
                labelView = this.optInLabel;
                context = this.itemView.getContext();
                textRes = R.string.opt_in_on;
            } else {
                labelView = this.optInLabel;
                context = this.itemView.getContext();
                textRes = R.string.opt_in_off;
            }

            labelView.setText(context.getString(textRes));
            OnFormActions onFormActions = this.getOnFormActions();
            if (onFormActions != null)  {
                // The form is told about the value that was just applied; with no listener set,
                // the change stays local to the view.
                onFormActions.onValueChanged(this, this.getFormItem(), value, true);
            }
        }
    }
}
