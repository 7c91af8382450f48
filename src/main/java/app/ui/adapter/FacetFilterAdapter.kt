/*
 * Turns a list of search facets into RecyclerView rows and turns taps on those rows into query
 * changes. Each facet's code picks a holder: a price range slider, colour swatches, gift and
 * try-me icons, star ratings, or generic chips. Every holder's bind gets a callback taking Any.
 * The adapter routes that callback to the query property, which marks the adapter dirty, and to
 * queryListener, or passes a Facet to facetListener. The query, the sort code and the price range
 * offsets are stored on the adapter, so they survive the full rebinds that follow changes to
 * facets, price, sortCode or the query.
 */
package app.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.fendenia.marionnaudfrance.R.id.colorSwatch
import com.fendenia.marionnaudfrance.R.id.facetTitle
import com.fendenia.marionnaudfrance.R.id.filterValueCard
import com.fendenia.marionnaudfrance.R.id.filterValueText
import com.fendenia.marionnaudfrance.R.id.gwpIcon
import com.fendenia.marionnaudfrance.R.id.gwpSelectedIcon
import com.fendenia.marionnaudfrance.R.id.priceEndText
import com.fendenia.marionnaudfrance.R.id.priceRangeBar
import com.fendenia.marionnaudfrance.R.id.priceStartText
import com.fendenia.marionnaudfrance.R.id.ratingCheckBox
import com.fendenia.marionnaudfrance.R.id.showAllText
import com.fendenia.marionnaudfrance.R.id.valuesContainer
import com.fendenia.marionnaudfrance.R.id.valuesFlexbox
import app.home.holders.ProductViewHolder
import app.util.SwatchDrawables
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.card.MaterialCardView
import com.fendenia.marionnaudfrance.R
import com.gartetra.consumeraswatson.model.Price
import com.gartetra.consumeraswatson.model.facets.Facet
import it.sephiroth.android.library.rangeseekbar.RangeSeekBar
import java.util.Comparator

/**
 * The context is used for every layout inflation, both in onCreateViewHolder and for the per-value
 * views built inside the holders.
 */
