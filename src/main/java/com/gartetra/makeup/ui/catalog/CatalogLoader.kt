/*
 * Wraps each filter of the library's pack in an entry that keeps the filter's own name, in the
 * pack's order.
 */
package com.gartetra.makeup.ui.catalog

import android.content.Context
import com.zomato.photofilters.FilterPack
import com.zomato.photofilters.imageprocessors.Filter

/** The photo filters offered for a selfie: the photo-filter library's filter pack, by name. */
object CatalogLoader {
    class Entry(val name: String, val filter: Filter)

    /**
     * A new list of entries is built on every call; nothing is cached.
     */
    fun loadCatalog(context: Context): List<Entry> =
        FilterPack.getFilterPack(context).map { Entry(it.name, it) }
}
