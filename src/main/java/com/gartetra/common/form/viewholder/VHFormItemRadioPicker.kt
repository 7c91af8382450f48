/*
 * Shows a form item's choices as radio buttons and reports the checked button's text. bindView
 * rebuilds one button per choice and installs a change listener that goes to onRadioChanged when
 * set, otherwise to onFormActions, and clears the error either way. setValue and getValue both
 * match buttons by their text.
 */
package com.gartetra.common.form.viewholder

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import com.fendenia.marionnaudfrance.R
import com.gartetra.common.form.listener.OnAdapterListener
import com.gartetra.common.form.model.FormItem
import com.gartetra.common.form.utils.FormItemUtils
import java.util.LinkedList

class VHFormItemRadioPicker(itemView: View) : VHFormItem<CharSequence, CharSequence>(itemView) {

    private val radioGroup: RadioGroup = itemView.findViewById(R.id.radio_button_item)
    private val radioButtonList: LinkedList<AppCompatRadioButton> = LinkedList()

    private val labelText: TextView = itemView.findViewById(R.id.label_text_item)
    var onRadioChanged: OnAdapterListener? = null

    override fun bindView(formItem: FormItem) {
        super.bindView(formItem);
        FormItemUtils.setBackgroundColor(itemView, formItem.backgroundColor)
        setTextViewStyle(formItem, labelText, formItem.placeholder)
        // Buttons from a previous bind are removed from radioGroup and radioButtonList first,
        // so binding more than once does not add extra copies.
        radioGroup.setOnCheckedChangeListener(null)
        // clearCheck runs after the listener is detached, so resetting the group does not report a
        // change.
        radioGroup.clearCheck()
        radioGroup.removeAllViews()
        radioButtonList.clear()
        formItem.choices?.forEach {
            // No id is assigned here; RadioGroup gives each added child that lacks one a generated
            // id, which setValue later passes to check.
            val radioButton = AppCompatRadioButton(itemView.context)
            radioButton.text = it
            radioButtonList.add(radioButton)
            radioGroup.addView(radioButton);
        };

        radioGroup.setOnCheckedChangeListener { group, id ->
            if (onRadioChanged != null) {
                onRadioChanged?.let { it.onRadioChanged(this, formItem, radioGroup.findViewById<RadioButton>(radioGroup.checkedRadioButtonId), true) }
            } else {
                onFormActions?.let { it.onValueChanged(this, formItem, getValue(), true) }
            }
            setError(null)

        }
    }

    /**
     * Returns the checked button's text, or null when checkedRadioButtonId is -1, meaning nothing
     * is checked.
     */
    override fun getValue(): CharSequence? {
        return if (radioGroup.checkedRadioButtonId !=
            -1) {
            val rb = radioGroup.findViewById<View>(radioGroup.checkedRadioButtonId) as RadioButton
            rb.text
        } else null
    }

    override fun setError(error: CharSequence?) {
        labelText.error = error
    }

    override fun setValue(value: CharSequence?) {

        value?.let {
            // A null value or text matching no button leaves the current check unchanged.
            val button: AppCompatRadioButton? = radioButtonList.find { it.text == value }
            if (button == null) {
                return
            }
            radioGroup.check(button.id)
        }
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    fun setOnAdapterListener(onRadioChanged: OnAdapterListener): VHFormItemRadioPicker {
        this.onRadioChanged = onRadioChanged
        return this
    }
}
