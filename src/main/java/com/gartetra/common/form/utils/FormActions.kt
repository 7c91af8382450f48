/*
 * Links form view holders by reflection. A row's choicesCondition names another row's id and a
 * no-argument Boolean method on that row's holder, and the result of that method decides
 * visibility. Checking a radio unchecks the other radios of its group.
 */
package com.gartetra.common.form.utils

import android.util.Log
import android.widget.RadioButton

import com.gartetra.common.form.model.FormItem
import com.gartetra.common.form.viewholder.VHFormItem
import com.gartetra.common.form.viewholder.VHFormItemRadio

object FormActions {
    /**
     * Any failure, such as a missing method or a non-Boolean result, yields false.
     */
    private fun invokeMethod(viewHolder: Any, methodName: String): Boolean {
        return try {
            viewHolder.javaClass.getMethod(methodName).invoke(viewHolder) as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    @JvmStatic
    fun isVisible(vhFormItem: VHFormItem<*, *>, formItems: List<VHFormItem<*, *>>): Boolean {
        val formItem = vhFormItem.formItem
        if (formItem == null || !formItem.hasChoicesConditions()) return true
        val patr = "\\."
        val condition = "!"
        var conditionSt = formItem.choicesCondition
        val isNegated = conditionSt?.startsWith(condition)
        conditionSt =
            if (isNegated == true && conditionSt != null) conditionSt.substring(1) else conditionSt
        // Splits on dots and uses only the first two parts. For example, "!terms.isChecked" gives
        // negation, id "terms" and method "isChecked", so the row shows when that holder's
        // isChecked returns false.
        val array: Array<String>? = conditionSt?.split(patr.toRegex())
            ?.dropLastWhile { it.isEmpty() }
            ?.toTypedArray()
        val viewHolderId = array?.getOrNull(0)
        val method = array?.getOrNull(1)
        val condViewHolder = searchById(formItems, viewHolderId)
        // A missing id or method, or no holder with that id, leaves the row visible.
        return if (condViewHolder == null || viewHolderId == null || method == null) true
        else if (isNegated == true) !invokeMethod(condViewHolder, method)
        else invokeMethod(condViewHolder, method)

    }

    private fun searchById(viewHolders: List<VHFormItem<*, *>>, id: String?): VHFormItem<*, *>? {
        return viewHolders.firstOrNull { it.formItem?.id == id }
    }

    @JvmStatic
    fun setRadioChanged(formItem: FormItem, radioButton: RadioButton?, viewHolders: List<VHFormItem<*, *>>?) {
        if(viewHolders==null) return
        val radioButtons = viewHolders
            .filterIsInstance<VHFormItemRadio>()
            .filter { it.formItem?.id!= formItem.id }
            .filter { it.formItem?.group == formItem.group }
        for (mRadioButton in radioButtons){
            mRadioButton.radioButton.isChecked = false
            Log.d(TAG,mRadioButton.formItem?.id?:"")
        }


    }
    private val TAG="FormActions"

}