class FacetFilterAdapter(private val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Constant names are compared with Facet.code exactly, so the case must match the server
     * codes. The ordinal serves as the RecyclerView view type.
     */
    enum class FacetViewType {
        finalPriceFacet,
        colorGroup,
        averageRatingRangeFacet,
        gwpType,
        filter
    }

    /**
     * The names are compared with Facet.Value.code in GwpFacetHolder. A value whose code is not
     * one of these names gets no row there.
     */
    enum class SpecialFacetType {
        GWP,
        TRY_ME
    }


    var facets: List<Facet>? = null
        set(value) {
            // Keeps only facets whose value counts add up to more than zero, with a null count
            // taken as 0, and whose name is not "facetName". For example, a facet whose values
            // have counts null and 0 is dropped.
            field = value?.filter {
                (it.values.sumBy {it.count ?: 0} > 0 && it.name != "facetName")
            }
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int {
        return facets?.size ?: 0
    }

    /**
     * An unknown or null code falls back to the generic chip row. For example, "colorGroup" gives
     * ordinal 1, while "brand" gives FacetViewType.filter's ordinal 4.
     */
    override fun getItemViewType(position: Int): Int {
        val facetType = facets?.get(position)?.code
        return FacetViewType.values().find {it.name == facetType}?.ordinal ?: FacetViewType.filter.ordinal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The three type checks in each callback are separate ifs, not else-ifs, so an object
        // matching more than one runs every matching branch in order. Show-all taps pass the Facet
        // itself, which goes to facetListener.
        if (holder is FilterHolder) {
            holder.bind(facets!![position]) {
                    if (it is Facet.Value.Query) {
                        query = it.value
                        queryListener?.invoke(it.value)
                        notifyDataSetChanged()
                    }
                    if (it is Facet) {
                        facetListener?.invoke(it)
                    }
                    if (it is Facet.Value) {
                        query = it.queryValue
                        queryListener?.invoke(it.queryValue)
                    }
            }
        }
        else if (holder is ColorFacetHolder) {
            holder.bind(facets!![position]) {
                if (it is Facet.Value.Query) {
                    query = it.value
                    queryListener?.invoke(it.value)
                    notifyDataSetChanged()
                }
                if (it is Facet) {
                    facetListener?.invoke(it)
                }
                if (it is Facet.Value) {
                    query = it.queryValue
                    queryListener?.invoke(it.queryValue)
                }
            }
        }
        else if (holder is GwpFacetHolder) {
            holder.bind(facets!![position]) {
                if (it is Facet.Value.Query) {
                    query = it.value
                    queryListener?.invoke(it.value)
                    notifyDataSetChanged()
                }
                if (it is Facet) {
                    facetListener?.invoke(it)
                }
                if (it is Facet.Value) {
                    query = it.queryValue
                    queryListener?.invoke(it.queryValue)
                }
            }
        }
        else if (holder is RatingFacetHolder) {
            holder.bind(facets!![position]) {
                if (it is Facet.Value.Query) {
                    query = it.value
                    queryListener?.invoke(it.value)
                    notifyDataSetChanged()
                }
                if (it is Facet) {
                    facetListener?.invoke(it)
                }
                if (it is Facet.Value) {
                    query = it.queryValue
                    queryListener?.invoke(it.queryValue)
                }
            }
        }
        else if(holder is RangeFacetHolder) {
            // The price slider already sends a complete rebuilt query string. It is stored, which
            // sets dirty, and forwarded before a full rebind.
            holder.bind(facets!![position]) {
                query = it
                queryListener?.invoke(it)
                try {
                    notifyDataSetChanged()
                } catch (e: Exception) {

                }

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == FacetViewType.finalPriceFacet.ordinal) {
            // Inflating with a null parent means the root layout params in the XML are not
            // applied.
            val view = LayoutInflater.from(context).inflate(R.layout.item_list_products_price_filtering,null)
            return RangeFacetHolder(view)
        }
        else if (viewType == FacetViewType.colorGroup.ordinal) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_list_products_color_filtering,null)
            return ColorFacetHolder(view)
        }
        else if (viewType == FacetViewType.gwpType.ordinal) {
            // Gift facets reuse the colour layout, because both holders fill the LinearLayout
            // valuesContainer.
            val view = LayoutInflater.from(context).inflate(R.layout.item_list_products_color_filtering, null)
            return GwpFacetHolder(view)
        }
        else if (viewType == FacetViewType.averageRatingRangeFacet.ordinal) {
            // Rating and generic facets share one layout, because both holders fill the
            // FlexboxLayout valuesFlexbox.
            val view = LayoutInflater.from(context).inflate(R.layout.item_list_products_filtering,null)
            return RatingFacetHolder(view)
        }
        else {
            val view = LayoutInflater.from(context).inflate(R.layout.item_list_products_filtering,null)
            return FilterHolder(view)
        }
    }

    /**
     * Returned by query until a value is explicitly set.
     */
    var defaultQuery: String? = null

    private var currentQuery: String? = null

    /**
     * Reads currentQuery and falls back to defaultQuery. Any write, even of null or of the same
     * text, sets dirty. Writing null makes reads return defaultQuery again.
     */
    var query: String?
        get() = currentQuery ?: defaultQuery
        set(value) {
            currentQuery = value
            dirty = true
        }

    /**
     * Outside code can only read this. Inside the class it is only ever set to true, so it reports
     * whether any query or sort change has happened.
     */
    var dirty: Boolean = false
        private set

    /**
     * Only currencyIso is used, as the currency suffix of the price labels. Setting a new value
     * rebinds every row so those labels refresh.
     */
    var price: Price? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }


    private var sortCodeValue: String? = null
    var sortCode: String?
        get() {
            // Without an explicit choice, falls back to the selected value of the sorting facet
            if (sortCodeValue == null) {
                return facets?.find { it.code == "sorting" }?.values?.find { it.selected }?.code
            }
            return sortCodeValue
        }
        set(value) {
            // Setting the value already in effect does nothing, so tapping the current sort option
            // neither marks the adapter dirty nor rebinds.
            if(sortCodeValue != value) {
                dirty = true
                sortCodeValue = value
                notifyDataSetChanged()
            }
        }

    /**
     * Receives the new query string after each filter change; may be null.
     */
    var queryListener: ((String?) -> Unit)? = null

    /**
     * Receives the Facet whose show-all label was tapped.
     */
    var facetListener: ((Facet) -> Unit)? = null

    /**
     * Shows one checkbox-and-stars row per rating value. The star count comes from the value's
     * name parsed as a Double, and a non-numeric name passes null to bindStars.
     */
    private inner class RatingFacetHolder(view: View): RecyclerView.ViewHolder(view) {


        /**
         * These extension properties run findViewById on every access, not once per holder.
         */
        private val View.showAll get() = this.findViewById<TextView>(showAllText)
        private val View.valueHolder get() =this.findViewById<FlexboxLayout>(valuesFlexbox)


        private fun onShowAllClick(listener: ((Any) -> Unit)?, facet: Facet, view: View) {
            listener?.invoke(facet)
        }

        private fun onRatingClick(listener: ((Any) -> Unit)?, value: Facet.Value, view: View) {
            listener?.invoke(value)
        }


        fun bind(facet: Facet, listener: ((Any) -> Unit)?) {
            itemView.findViewById<TextView>(facetTitle).text = facet.name.toUpperCase()
            itemView.valueHolder.removeAllViews()
            itemView.showAll.visibility = View.GONE
            itemView.showAll.setOnClickListener {
                onShowAllClick(listener, facet, it)
            }


            // distinctBy keeps the first value for each lower-cased name. Sorting on !selected
            // puts selected values first, because false sorts before true. The stable sort keeps
            // the original order within each group.
            facet.values.distinctBy { it.name.toLowerCase() }.sortedWith(compareBy<Facet.Value> { !it.selected }).forEach {

                val valueItemView = LayoutInflater.from(itemView.context).inflate(R.layout.item_products_rating_filter, null)
                valueItemView.findViewById<CheckBox>(ratingCheckBox).isChecked = it.selected
                ProductViewHolder.ratingBinder.bindStars(valueItemView, it.name.toDoubleOrNull())
                valueItemView.setOnClickListener { view ->
                    onRatingClick(listener, it, view)
                }
                itemView.valueHolder.addView(valueItemView)
            }

        }
    }

    /**
     * Shows an icon row for each value coded GWP or TRY_ME, with a tick icon that is hidden but
     * still takes up space when the value is not selected.
     */
    private inner class GwpFacetHolder(view: View): RecyclerView.ViewHolder(view) {


        private val View.showAll get() = this.findViewById<TextView>(showAllText)
        private val View.valueHolder get() =this.findViewById<LinearLayout>(valuesContainer)




        private fun onShowAllClick(listener: ((Any) -> Unit)?, facet: Facet, view: View) {
            listener?.invoke(facet)
        }

        private fun onGwpClick(listener: ((Any) -> Unit)?, value: Facet.Value, view: View) {
            listener?.invoke(value)
        }

        fun bind(facet: Facet, listener: ((Any) -> Unit)?) {
            itemView.findViewById<TextView>(facetTitle).text = facet.name.toUpperCase()
            itemView.valueHolder.removeAllViews()
            itemView.showAll.visibility = View.GONE
            itemView.showAll.setOnClickListener {
                onShowAllClick(listener, facet, it)
            }


            // The key is !selected under reversed natural order, so true comes first. That puts
            // unselected values before selected ones, the opposite order from the rating rows.
            val items = facet.values.distinctBy { it.name.toLowerCase() }.sortedWith(compareBy<Facet.Value, Boolean>(naturalOrder<Boolean>().reversed()) { !it.selected })
            items.filter {value -> SpecialFacetType.values().any { value.code == it.name } }.forEachIndexed() { index, value ->

                    val valueItemView = LayoutInflater.from(itemView.context).inflate(R.layout.product_filter_gwp, null)
                    valueItemView.findViewById<AppCompatImageView>(gwpSelectedIcon).visibility = if (value.selected) {
                        View.VISIBLE
                    }
                    else {
                        View.INVISIBLE
                    }

                    when(value.code) {
                        SpecialFacetType.GWP.name -> valueItemView.findViewById<AppCompatImageView>(gwpIcon).setImageResource(R.drawable.icon_gift)
                        SpecialFacetType.TRY_ME.name -> valueItemView.findViewById<AppCompatImageView>(gwpIcon).setImageResource(R.drawable.facet_try_me_icon)
                    }

                    valueItemView.setOnClickListener {view ->
                        onGwpClick(listener, value, view)
                    }
                itemView.valueHolder.addView(valueItemView)

                    // Every value still gets a row. The show-all label appears once a seventh
                    // value (index 6) is added.
                    if (index > 5){
                        itemView.showAll.visibility = View.VISIBLE
                    }
            }
        }
    }

    /**
     * Binds the price slider, whose bar runs from 0 to maxPrice minus minPrice. Its positions are
     * offsets added to minPrice for display and for the query.
     */
    private inner class RangeFacetHolder(view: View): RecyclerView.ViewHolder(view) {

        private var dragging = false

        fun bind(it: Facet, listener: ((String) ->Unit)?) {

            itemView.findViewById<TextView>(facetTitle).text = it.name.toUpperCase()

            val values = it.values.map { it.code.toDouble() }.toList()

            // With fewer than two values only the title is set, and the bar keeps whatever state
            // it had.
            if (values.size < 2) {
                return
            }
            // The first and last values are taken as the lowest and highest prices. For example,
            // 9.5 and 120.2 become 9 and 121.
            val min = Math.floor(values.first()).toInt()
            val max = Math.ceil(values.last()).toInt()

            // The adapter-level fields are filled only while null, so later binds keep the first
            // bounds and the user's chosen range. For example, with 9 and 121 the bar max is 112,
            // rangeStart is 0 and rangeEnd is 112.
            if (minPrice == null) {
                minPrice = min
            }
            if (maxPrice == null) {
                maxPrice = max
            }
            if (rangeStart == null) {
                rangeStart = 0
            }
            if (rangeEnd == null) {
                rangeEnd = max - min
            }

            itemView.findViewById<RangeSeekBar>(priceRangeBar).max = maxPrice!! - minPrice!!
            // The labels show absolute prices, for example minPrice 9 with offset 0 reads "9" plus
            // the currency. When price is null, a fixed symbol is used instead.
            itemView.findViewById<TextView>(priceStartText).text =  "${minPrice!! + rangeStart!!}${price?.currencyIso ?:"€"} "
            itemView.findViewById<TextView>(priceEndText).text =  "${minPrice!!  + rangeEnd!!}${price?.currencyIso ?:"€"} "

            itemView.findViewById<RangeSeekBar>(priceRangeBar).setProgress(rangeStart!!, rangeEnd!!)

            // Captures the query at bind time. The stop-touch callback rewrites the price range
            // inside this snapshot, not inside the query as it stands at release.
            val query = query


            itemView.findViewById<RangeSeekBar>(priceRangeBar).setOnRangeSeekBarChangeListener(
                object: RangeSeekBar.OnRangeSeekBarChangeListener {
                    override fun onStopTrackingTouch(seekBar: RangeSeekBar?) {
                        dragging = false
                        // The query is rebuilt from minPrice, the stored lowest price the labels
                        // use, plus the bar's progress; e.g. minPrice 10 with progress 5..30 gives
                        // ":finalPriceFacet:[15 TO 40]".
                        listener?.invoke(query.replacePriceRange(minPrice!! + itemView.findViewById<RangeSeekBar>(
                            priceRangeBar).progressStart, minPrice!! + itemView.findViewById<RangeSeekBar>(
                            priceRangeBar).progressEnd))
                    }

                        override fun onStartTrackingTouch(seekBar: RangeSeekBar?) {
                            dragging = true
                        }

                        override fun onProgressChanged(
                            seekBar: RangeSeekBar?,
                            start: Int,
                            end: Int,
                            fromUser: Boolean
                        ) {

                            // Updates the labels live while the thumbs move. The offsets are
                            // stored on the adapter so that the rebind after the query change puts
                            // the thumbs back where they were.
                            itemView.findViewById<TextView>(priceStartText).text =  "${minPrice!! + start}${price?.currencyIso ?:"€"} "
                            itemView.findViewById<TextView>(priceEndText).text =  "${minPrice!!  + end}${price?.currencyIso ?:"€"}"
                            rangeStart = start
                            rangeEnd = end
                        }
                    }
            )
        }

    }

    /**
     * Lowest price, set from the first price facet bind; rangeStart and rangeEnd are offsets added
     * to it.
     */
    var minPrice: Int ? = null

    /**
     * Used only to size the bar, together with minPrice.
     */
    var maxPrice: Int? = null

    var rangeStart: Int? = null

    var rangeEnd: Int? = null

    /**
     * For the "sorting" facet with a sort code in effect, a value counts as selected when the sort
     * code contains its code as a substring. Otherwise the value's own selected flag decides.
     * Because compareValues puts false before true, selected values sort first. For example, with
     * sort code "price", the value coded "price" sorts before "name".
     */
    private class SelectedFirstComparator(val facetFilterAdapter: FacetFilterAdapter, val facet: Facet) : Comparator<Facet.Value> {
        override fun compare(left: Facet.Value, right: Facet.Value): Int {

                // Read on every comparison. When nothing has been chosen, this is the facet's own
                // selected sorting value.
                val sortCode = facetFilterAdapter.sortCode

                val isSelectedLeft = if (sortCode != null && facet.code == "sorting") {
                    !sortCode.contains(left.code)
                }
                else {
                    !left.selected
                }
                val isSelectedRight = if (sortCode != null && facet.code == "sorting") {
                    !sortCode.contains(right.code)
                }
                else {
                    !right.selected
                }

                return  compareValues(isSelectedLeft, isSelectedRight)

        }

    }

    /**
     * Applies the given Boolean comparator to !selected. ColorFacetHolder passes reversed natural
     * order, which puts unselected values first.
     */
    private class ColorSelectedComparator(val comparator: Comparator<Boolean>) : Comparator<Facet.Value> {
        override fun compare(o1: Facet.Value, o2: Facet.Value): Int {
            val selected1 = !o1.selected
            val selected2 = !o2.selected

            return  comparator.compare(selected1, selected2)
        }
    }

    private inner class FilterHolder(view: View): RecyclerView.ViewHolder(view) {

        private val View.showAll get() = this.findViewById<TextView>(showAllText)
        private val View.valueHolder get() =this.findViewById<FlexboxLayout>(valuesFlexbox)


        private fun onShowAllClick(listener: ((Any) -> Unit)?, facet: Facet, view: View) {
            listener?.invoke(facet)
        }

        /**
         * Sorting options change the adapter's sortCode, which marks it dirty and rebinds, instead
         * of reaching the callback. Every other value is handed to the callback.
         */
        private fun onValueClick(facet: Facet, parent: FacetFilterAdapter, value: Facet.Value, listener: ((Any) -> Unit)?, view: View) {
            if (facet.code == "sorting") {
                parent.sortCode = value.code
            }
            else {
                listener?.invoke(value)
            }
        }

        fun bind(facet: Facet, listener: ((Any) -> Unit)?) {
            val parent = this@FacetFilterAdapter
            itemView.findViewById<TextView>(facetTitle).text = facet.name?.toUpperCase()
            itemView.valueHolder.removeAllViews()
            itemView.showAll.visibility = View.GONE
            itemView.showAll.setOnClickListener {
                onShowAllClick(listener, facet, it)
            }

            // count limits the rows to 10. The eleventh value onward only makes the show-all label
            // visible.
            val values = facet.values.distinctBy { it.name.toLowerCase() }
            var count = 0
            val uniqueValues = values.sortedWith(SelectedFirstComparator(parent, facet))
            uniqueValues.forEach {
                if (count < 10) {
                    val valueItemView = LayoutInflater.from(itemView.context).inflate(R.layout.item_products_filter, null)
                    // Sorting names are lower-cased with a capital first letter. Brand names get
                    // the same treatment plus their count, and other facets keep the raw name plus
                    // count. For example, brand "ROUGE" with count 3 shows "Rouge (3)".
                    valueItemView.findViewById<TextView>(filterValueText).text = if (facet.code == "sorting") {
                            it.name.toLowerCase().replaceFirstChar { first -> first.titlecase() }
                        }
                        else {
                        if (facet.code == "brand") "${it.name.toLowerCase().replaceFirstChar { first -> first.titlecase() }} (${it.count})" else "${it.name} (${it.count})"
                    }
                    // Highlighting uses exact equality with sortCode, while the ordering above
                    // uses a substring match.
                    val isSelected = if (sortCode != null && facet.code == "sorting") {
                        it.code == sortCode
                    }
                    else {
                        it.selected
                    }
                    valueItemView.findViewById<MaterialCardView>(filterValueCard).setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(itemView.context, if (isSelected) R.color.colorPrimary else R.color.backgroundWhite))
                    // Selected chips are filled with the primary colour and have no stroke.
                    // Unselected chips are white with a 4-pixel stroke.
                    valueItemView.findViewById<MaterialCardView>(filterValueCard).strokeWidth = if (isSelected) 0 else 4
                    valueItemView.findViewById<TextView>(filterValueText).setTextColor(androidx.core.content.ContextCompat.getColor(itemView.context, if (isSelected) R.color.backgroundWhite else R.color.textColor))
                    valueItemView.setOnClickListener {view ->
                        onValueClick(facet, parent, it, listener, view)
                    }
                    itemView.valueHolder.addView(valueItemView)
                }
                else {
                    itemView.showAll.visibility = View.VISIBLE
                }
                count++
            }
        }
    }

    /**
     * Shows one colour swatch per distinct value name, with the value's selected flag set on the
     * swatch view.
     */
    private inner class ColorFacetHolder(view: View): RecyclerView.ViewHolder(view) {

        private val View.showAll get() = this.findViewById<TextView>(showAllText)
        private val View.valueHolder get() =this.findViewById<LinearLayout>(valuesContainer)

        private fun onShowAllClick(listener: ((Any) -> Unit)?, facet: Facet, view: View) {
            listener?.invoke(facet)
        }

        private fun onColorClick(listener: ((Any) -> Unit)?, value: Facet.Value, view: View) {
            listener?.invoke(value)
        }

        fun bind(facet: Facet, listener: ((Any) -> Unit)?) {
            itemView.findViewById<TextView>(facetTitle).text = facet.name.toUpperCase()
            itemView.valueHolder.removeAllViews()
            itemView.showAll.visibility = View.GONE
            itemView.showAll.setOnClickListener {
                onShowAllClick(listener, facet, it)
            }


            val comparator = naturalOrder<Boolean>()
            // Unselected colours come first, as explained at ColorSelectedComparator.
            val sortedValues = facet.values.distinctBy { it.name.toLowerCase() }.sortedWith(ColorSelectedComparator(comparator.reversed()))
            sortedValues.forEachIndexed() { index, value ->
                val valueItemView = LayoutInflater.from(itemView.context).inflate(R.layout.product_variant_color, null)
                // The colour string can be null when no field of the value parses as a colour.
                SwatchDrawables.setSwatchColor(valueItemView.findViewById<AppCompatImageView>(colorSwatch),
                    getColorValue(value)
                )

                // Sets the view's selected state from the value's flag.
                valueItemView.isSelected = value.selected

                valueItemView.setOnClickListener {view ->
                    onColorClick(listener, value, view)
                }


                itemView.valueHolder.addView(valueItemView)

                // As in the gift row, the show-all label appears when a seventh swatch is added,
                // and all swatches are still shown.
                if (index > 5){
                    itemView.showAll.visibility = View.VISIBLE
                }
            }
        }
    }

    companion object {

        // Replaces the price range already in the query, or appends one when there is none
        private fun String?.replacePriceRange(min: Int, max: Int) : String {
            // Only whole-number bounds match the pattern. For example,
            // "q:relevance:finalPriceFacet:[10 TO 50]" with 15 and 40 becomes
            // "q:relevance:finalPriceFacet:[15 TO 40]". A null receiver yields just
            // ":finalPriceFacet:[15 TO 40]".
            val pattern = ":finalPriceFacet:[$min TO $max]"
            return if (this?.contains(":finalPriceFacet:\\[([0-9]+) TO ([0-9]+)\\]".toRegex()) == true) {
                this.replace(":finalPriceFacet:\\[([0-9]+) TO ([0-9]+)\\]".toRegex(), pattern)
            }
            else {
                (this ?: "") + pattern
            }
        }

        // Tries the additional value or code, then the name, then the query value as a parseable color
        fun getColorValue(it: Facet.Value) : String? {
            // apply returns the lower-cased string itself, so parseColor only checks that the
            // string is a valid colour. A failure throws, and the next fallback catches it.
            return try {
                // additionalValue is preferred and code is used only when additionalValue is null.
                // For example, "#FF0000" becomes "#ff0000", which parses.
                val colorHex = (it.additionalValue ?: it.code).toLowerCase().apply {
                    Color.parseColor(this)
                }
                colorHex
            } catch (e: Exception) {
                try {
                    (it.name!!).toLowerCase()
                        .apply {
                            Color.parseColor(this)
                        }
                } catch (e: Exception) {
                    try {
                        // The text after "colorGroup:" has "%23" turned back into "#". For
                        // example, "...colorGroup:%23aabbcc" gives "#aabbcc".
                        it.queryValue?.substringAfter("colorGroup:")?.replace("%23","#")
                            .apply {
                                Color.parseColor(this)
                            }
                    } catch (e2: Exception) {
                        null
                    }

                }

            }
        }
    }

}
