/*
 * Applies a FormItem's string style fields to text views. Text and hints are read as HTML, colors
 * go through Color.parseColor, alignment words become Gravity flags and sizes are read as sp. It
 * also provides an input filter that rejects emoji. Null text, color or size leaves that property
 * unchanged, while a null alignment means left.
 */
package com.gartetra.common.form.utils

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.text.Html
import android.text.InputFilter
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.core.text.HtmlCompat

import com.gartetra.common.form.model.FormItem

object FormItemUtils {

    /**
     * Filter to emojis in the TextView like EditText
     */
    @JvmStatic
    var EMOJI_FILTER = InputFilter { source, start, end, _, _, _ ->
        for (i in start until end) {
            // A surrogate is half of a pair encoding a code point above U+FFFF, where many emoji
            // lie; symbols inside the basic plane pass.
            val type = Character.getType(source[i]).toInt()
            if (type == Character.SURROGATE.toInt()) {
                // Returning "" drops the whole inserted chunk, so pasting "hi" plus an emoji
                // inserts nothing; returning null keeps the input.
                return@InputFilter ""
            }
        }
        null
    }


    @SuppressLint("RtlHardcoded")
    private fun getGravity(gravity: String?): Int {
        // Vertical centering is always added; matching is case-sensitive, so "Center", null or any
        // other word gives left.
        return (Gravity.CENTER_VERTICAL
                or when (gravity) {
            "center" -> Gravity.CENTER
            "right" -> Gravity.RIGHT
            else -> Gravity.LEFT
        })
    }

    @JvmStatic
    fun setBackgroundColor(view: View, color: String?) {
        // parseColor throws IllegalArgumentException on a string it cannot read, and that
        // exception is not caught here.
        if (color != null) view.setBackgroundColor(Color.parseColor(color))
    }

    private fun setGravity(textView: TextView?, gravity: String?) {
        if (textView != null) textView.gravity = getGravity(gravity)
    }

    /**
     * It changes the String to HTML to get its style
     *
     * @param hint szString in raw
     */
    @JvmStatic
    fun setHint(editText: EditText?, hint: String?) {
        if (hint != null && editText != null)
            // From API 24 on, the two-argument fromHtml runs in legacy mode; older versions use
            // the one-argument form.
            editText.hint = if (Build.VERSION.SDK_INT >= 24)
            Html.fromHtml(hint, HtmlCompat.FROM_HTML_MODE_LEGACY)
        else Html.fromHtml(hint)
    }

    /**
     * It changes the String to HTML to get its style
     *
     * @param text szString in raw
     */
    @JvmStatic
    fun setText(textView: TextView?, text: String?) {
        if (text != null && textView != null)
            textView.text = if (Build.VERSION.SDK_INT >= 24)
                Html.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
            else Html.fromHtml(text)
    }

    private fun setTextColor(textView: TextView, textColor: String?) {
        if (textColor != null) textView.setTextColor(Color.parseColor(textColor))
    }

    private fun setTextSize(textView: TextView?, textSize: String?) {
        if (textView != null && textSize != null) {
            try {
                // Needs a whole number: "14" gives 14sp, while "14.5" fails parsing and the size
                // stays unchanged.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toInt().toFloat())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @JvmStatic
    fun setTextViewStyle(textView: EditText, formItem: FormItem, text: String) {
        setText(textView, text)
        setTextColor(textView, formItem.textColor)
        setGravity(textView, formItem.textAlignment)
        setTextSize(textView, formItem.textSize)
    }

    @JvmStatic
    fun setTextViewStyle(textView: TextView, formItem: FormItem, text: String? = formItem.placeholder) {
        setText(textView, text)
        setTextColor(textView, formItem.textColor)
        setGravity(textView, formItem.textAlignment)
        setTextSize(textView, formItem.textSize)
    }

}
