/*
 * Drives a RecyclerView form from a list of FormItem rows. Each row's type becomes a view type
 * index, and a holder class from FormType is built by reflection for it. The adapter registers
 * itself on each holder, so holder events come back here: radios in the same group are unchecked
 * and validation runs before the events go on to the outside listeners. setFormItems must come
 * before binding, and clearViewHolders before addViewHolder.
 */
package com.gartetra.common.form.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.gartetra.common.form.listener.OnAdapterListener
import com.gartetra.common.form.listener.OnFormActions
import com.gartetra.common.form.model.FormItem
import com.gartetra.common.form.utils.FormActions
import com.gartetra.common.form.utils.FormType
import com.gartetra.common.form.validator.FormValidator
import com.gartetra.common.form.viewholder.VHFormItem
import com.gartetra.common.form.viewholder.VHFormItemButton
import com.gartetra.common.form.viewholder.VHFormItemRadio
import com.gartetra.common.form.viewholder.VHFormItemRadioPicker
import com.gartetra.common.form.viewholder.VHFormItemSwitch

import java.util.LinkedList

class FormAdapter : RecyclerView.Adapter<VHFormItem<*, *>>(), OnAdapterListener, OnFormActions {
    private var formItems: List<FormItem>? = null
    /**
     * Null until clearViewHolders assigns an empty list. Radio grouping and validation search only
     * this list, so a holder never added is not unchecked by other radios in its group.
     */
    private var vhFormItems: MutableList<VHFormItem<*, *>>? = null
    private var onAdapterListener: OnAdapterListener? = null
    var onFormActions: OnFormActions? = null
    /**
     * Passed unchanged to FormValidator.validationPrompt whenever a value change asks for
     * validation.
     */
    var errorColor: String? = null
    /**
     * Parsed once by setTextColor and read only in onCreateViewHolder, so holders created before a
     * later setTextColor call keep their old color.
     */
    private var textColor: Int? = null
    val viewHolders: List<VHFormItem<*, *>>?
        get() = vhFormItems

    private fun getView(parent: ViewGroup, @LayoutRes resource: Int): View {
        return LayoutInflater.from(parent.context).inflate(resource, parent, false)
    }

    fun addViewHolder(viewHolderForm: VHFormItem<*, *>) {
        vhFormItems!!.add(viewHolderForm)
    }

    fun clearViewHolders() {
        vhFormItems = LinkedList()
        this.notifyDataSetChanged()
    }

    /**
     * Throws if setFormItems was never called or pos is out of range; getItemCount reports 0 in
     * the unset case.
     */
    fun getItem(pos: Int): FormItem {
        return formItems!![pos]
    }

    override fun getItemCount(): Int {
        return formItems?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // A row without a type maps to view type -1 and skips FormType.getIndex.
        val type = getItem(position).type ?: return -1
        return FormType.getIndex(type)
    }

    override fun onActionPerformed(action: String?, valor: String?) {
        if (onFormActions != null) onFormActions!!.onActionPerformed(action, valor)
    }

    override fun onBindViewHolder(holder: VHFormItem<*, *>, position: Int) {
        val item = getItem(position)
        val viewHolder: VHFormItem<*, *> = holder
        viewHolder.formItem = item
        viewHolder.bindView(item)
        // Set on every bind, so the holder's value changes and submits pass through onValueChanged
        // and onSubmitClick below.
        viewHolder.setOnFormActions(this)
    }

    override fun onButtonClick(viewHolder: VHFormItem<*, *>, formItem: FormItem?, button: Button?) {
        if (onAdapterListener != null) onAdapterListener!!.onButtonClick(viewHolder, formItem, button)
    }


    /**
     * Inflates the layout FormType gives for the view type and calls the holder's single-View
     * constructor. Any exception is only printed and leaves viewHolder null, so an unknown type or
     * a missing constructor ends in a NullPointerException at the final assertion. Radio, button
     * and radio-picker holders return early when their setOnAdapterListener result is non-null.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VHFormItem<Any?, *> {
        var viewHolder: VHFormItem<Any?, *>? = null
        try {
            val auxItem = FormType.getType(viewType)
            if (auxItem != null) {
                val view = getView(parent, auxItem.layout)
                viewHolder =
                    auxItem.viewHolderClass.getConstructor(View::class.java)
                        .newInstance(view) as VHFormItem<Any?, *>
                if (textColor != null) viewHolder.setTextColor(textColor!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (viewHolder is VHFormItemRadio) {
            if ((viewHolder as VHFormItemRadio).setOnAdapterListener(this) != null) return viewHolder!!
        }
        if (viewHolder is VHFormItemButton) {
            if ((viewHolder as VHFormItemButton).setOnAdapterListener(this) != null) return viewHolder!!
        }
        if (viewHolder is VHFormItemRadioPicker) {
            if ((viewHolder as VHFormItemRadioPicker).setOnAdapterListener(this) != null) return viewHolder!!
        }
        if (viewHolder is VHFormItemSwitch) {
            (viewHolder as VHFormItemSwitch).setOnAdapterListener(this)
        }
        return viewHolder!!
    }

    override fun onRadioChanged(
        viewHolder: VHFormItem<*, *>,
        formItem: FormItem?,
        button: RadioButton?,
        checked: Boolean
    ) {
        // When a radio is checked, others in its group are unchecked before the listener is told.
        // formItem must be non-null then; a checkbox row has no button.
        if (checked) FormActions.setRadioChanged(formItem!!, button, vhFormItems)
        if (onAdapterListener != null) onAdapterListener!!.onRadioChanged(
            viewHolder,
            formItem,
            button,
            checked
        )
    }


    override fun <T> onValueChanged(
        viewHolder: VHFormItem<*, *>,
        item: FormItem?,
        value: T,
        validate: Boolean
    ) {
        if (onFormActions != null) onFormActions!!.onValueChanged(viewHolder, item, value, validate)
        // Runs after the outside listener has seen the value, passing the whole tracked holder
        // list together with the changed holder and item.
        if (validate) FormValidator.validationPrompt(vhFormItems, viewHolder, item, errorColor)
    }

    override fun onSubmitClick(preffix: HashMap<String, Any>) {
        onFormActions?.onSubmitClick(preffix)
    }

    fun setFormItems(formItems: List<FormItem>) {
        this.formItems = formItems
    }

    fun setOnAdapterListener(onAdapterListener: OnAdapterListener) {
        this.onAdapterListener = onAdapterListener
    }

    fun setTextColor(mColor: String?) {
        if (mColor != null) textColor = Color.parseColor(mColor)
    }

    companion object {
        private val TAG = "FormAdapter"
    }
}
