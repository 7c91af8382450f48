/*
 * Title-less dialog that setOptions fills with one inflated row for each entry of a string-array
 * resource. Each row shows its text uppercased, hides its separator only on the first row, and
 * reports clicks to the listener with its index. The container is looked up by id in the content
 * view, so onCreate must have run first.
 */
package com.fendenia.marionnaudfrance.ui.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.fendenia.marionnaudfrance.R

class RatingDialog
(context: Context) : Dialog(context), DialogInterface {


    private fun onOptionClick(listener: DialogInterface.OnClickListener, dialog: RatingDialog, index: Int, view: View) {
        listener.onClick(dialog, index)
    }

    fun setOptions(itemsId: Int, listener: DialogInterface.OnClickListener) {
        val options = context.resources.getTextArray(itemsId)
        var option: View

        val optionsContainer = findViewById<View>(R.id.optionsContainer) as ViewGroup

        for (i in options.indices) {
            option = layoutInflater.inflate(R.layout.item_rating_cell, null)
            optionsContainer.addView(option)

            option.findViewById<View>(R.id.separator).visibility = if (i == 0) View.GONE else View.VISIBLE
            (option.findViewById<View>(R.id.title) as TextView).text = options[i].toString().uppercase()

            option.setOnClickListener { v -> onOptionClick(listener, this@RatingDialog, i, v) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is added, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_rating)
    }
}
