/*
 * Binds one form item to an autocomplete text field with a label, a progress bar and an optional
 * check icon, and reports edits to onFormActions. bindView sets the style, keyboard type,
 * capitalization and length limit from the FormItem. setValue then receives the text itself, a
 * list of suggestions, or a pair of label and key lists. A single textChangedListener reports each
 * change, and it is detached around some programmatic text changes so they are not reported as
 * typing. Picking a suggestion in the pair form reports the key at the same position instead of
 * the shown label.
 */
package com.gartetra.common.form.viewholder

import android.content.Context
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.date.StatusBarHelper
import com.fendenia.marionnaudfrance.R
import com.gartetra.common.form.model.FormItem
import com.gartetra.common.form.utils.FormItemUtils
import java.util.LinkedList

open class VHFormItemAutocompleteTextField(itemView: View) : VHFormItem<Any, String>(itemView) {

    private var currentText: String? = null
    var editText: AutoCompleteTextView = itemView.findViewById(R.id.edit_text_item)
    var labelText: TextView = itemView.findViewById(R.id.label_text_item)
    var progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)

    override fun bindView(formItem: FormItem) {
        super.bindView(formItem)

        setTextViewStyle(formItem, labelText, formItem.placeholder)

        FormItemUtils.setBackgroundColor(itemView, formItem.backgroundColor)

        // The secure flag also wins over keyboardType further down, because inputType is forced to
        // "password" before the when below.
        val isPassword = formItem.secure ?: false
        if (isPassword) {
            editText.inputType = (InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_VARIATION_PASSWORD)
        }

        // Tapping anywhere on the row focuses the field and opens the soft keyboard.
        itemView.setOnClickListener {
            editText.requestFocus()
            val imm = itemView.context.getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED)
        }
        // setValue and the suggestion click remove and re-add this same listener instance, so
        // those paths depend on this field staying the one that is attached.
        editText.addTextChangedListener(textChangedListener)

        progressBar.visibility = View.GONE

        var inputType = formItem.keyboardType

        if (isPassword) {
            inputType = "password"
        }

        // Unknown values leave inputType as it was, and each case assigns the whole inputType
        // rather than adding flags to it.
        inputType?.let {

            when (it) {
                "number" -> {
                    editText.inputType = InputType.TYPE_CLASS_NUMBER
                }
                "phone" -> {
                    editText.inputType = InputType.TYPE_CLASS_PHONE
                }
                "email" -> {
                    editText.inputType = InputType.TYPE_CLASS_TEXT or
                            InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                }
                "textPersonName" -> {
                    editText.inputType = InputType.TYPE_CLASS_TEXT or
                            InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                }
                "password"-> {
                    editText.inputType = InputType.TYPE_CLASS_TEXT or
                            InputType.TYPE_TEXT_VARIATION_PASSWORD
                }
                "textPostalAddress" -> {
                    editText.inputType = InputType.TYPE_CLASS_TEXT or
                            InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS
                }
            }
        }

        // This runs after the keyboard type and replaces inputType entirely. With "words" or
        // "sentences" the field ends up as the plain text class with only the capitalization flag,
        // whatever keyboardType asked for.
        formItem.autoCapitalization?.let {
            when (it) {
                "words" -> {
                    editText.inputType = InputType.TYPE_CLASS_TEXT or
                            InputType.TYPE_TEXT_FLAG_CAP_WORDS
                }
                "sentences" -> {
                    editText.inputType = InputType.TYPE_CLASS_TEXT or
                            InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                }
            }
        }

        // Assigning filters replaces any earlier ones. With maxLength 20, the field accepts at
        // most 20 characters and also passes input through FormItemUtils.EMOJI_FILTER.
        formItem.maxLength?.let {
            editText.filters = arrayOf(InputFilter.LengthFilter(it), FormItemUtils.EMOJI_FILTER)
        }

    }

    /**
     * Bounds must be set first, because setCompoundDrawables, unlike the WithIntrinsicBounds
     * variant, uses the drawable's own bounds to draw it at the end of the field.
     */
    fun setPositive() {
        val icon = ContextCompat.getDrawable(
            itemView.context,
            R.drawable.ic_checked
        )
        icon?.let {
            it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
            editText.setCompoundDrawables(null, null, it, null)
        }
    }

    fun removePositive() {
        editText.setCompoundDrawables(null, null, null, null)
    }

    /**
     * Starting a load removes the check icon. Ending it only hides the progress bar, so a caller
     * that wants the icon back must call setPositive again.
     */
    fun setLoading(loading: Boolean){
        if(loading) {
            removePositive()
            progressBar.visibility = View.VISIBLE
        }else{
            progressBar.visibility = View.GONE
        }
    }

    /**
     * The value is either a String holding the text, a List of suggestion strings, or an Array
     * whose elements 0 and 1 are LinkedLists of labels and keys at matching indexes. null clears
     * both the text and the suggestions. Every path ends with setError(null), which also removes
     * the check icon.
     */
    override fun setValue(value: Any?) {
        value?.let {

            if (it is String) {

                // An empty field keeps the listener attached, so setting "abc" into an empty field
                // reports it through onValueChanged. Replacing existing text is applied without a
                // report.
                val willNotTriggerAfterTextChanged = TextUtils.isEmpty(editText.text)

                if (!willNotTriggerAfterTextChanged) {
                    editText.removeTextChangedListener(textChangedListener)
                }

                editText.setText(it.toString())

                if (!willNotTriggerAfterTextChanged) {
                    editText.addTextChangedListener(textChangedListener)
                }
            } else if (it is List<*>) {

                val list = it as List<String>
                val adapter = ArrayAdapter(itemView.context,
                    R.layout.autocomplete_item,
                    list
                )
                editText.setAdapter(adapter)

                if (list.isNotEmpty()) {
                    // A single suggestion equal to the current text is not shown: with the list
                    // ["Lyon"] and the text "Lyon", the dropdown is dismissed. The dropdown also
                    // opens only while the field has focus.
                    val itemsIgnored = (list.size == 1 && list[0] == editText.text.toString())
                    if (!itemsIgnored && editText.isFocused) {
                        editText.showDropDown()
                    } else {
                        editText.dismissDropDown()
                    }
                } else {
                    editText.dismissDropDown()
                }

            } else if (it is Array<*>) {

                val list = it[0] as LinkedList<String>
                val sourceIds = it[1] as LinkedList<String>
                val adapter = ArrayAdapter(itemView.context, R.layout.autocomplete_item, list)
                editText.setAdapter(adapter)

                // The click position indexes sourceIds, so the key that gets reported is the one
                // at the same index as the picked label.
                editText.onItemClickListener =
                    AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View?, i: Int, _: Long ->
                        removeTextChangedListener(i, sourceIds)
                    }

                if (list.isNotEmpty()) {
                    val itemsIgnored = (list.size == 1 && list[0] == editText.text.toString())
                    if (!itemsIgnored && editText.isFocused) {
                        editText.showDropDown()
                    } else {
                        editText.dismissDropDown()
                    }
                } else {
                    editText.dismissDropDown()
                }

            }

        } ?: run {
            editText.setText(null)
            editText.setAdapter(null)
        }

        setError(null)
    }

    /**
     * Returns true only when the field holds no characters; whitespace counts as content.
     */
    fun isEmpty ():Boolean{
        return getValue().isEmpty()

    }

    /**
     * Any change to the error, including clearing it, also drops the check icon.
     */
    override fun setError(sequence: CharSequence?) {
        removePositive()
        editText.error = sequence
    }

    override fun setPlaceHolder(placeHolderMessage: CharSequence) {
        FormItemUtils.setText(labelText, placeHolderMessage as String)
    }

    override fun setTextColor(color: Int) {
        editText.setTextColor(color)
    }

    override fun getValue(): String {
        return editText.text.toString()
    }

    private val textChangedListener = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {

        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        // Reports the whole current text after every change, with the last argument true.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            onFormActions?.onValueChanged(this@VHFormItemAutocompleteTextField,
                formItem, getValue(), true)
        }

    }

    // Reports the key of the picked suggestion without the text change being reported as typing
    private fun removeTextChangedListener(
        position: Int,
        sourceIds: LinkedList<String>
    ) {
        // Detaching comes before the report, so the only value onValueChanged gets for a pick is
        // the key. onFormActions must be non-null here, or the !! throws.
        editText.removeTextChangedListener(textChangedListener)
        StatusBarHelper.hideKeyboard(editText)
        editText.dismissDropDown()
        onFormActions!!.onValueChanged(
            this,
            formItem, sourceIds[position], true
        )

        // Handler() is tied to the calling thread's looper. The watcher is re-attached 500 ms
        // later, so any text change in that window, typed or not, goes unreported.
        val handler = Handler()
        handler.postDelayed(
            {
                editText.addTextChangedListener(textChangedListener)
            },
            500
        )
    }

}
