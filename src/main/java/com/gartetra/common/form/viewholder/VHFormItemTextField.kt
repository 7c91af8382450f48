/*
 * Binds a form item to an EditText with a label, configuring input type, capitalization and length
 * limits from the item. Edits reach onFormActions in two ways: on every text change with the flag
 * true, and on losing focus with false if the text differs from what it held when focus was
 * gained. setError and setLoading(true) both remove the end icon placed by setPositive.
 */
package com.gartetra.common.form.viewholder

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fendenia.marionnaudfrance.R
import com.gartetra.common.form.model.FormItem
import com.gartetra.common.form.utils.FormItemUtils

open class VHFormItemTextField(itemView: View) : VHFormItem<Any, String>(itemView) {

    var editText: EditText = itemView.findViewById(R.id.edit_text_item)
    var labelText: TextView = itemView.findViewById(R.id.label_text_item)
    var progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)

    private var currentText: String? = null
    private var textWatcher: TextWatcher? = null

    /**
     * Since getValue never returns null, this is true exactly when the field holds no text.
     */
    fun isEmpty(): Boolean {
        val value = getValue()
        return value != null && value.length == 0
    }

    override fun bindView(formItem: FormItem) {
        super.bindView(formItem)
        setTextViewStyle(formItem, labelText, formItem.placeholder)
        FormItemUtils.setBackgroundColor(itemView, formItem.backgroundColor)
        // secure forces password input regardless of keyboardType; the type mapping below sets it
        // again.
        if (formItem.secure != null && formItem.secure!!) {
            editText.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        }
        // Tapping anywhere on the row focuses the field and asks InputMethodManager to show the
        // keyboard.
        itemView.setOnClickListener {
            editText.requestFocus()
            (itemView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(editText, InputMethodManager.SHOW_FORCED)
        }
        // Gaining focus records the text; losing it reports a value only if the text changed in
        // between, so a blur without edits sends nothing.
        editText.onFocusChangeListener = View.OnFocusChangeListener { _: View, hasFocus: Boolean ->
            if (!hasFocus) {
                if (currentText != editText.text.toString()) {
                    val value = getValue()
                    onFormActions?.onValueChanged(this@VHFormItemTextField, formItem, value, false)
                }
            } else {
                currentText = editText.text.toString()
            }
        }
        // The watcher from the previous bind is removed before a new one is added, so a rebound
        // holder reports each edit once.
        textWatcher?.let { editText.removeTextChangedListener(it) }
        val watcher = object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Fires on every text change, including the setText call in setValue, and reports only
            // when onFormActions is set.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (onFormActions != null) {
                    val value = getValue()
                    onFormActions?.onValueChanged(this@VHFormItemTextField, formItem, value, true)
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        }
        textWatcher = watcher
        editText.addTextChangedListener(watcher)
        progressBar.visibility = View.GONE
        // secure overrides keyboardType; an unlisted or null type leaves inputType as it already
        // was, which for a reused holder may be the previous item's.
        var type = formItem.keyboardType
        if (formItem.secure != null && formItem.secure!!) {
            type = "password"
        }
        if (type != null) {
            when (type) {
                "email" -> editText.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT
                "phone" -> editText.inputType = InputType.TYPE_CLASS_PHONE
                "number" -> editText.inputType = InputType.TYPE_CLASS_NUMBER
                "password" -> editText.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                "textPersonName" -> editText.inputType = InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_CLASS_TEXT
                "textPostalAddress" -> editText.inputType = InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_CLASS_TEXT
            }
        }
        // Capitalization assignments replace the whole inputType, dropping any email, phone or
        // number class set above; secure fields keep their password input.
        if (formItem.autoCapitalization != null && formItem.secure != true) {
            if (formItem.autoCapitalization == "words") {
                editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
            } else if (formItem.autoCapitalization == "sentences") {
                editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            }
        }
        // Assigning filters replaces any existing ones, so the emoji filter applies only together
        // with a length limit; without maxLength the filters are left untouched.
        if (formItem.maxLength != null) {
            editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(formItem.maxLength!!), FormItemUtils.EMOJI_FILTER)
        }
    }

    fun removePositive() {
        editText.setCompoundDrawables(null, null, null, null)
    }

    fun setPositive() {
        val icon = ContextCompat.getDrawable(itemView.context, R.drawable.ic_positive)
        if (icon != null) {
            // setCompoundDrawables draws a drawable at its bounds, so they are set to its
            // intrinsic size first; the icon goes in the right-hand slot.
            icon.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
            editText.setCompoundDrawables(null, null, icon, null)
        }
    }

    override fun getValue(): String {
        return editText.text.toString()
    }

    override fun setValue(value: Any?) {
        if (value != null) {
            // A null value keeps the current text; otherwise setText fires the watcher, so
            // onFormActions sees values set in code as well.
            editText.setText(value.toString())
        }
        setError(null)
    }

    override fun setError(error: CharSequence?) {
        removePositive()
        editText.error = error
    }

    fun setLoading(b: Boolean) {
        if (b) {
            removePositive()
            progressBar.visibility = View.VISIBLE
        } else
            progressBar.visibility = View.GONE
    }

    override fun setTextColor(color: Int) {
        editText.setTextColor(color)
    }


    override fun setPlaceHolder(placeHolderMessage: CharSequence) {
        // The cast requires a String; any other CharSequence fails here.
        FormItemUtils.setText(labelText, placeHolderMessage as String)
    }
}
