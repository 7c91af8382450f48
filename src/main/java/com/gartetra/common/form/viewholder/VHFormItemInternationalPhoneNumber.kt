/*
 * Binds one form item to a country spinner plus a phone number field, and reports changes through
 * onFormActions. The item starts disabled with no countries. setValue later supplies country
 * labels, optionally with keys at matching indexes, or else a number, an index or a JSON object to
 * fill in. getValue joins the key at the spinner's position with the typed number. The text
 * watcher selects a country when the typed number starts with the code held in a label. Spinner
 * picks are reported as positions, while typing and focus loss report the joined string.
 */
package com.gartetra.common.form.viewholder

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.fendenia.marionnaudfrance.R
import com.gartetra.common.form.adapter.FormPickerAdapter
import com.gartetra.common.form.model.FormItem
import com.gartetra.common.form.utils.FormItemUtils
import com.gartetra.common.form.utils.FormUtils
import org.json.JSONObject
import java.util.LinkedList

class VHFormItemInternationalPhoneNumber(itemView: View) : VHFormItem<Any, String>(itemView),
    AdapterView.OnItemSelectedListener {

    /**
     * Holds the spinner labels in adapter order; it is replaced each time setAdapter runs.
     */
    var valuesLabels: LinkedList<String>? = null
    /**
     * Holds keys at the same indexes as valuesLabels; only the Array form of setValue assigns it.
     */
    var valuesKeys: LinkedList<String>? = null
    private var currentText: String? = null

    val spinner: Spinner = itemView.findViewById(
        R.id.spinner_item
    )
    val editText: EditText = itemView.findViewById(R.id.edit_text_item)
    val hintText: TextView = itemView.findViewById(R.id.label_text_item)

    override fun bindView(formItem: FormItem) {
        super.bindView(formItem)

        FormItemUtils.setBackgroundColor(itemView, formItem.backgroundColor)
        // The row starts empty and disabled; a list arriving through setValue enables it.
        setAdapter(LinkedList())
        setEnabled(false)
        hintText.visibility = View.GONE

        val hint = formItem.placeholder
        if (hint != null) {
            hintText.visibility = View.VISIBLE
            var label = hint
            if(formItem.useResources() == true){
                label = FormUtils.replaceStringResources(itemView.context, label)
            }
            editText.setHint(label)
            hintText.text = label
        }

        // On focus gain the raw text is stored. On focus loss, a report with the last argument
        // false is made only if that stored text differs from the current text with its spaces
        // removed.
        editText.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                if (currentText != editText.text.toString().replace(" ", "")) {
                    onFormActions?.onValueChanged(this, formItem, getValue(), false
                    )
                }
            } else {
                currentText = editText.text.toString()
            }
        }
        editText.addTextChangedListener(textWatcher)
    }

    /**
     * Each call builds a new adapter and re-registers this class as the selection listener.
     * valuesLabels points at the same list that fills the spinner.
     */
    private fun setAdapter(list: LinkedList<String>?) {
        val adapter = FormPickerAdapter<String>(
            itemView.context,
            R.layout.form_picker_item
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        list?.let {
            adapter.addAll(list)
        }
        valuesLabels = list
        spinner.adapter = adapter
        spinner.onItemSelectedListener = this
    }

    override fun setValue(value: Any?) {

        setError(null)
        if (value != null) {
            if (value is String) {
                // Picks the first key the value starts with. With keys ["FR", "DE"] and the value
                // "FR 0612345678", index 0 is selected and the field gets "0612345678". If the key
                // is not followed by a space, substringAfter returns the whole value.
                val ref = valuesKeys?.find { it.let { value.startsWith(it) } ?: false }
                if (ref != null) {
                    spinner.setSelection(valuesKeys?.indexOf(ref) ?: 0)
                    editText.removeTextChangedListener(textWatcher)
                    editText.setText(value.substringAfter( ref + " "))
                    editText.addTextChangedListener(textWatcher)
                } else {
                    // Only values beginning with "+" keep the watcher attached, so its
                    // country-code matching can run on them; other values are set without a
                    // report.
                    if (!value.startsWith("+")) {
                        editText.removeTextChangedListener(textWatcher)
                    }

                    editText.setText(value)

                    if (!value.startsWith("+")) {
                        editText.addTextChangedListener(textWatcher)
                    }
                    // Puts the cursor after the last character while the user is in the field.
                    if (editText.isFocused) {
                        editText.setSelection(
                            editText.text.length
                        )
                    }
                }
            } else if (value is Int) {
                // An Int is a spinner position, matched against the adapter items by
                // getItemPosition; a value with no match leaves the selection unchanged.
                val position = getItemPosition(value)
                if (position != -1) {
                    spinner.setSelection(position)
                }
            } else if (value is Array<*>) {
                val labels = value[0] as LinkedList<String>
                this.valuesKeys = value[1] as LinkedList<String>?
                setAdapter(labels)
                setEnabled(true)
            } else if (value is LinkedList<*>) {
                // The LinkedList form replaces only the labels; valuesKeys keeps its earlier
                // value.
                this.spinner.tag = false
                setAdapter(value as LinkedList<String>)
                setEnabled(true)
            } else if (value is JSONObject) {
                val json = value as JSONObject
                if (json.has("countryIsoCode")) {
                    valuesKeys?.indexOf(json.getString("countryIsoCode"))?.let {
                        spinner.setSelection(it)
                    }
                }
                if (json.has("number")) {
                    // The number is set with the watcher attached, so it is reported like typing.
                    editText.setText(json.getString("number"))
                }
            }
        } else {
            // null clears the number, empties the country list and disables the row.
            editText.setText(null)
            setAdapter(LinkedList())
            setEnabled(false)
        }
    }

    /**
     * This searches the spinner's current adapter; when no item matches, the result is -1.
     */
    fun getItemPosition(value: Any): Int {

        val adapter = spinner.adapter ?: return -1
        val count: Int = adapter.count
        if (count > 0) {
            var pos = 0
            var finalValue = value

            // An Int is turned into its String form before comparing, so 3 matches an adapter item
            // "3". Other types are compared as given with ==.
            do {
                if (finalValue is Int) {
                    finalValue = finalValue.toString()
                }
                if (finalValue == adapter.getItem(pos)) {
                    return pos
                } else {
                    pos += 1
                }
            } while (pos < count)
        }

        return -1

    }

    override fun setError(sequence: CharSequence?) {
        removePositive()
        editText.error = sequence
    }

    override fun getValue(): String? {
        // Blank or space-only text gives null. Otherwise the number is prefixed with the key at
        // the selected position, or with an empty string if there is no such key. With keys
        // ["FR"], position 0 and the text " 06 12 ", the result is "FR 06 12"; with no keys it is
        // " 06 12".
        if (editText.text != null && !TextUtils.isEmpty(editText.text.toString().replace(" ", ""))) {
            var isoCode = ""
            if (valuesKeys?.size ?: 0 > 0 && valuesKeys?.size ?: 0 > spinner.selectedItemPosition && spinner.selectedItemPosition >= 0) {
                isoCode = valuesKeys?.get(spinner.selectedItemPosition) ?: ""
            }
            return isoCode + " " + editText.text.toString().trim()
        }
        return null
    }

    fun removePositive() {
        editText.setCompoundDrawables(null, null, null, null)
    }

    /**
     * When enabled, a tap anywhere on the row opens the spinner. A disabled row is neither
     * clickable nor focusable.
     */
    private fun setEnabled(isEnabled: Boolean) {
        itemView.setOnClickListener(
            if (isEnabled) {
                View.OnClickListener {
                    spinner.performClick()
                }
            } else {
                null
            }
        )
        spinner.isEnabled = isEnabled
        itemView.isFocusable = isEnabled
        itemView.isClickable = isEnabled
    }

    fun isEmpty(): Boolean {
        // Null and values of three characters or fewer count as empty. With no keys and the text
        // "12", getValue gives " 12", which is three characters long, so the field is treated as
        // empty.
        return getValue()?.length ?: 0 <= 3
    }

    val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {

        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // the part of a label after its first five characters is matched against the start of the typed number
            valuesLabels?.find {
                return@find it?.let {
                    if (it.length > 5) {
                        val countryCode = it.substring(5)
                        s.toString().startsWith(countryCode)
                    } else {
                        false
                    }
                } ?: false
            }?.let {
                // Take a label whose text from index 5 is "+33" and the typed text "+33612": that
                // label is selected and the field becomes "612". This setText re-enters
                // onTextChanged with the shorter text before the report below runs.
                spinner.setSelection(valuesLabels?.indexOf(it) ?: 0)
                editText.setText(s.toString().substringAfter(it.substring(5)))
            }

            // Every change, including one made by the match above, reports the joined value with
            // the last argument true.
            onFormActions?.onValueChanged(
                this@VHFormItemInternationalPhoneNumber,
                formItem, getValue(), true
            )
        }

    }

    override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // Reports the index, not a string; a position equal to the adapter count is not reported.
        if (parent.adapter.count != position) {
            onFormActions?.onValueChanged(
                this,
                formItem, position, true
            )
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>) {

    }

}
