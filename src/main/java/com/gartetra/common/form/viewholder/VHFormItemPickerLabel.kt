/*
 * Binds a form item to a Spinner whose display choices and keys arrive through setValue after
 * binding. bindView leaves the spinner empty and disabled; an array of [choices, keys] or a bare
 * choice list then rebuilds the adapter and enables it. A String passed to setValue is kept and
 * matched against the keys, so it is applied whenever the lists arrive. getValue returns the key
 * at the selected position, while selection callbacks report only the position.
 */
package com.gartetra.common.form.viewholder

import android.view.View
import android.widget.AdapterView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import com.fendenia.marionnaudfrance.R
import com.gartetra.common.form.adapter.FormPickerAdapter
import com.gartetra.common.form.model.FormItem
import com.gartetra.common.form.utils.FormItemUtils
import java.util.LinkedList

open class VHFormItemPickerLabel(itemView: View) :
    VHFormItem<Any, Any>(itemView), AdapterView.OnItemSelectedListener {

    val spinner: Spinner = itemView.findViewById(R.id.spinner_item)
    private val progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
    val labelText: TextView = itemView.findViewById(R.id.label_text_item)

    private var selectedValue: String? = null
    /**
     * Keys parallel to the displayed choices, index for index; null until setValue receives an
     * array.
     */
    var valuesKeys: LinkedList<String>? = null

    /**
     * Returns the index of the key in valuesKeys, or -1 when it is absent or no keys are loaded;
     * with keys ["FR", "BE"], "BE" gives 1.
     */
    private fun getItemPosition(itemText: String?): Int {
        valuesKeys?.let { items ->
            if (itemText != null) {
                for (i in 0..(items.size - 1)) {
                    if (itemText == items[i]) {
                        return i
                    }
                }
            } else {
                for (i in 0..(items.size - 1)) {
                    if (items[i] == null) {
                        return i
                    }
                }
            }

        }
        return -1
    }

    private fun setAdapter(choices: LinkedList<String>?) {
        val adapter = FormPickerAdapter<String>(itemView.context, R.layout.simple_spinner_item_label)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        choices?.let { adapter.addAll(it) }
        spinner.adapter = adapter
        // Position past the last entry: nothing chosen yet
        spinner.setSelection(adapter.count)
        spinner.onItemSelectedListener = this
    }

    override fun bindView(formItem: FormItem) {
        super.bindView(formItem)
        setTextViewStyle(formItem, labelText, formItem.placeholder)
        FormItemUtils.setBackgroundColor(itemView, formItem.backgroundColor)
        valuesKeys = null
        selectedValue = null
        setAdapter(LinkedList())
        setEnabled(false)
        progressBar.visibility = View.GONE
    }

    var selectedPosition: Int
        get() {
            return spinner.selectedItemPosition
        }
        set(position) {
            if (position in 0..(spinner.count - 1)) {
                spinner.setSelection(position)
            }
        }

    override fun getValue(): String? {
        // Null while no keys are loaded or while the selection still sits past the last entry.
        return valuesKeys?.getOrNull(spinner.selectedItemPosition)
    }

    val values: LinkedList<String>
        get() = valuesKeys ?: LinkedList()

    override fun setError(error: CharSequence?) {
        super.setError(error)
        labelText.error = error
    }

    override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, l: Long) {
        // The past-the-end position set by setAdapter is not reported, nor is any selection while
        // the adapter holds exactly one entry. onFormActions is dereferenced with !!, so it must
        // be set first; it receives the position, not the key.
        if (adapterView.adapter.count != position && adapterView.adapter.count != 1) {
            labelText.error = null
            onFormActions!!.onValueChanged(this@VHFormItemPickerLabel, formItem, position, true)
        }

    }

    override fun setValue(value: Any?) {

        if (value != null) {
            spinner.tag = false
            when (value) {
                is Array<*> -> {
                    // Index 0 holds the displayed choices and index 1 the keys; a previously
                    // stored selectedValue is then reselected among the new keys.
                    val choices = value[0] as LinkedList<String>
                    this.valuesKeys = value[1] as LinkedList<String>?
                    setAdapter(choices)
                    setEnabled(true)
                    selectedValue?.let {
                        val position = getItemPosition(it)
                        if (position != -1) {
                            spinner.setSelection(position)
                        }
                    }
                }

                is LinkedList<*> -> {
                    spinner.tag = false
                    // valuesKeys is left as it was, so the stored selectedValue is matched against
                    // the earlier keys.
                    setAdapter(value as LinkedList<String>?)
                    setEnabled(true)
                    selectedValue?.let {
                        val position = getItemPosition(it)
                        if (position != -1) {
                            spinner.setSelection(position)
                        }
                    }
                }

                is String -> {
                    // The key is stored even when not found: setValue("BE") before the lists gives
                    // -1 here, and "BE" is selected once an array with it at index 1 arrives.
                    val position = getItemPosition(value)
                    selectedValue = value
                    if (position != -1) {
                        spinner.setSelection(position)
                    }
                }
            }
        } else {
            setAdapter(LinkedList())
            setEnabled(false)
        }
        labelText.error = null
    }

    override fun onNothingSelected(adapterView: AdapterView<*>) {

    }

    open fun setEnabled(b: Boolean) {
        itemView.setOnClickListener(if (b) View.OnClickListener { spinner.performClick() } else null)
        spinner.isEnabled = b
        itemView.isFocusable = b
        itemView.isClickable = b
    }

    fun setLoading(b: Boolean) {
        if (b) {
            progressBar.visibility = View.VISIBLE
        } else {
            progressBar.visibility = View.GONE
        }
    }
}
