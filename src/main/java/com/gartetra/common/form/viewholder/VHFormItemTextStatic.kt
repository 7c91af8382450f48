/*
 * Shows the item's value as non-editable label text with clickable links through
 * LinkMovementMethod, and optional padding given in dp. getValue always returns null, so the row
 * supplies no form value.
 */
package com.gartetra.common.form.viewholder

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.fendenia.marionnaudfrance.R
import com.gartetra.common.form.model.FormItem
import com.gartetra.common.form.utils.FormItemUtils
import app.ui.DisplayUtils

open class VHFormItemTextStatic(itemView: View) : VHFormItem<String, String>(itemView) {

    var labelText: TextView = itemView.findViewById(R.id.label_text_item)
        internal set

    override fun bindView(formItem: FormItem) {
        super.bindView(formItem)
        setTextViewStyle(formItem, labelText, formItem.value)
        FormItemUtils.setBackgroundColor(itemView, formItem.backgroundColor)
        if (formItem.padding != null) {
            // Padding entries are read in setPadding order (left, top, right, bottom), each
            // converted from dp to pixels; a null entry becomes -1.
            labelText.setPadding(getPaddingAt(0), getPaddingAt(1), getPaddingAt(2), getPaddingAt(3))
        }
        labelText.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun getValue(): String? {
        return null
    }

    override fun setValue(value: String?) {
        // A null value fails the cast.
        FormItemUtils.setText(labelText, value as String)
    }

    private fun getPaddingAt(index: Int): Int {
        val padding = formItem?.padding?.get(index)
        return if (padding != null) {
            DisplayUtils.dpToPx(padding.toFloat(), labelText.context).toInt()
        } else -1
    }
}
