/*
 * Turns an ArrayAdapter's last element into a hint. When there are two or more elements, getCount
 * hides that last element. getView draws it with empty text and the element as hint. With A, B, C
 * and "Pick one", getCount returns 3 and getView(3) shows "Pick one" as the hint.
 */
package com.gartetra.common.form.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class FormPickerAdapter<T>(context: Context, resource: Int) : ArrayAdapter<T>(context, resource) {
    private var itemCount = 0
    override fun getCount(): Int {
        itemCount =
            if (super.getCount() == 1 || super.getCount() == 0) super.getCount()
            else super.getCount() - 1
        return itemCount
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var auxPosition = position
        // Uses itemCount cached by the latest getCount; with one element, position 1 falls back to
        // element 0.
        if (position == itemCount) auxPosition = if (itemCount == 1) 0 else itemCount
        val view = super.getView(auxPosition, convertView, parent)
        if (position == count) {
            val textView = view.findViewById<View>(android.R.id.text1) as TextView
            textView.text = ""
            // The hinted element must be a CharSequence, or the cast throws.
            textView.hint = getItem(auxPosition) as CharSequence
        }
        return view
    }
}
