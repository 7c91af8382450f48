/*
 * Runs against the SelverelActivity it is given: the new models share that activity's
 * productCallback, and the related list is made visible only after the adapter's selection has
 * been set.
 */
package com.fendenia.marionnaudfrance.ui.activity

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.privotor.catalog.PrivotorProduct

import com.gartetra.makeup.ui.adapter.ColorViewHolder

import com.fendenia.marionnaudfrance.R.id as ViewIds

// Appends the related products, selects the current one and shows the list
internal class RelatedItemsLoader(
    private val list: List<PrivotorProduct>,
    private val activity: SelverelActivity,
    private val selected: PrivotorProduct
) { fun load() {
            activity.productAdapter.run {
                items.addAll(list.map { ColorViewHolder.Model(it, activity.productCallback) })
                // indexOfFirst scans the whole adapter list, including entries added earlier, so
                // with three earlier items a match in slot 0 of list gives 3; no match gives -1.
                selectedPosition =
                    activity.productAdapter.items.indexOfFirst { colorModel -> (colorModel as ColorViewHolder.Model).product == selected }
            }
            activity.findViewById<RecyclerView>( ViewIds.relatedList)?.visibility = View.VISIBLE
        }

}
