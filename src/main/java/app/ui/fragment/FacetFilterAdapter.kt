/*
 * Lists the values of one facet in a RecyclerView, optionally narrowed by a search query, with
 * letter section headers, colour swatches and a selection icon per row. setFacet and
 * setSearchQuery each store their own input and then rebuild visibleValues from both stored inputs
 * before refreshing the whole list. A tapped row reports its value's queryValue through
 * onValueSelected.
 */
package app.ui.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.fendenia.marionnaudfrance.R.id as ViewIds
import app.ui.adapter.FacetFilterAdapter.Companion as FacetValueColors
import app.util.SwatchDrawables
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.ui.widget.BoldTextView
import com.fendenia.marionnaudfrance.ui.widget.NormalTextView
import com.gartetra.consumeraswatson.model.facets.Facet

class FacetFilterAdapter : RecyclerView.Adapter<FacetFilterAdapter.FacetValueViewHolder>() {

    private var selectedFacet: Facet? = null
    private var searchQuery: String? = null
    /**
     * Rebuilt only by filterValues; callers can read it but not replace it.
     */
    var visibleValues: List<Facet.Value> = emptyList()
        private set
    /**
     * Section header rows are shown only while this is true.
     */
    var multiSelect: Boolean = false

    var onValueSelected: ((String?) -> Unit)? = null

    fun setFacet(facet: Facet?) {
        selectedFacet = facet
        filterValues(facet, searchQuery)
        notifyDataSetChanged()
    }

    fun setSearchQuery(query: String?) {
        searchQuery = query
        filterValues(selectedFacet, query)
        notifyDataSetChanged()
    }

    private fun filterValues(facet: Facet?, query: String?) {
        // A null or empty query keeps every value with case-insensitive duplicates removed (the
        // first one wins), sorted by lowercase name: "Red", "red", "Blue" gives "Blue", "Red". A
        // null facet gives an empty list.
        visibleValues = if (query.isNullOrEmpty()) {
            // Return sorted list of values of this facet
            val values = facet?.values
                ?.distinctBy { it.name.lowercase() }
                ?.sortedWith(ValueNameSortComparator())
                ?: emptyList()
            values
        } else {
            // Return sorted list of the values matching the given query, without duplicates
            val memo = mutableSetOf<String>()
            // Keeps only names equal to the query ignoring case, and the memo set drops later
            // repeats because add returns false for a name already seen: query "red" over "Red",
            // "RED", "Rose" gives just "Red".
            val values = facet?.values
                ?.filter { it.name.equals(query, true) }
                ?.filter { memo.add(it.name.lowercase()) }
                ?.sortedWith(ValueNameAscComparator())
                ?: emptyList()
            values
        }
    }

    override fun getItemViewType(position: Int): Int = 1

    override fun getItemCount(): Int = visibleValues.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FacetValueViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.show_all_filters_item_list, parent, false)
        return FacetValueViewHolder(view)
    }

    override fun onBindViewHolder(holder: FacetValueViewHolder, position: Int) {
        val value = visibleValues[position]
        // A header shows for the first row and wherever the first character differs from the
        // previous row's; the check is case-sensitive, so "avocado" after "Apple" starts a new
        // section.
        val displaySection = if (position == 0) true else {
            val previousValue = visibleValues[position - 1].name?.substring(0, 1)
            val currentValue = value.name.substring(0, 1)
            previousValue != currentValue
        }
        // The holder hands back the clicked value, and only its queryValue reaches
        // onValueSelected.
        holder.bind(value, displaySection) { v: Facet.Value ->
            onValueSelected?.invoke(v.queryValue)
        }
    }

    private class ValueNameSortComparator : Comparator<Facet.Value> {
        override fun compare(a: Facet.Value, b: Facet.Value): Int {
            return compareValues(a.name.lowercase(), b.name.lowercase())
        }
    }

    private class ValueNameAscComparator : Comparator<Facet.Value> {
        override fun compare(a: Facet.Value, b: Facet.Value): Int {
            return compareValues(a.name.lowercase(), b.name.lowercase())
        }
    }

    inner class FacetValueViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(value: Facet.Value, displaySection: Boolean, onClick: ((Facet.Value) -> Unit)?) {
            val fil = itemView.findViewById<NormalTextView>(ViewIds.item_text)
            // The label is the name lowercased with its first character title-cased, plus the
            // count: "RED LIPS" with count 12 shows "Red lips (12)".
            fil.text = "${value.name.lowercase().replaceFirstChar(Char::titlecase)} (${value.count})"

            val section = itemView.findViewById<BoldTextView>(ViewIds.item_section)
            section.text = value.name.first().toString().uppercase()

            val img = itemView.findViewById<AppCompatImageView>(ViewIds.item_image)
            // Hidden first because holders are reused; it is shown again only when a colour is
            // found for this value.
            img.visibility = View.GONE
            FacetValueColors.getColorValue(value)?.let {
                img.visibility = View.VISIBLE
                SwatchDrawables.setSwatchColor(img, it)
            }

            itemView.findViewById<LinearLayout>(ViewIds.layout_item).setOnClickListener { onClick?.invoke(value) }
            // Shown only when this row starts a section and multiSelect is on.
            itemView.findViewById<LinearLayout>(ViewIds.layout_section).visibility =
                    if (displaySection && multiSelect) View.VISIBLE else View.GONE

            // The filled check icon marks a selected value; any other value gets the empty circle.
            itemView.findViewById<ImageView>(ViewIds.item_icon).setImageResource(
                    when {
                        value.selected -> R.drawable.icon_circle_check
                        else -> R.drawable.icon_circle
                    }
            )
        }
    }
}
