/*
 * Form layout that builds two extra row kinds from the item's type string and leaves every other
 * type to the base FormLayout.
 */
package app.form.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.gartetra.common.form.model.FormItem;
import com.gartetra.common.form.ui.FormLayout;
import com.gartetra.common.form.utils.FormType;
import com.gartetra.common.form.viewholder.VHFormItem;

import com.fendenia.marionnaudfrance.R;

public class SwitchFormLayout extends FormLayout {

    public SwitchFormLayout(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected VHFormItem<?, ?> inflateView(FormItem formItem, FormType formType, int i) {
        View view;
        // The literal comes first in equals, so an item with a null type falls through to the base
        // class instead of throwing.
        if ("switch_opt_in".equals(formItem.getType())) {
            // Passing this as the parent with attachToRoot false gives the row this layout's
            // layout params without adding it here.
            view =  LayoutInflater.from(getContext()).inflate(R.layout.form_item_switch_opt_in, this, false);
            return new OptInSwitchViewHolder(view);
        } else if ("switch_picker".equals(formItem.getType())){
            view =  LayoutInflater.from(getContext()).inflate(R.layout.form_item_switch_picker, this, false);
            return new SwitchPickerViewHolder(view);
        }
        return super.inflateView(formItem, formType, i);
    }
}
