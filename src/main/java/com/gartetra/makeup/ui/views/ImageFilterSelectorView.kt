/*
 * Inflates a filter-selector layout once, when the view is built, and hosts it as this
 * FrameLayout's child, so callers can later hand a FilterAdapter to the RecyclerView inside it.
 */
package com.gartetra.makeup.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.fendenia.marionnaudfrance.R.layout as LayoutIds
import com.fendenia.marionnaudfrance.R.id as ViewIds
import com.gartetra.makeup.ui.adapter.FilterAdapter

class ImageFilterSelectorView : FrameLayout {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, set: AttributeSet? = null, values: Int = 0) : super(context, set, values) {
        // Inflated with attachToRoot false, then attached by addView below, so it is added exactly
        // once.
        contentView = LayoutInflater.from(context).inflate(LayoutIds.imageFilterSelectorView, this, false) as View
        addView(contentView)
    }
    private val contentView: View

    fun setAdapter(adapter: FilterAdapter) {
        // The list is looked up on each call; this works because the constructor has already
        // inflated it.
        val recyclerView = findViewById<RecyclerView>(ViewIds.filterRecyclerView)
        recyclerView.adapter = adapter
    }
}
