/*
 * Swaps in a layout with a search box and a clear button in the toolbar, on top of the detail
 * screen's fragment hosting.
 */
package com.fendenia.marionnaudfrance.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.fendenia.marionnaudfrance.R

/** A DetailActivity with a search box in its toolbar; the clear button empties it. */
open class DetailSearchActivity : DetailActivity() {

    var searchEditText: EditText? = null
    var clearButton: View? = null

    /**
     * This layout must still have the toolbar and container that the parent needs.
     */
    override val layoutRes: Int
        get() = R.layout.activity_detail_search

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        searchEditText = findViewById(R.id.searchEditText)
        clearButton = findViewById(R.id.clearButton)
        // Clearing only empties the box. Whatever listens to the box reacts to the change.
        clearButton?.setOnClickListener { searchEditText?.setText("") }
    }
}
