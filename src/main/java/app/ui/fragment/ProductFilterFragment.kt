/*
 * Lists the values of one product facet with a search field, so the user can filter products by
 * that facet. The factory packs the category, query, facets response and facet into arguments,
 * which onCreate reads back. Text typed in the search field is passed to the adapter as a search
 * query. Selecting a value stores its key and fetches facets again through ProductsFilterActivity.
 * It then puts the facet with the same name from the response into the adapter and sets the
 * activity result to the new response and key. For the "brand" facet, the list allows several
 * selections and shows an alphabetical fast scroller on API 21 and above.
 */
package app.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.ScreenName
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity
import com.fendenia.marionnaudfrance.ui.activity.ProductsFilterActivity
import com.gartetra.consumeraswatson.model.ProductCategory
import com.gartetra.consumeraswatson.model.facets.Facet
import com.gartetra.consumeraswatson.model.facets.FacetsResponse
import com.reddit.indicatorfastscroll.FastScrollItemIndicator
import com.reddit.indicatorfastscroll.FastScrollerThumbView
import com.reddit.indicatorfastscroll.FastScrollerView
import java.util.Locale

class ProductFilterFragment : ToolbarFragment() {

    companion object Factory {
        /**
         * Each argument is optional; a null one is left out of the bundle, and its field then
         * reads back as null in onCreate.
         */
        fun newInstance(category: ProductCategory?, query: String?, faceResponse: FacetsResponse?, facet: Facet?): ProductFilterFragment {
            val fragment = ProductFilterFragment()
            val args = Bundle()
            // The same ARG_PRODUCT_SEARCH key names the response extra in the result intent built
            // after each selection.
            faceResponse?.let { args.putParcelable("ARG_PRODUCT_SEARCH", it) }
            category?.let { args.putSerializable("ARG_CATEGORY_KEY", it) }
            query?.let { args.putString("ARG_QUERY_KEY", it) }
            facet?.let { args.putParcelable("ARG_FACET", it) }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * This field is replaced by every fetch triggered by a selection and sent back in the activity
     * result.
     */
    private var productSearch: FacetsResponse? = null
    private var filterKey : String? = null
    private var category : ProductCategory? = null
    private var query: String? = null
    private var facet: Facet? = null
    /**
     * The adapter is created in onViewCreated; any access before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: FacetFilterAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        facet = arguments?.getParcelable("ARG_FACET")
        productSearch = arguments?.getParcelable("ARG_PRODUCT_SEARCH")
        // The safe cast yields null when the argument is absent or holds another type.
        category = arguments?.getSerializable("ARG_CATEGORY_KEY") as? ProductCategory
        query = arguments?.getString("ARG_QUERY_KEY")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_indicators_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val inDetail = activity is DetailActivity

        if (inDetail)
            // Inside DetailActivity the fragment's own toolbar is hidden.
            requireView().findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE

        view.findViewById<View>(R.id.material_search).visibility = View.VISIBLE
        view.findViewById<View>(R.id.material_search)
                .findViewById<AppCompatEditText>(R.id.et_search).hint = ""
        view.findViewById<View>(R.id.material_search)
                .findViewById<AppCompatImageView>(R.id.iv_clear)
                .setOnClickListener { clearSearchField(view, it) }
        view.findViewById<View>(R.id.material_search)
                .findViewById<AppCompatEditText>(R.id.et_search)
                .addTextChangedListener(object : TextWatcher {
                    // The list is filtered after every edit, and a null Editable becomes a null
                    // query.
                    override fun afterTextChanged(s: Editable?) {
                        adapter.setSearchQuery(s?.toString())
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                })

        adapter = FacetFilterAdapter()
        adapter.setFacet(facet)
        // A null facet or any code other than "brand" keeps single selection.
        adapter.multiSelect = facet?.code == "brand"

        // Each selection overwrites filterKey, so the result always carries the last selected key.
        adapter.onValueSelected = { key: String? ->
            filterKey = key

            ProductsFilterActivity.fetchFacets(requireActivity(), category, key, query) { response: FacetsResponse? ->
                productSearch = response

                // The response is matched by the name of the facet from the arguments. If the
                // response is null or has no facet with that name, the adapter receives null.
                val updatedFacet = response?.facets?.firstOrNull {
                    it.name == facet?.name
                }

                adapter.setFacet(updatedFacet)

                // When the fragment has been detached, the response is still stored but no result
                // is set. Later selections overwrite earlier results, so the last one wins.
                val activity = activity ?: return@fetchFacets
                val i = Intent()
                i.putExtra("ARG_PRODUCT_SEARCH", productSearch)
                i.putExtra("ARG_PRODUCT_FILTERING_KEY", filterKey)
                activity.setResult(Activity.RESULT_OK, i)
                return@fetchFacets
            }
        }

        requireView().findViewById<RecyclerView>(R.id.categoriesList).apply {
            layoutManager = LinearLayoutManager(this@ProductFilterFragment.context)
        }


        // The progress bar is hidden at once, because the values come from the arguments rather
        // than from a load.
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

        requireView().findViewById<RecyclerView>(R.id.categoriesList).adapter = adapter

        // The fast scroller appears only for the brand facet on API 21 and above; in every other
        // case both scroller views are hidden.
        if (Build.VERSION.SDK_INT >= 21) {
            if (facet?.code == "brand") {
                if (view.findViewById<View>(R.id.fastscroller) is FastScrollerView) {
                    (view.findViewById<View>(R.id.fastscroller) as FastScrollerView).setupWithRecyclerView(requireView().findViewById(R.id.categoriesList), { FastScrollItemIndicator.Text((adapter.visibleValues[it] as Facet.Value).name.substring(0, 1).uppercase(Locale.ROOT)) })
                    if (view.findViewById<View>(R.id.fastscroller_thumb) is FastScrollerThumbView) {
                        (view.findViewById<View>(R.id.fastscroller_thumb) as FastScrollerThumbView).setupWithFastScroller(view.findViewById<View>(R.id.fastscroller) as FastScrollerView)
                    }
                }
            } else {
                view.findViewById<View>(R.id.fastscroller).visibility = View.GONE
                view.findViewById<View>(R.id.fastscroller_thumb).visibility = View.GONE
            }
        } else {
            view.findViewById<View>(R.id.fastscroller).visibility = View.GONE
            view.findViewById<View>(R.id.fastscroller_thumb).visibility = View.GONE
        }
    }

    /**
     * Setting the text to null fires the watcher with an empty string; the query is then set to
     * null explicitly.
     */
    private fun clearSearchField(view: View, v: View) {
        view.findViewById<View>(R.id.material_search)
                .findViewById<AppCompatEditText>(R.id.et_search)
                .text = null
        adapter.setSearchQuery(null)
    }

    override fun getAnalyticsScreen(): ScreenName {
        return ScreenName.StoreFilters
    }

    override fun getScreenTitle(): String? {
        // This returns null when the fragment has no context, because getString needs one.
        context ?: return null
        return getString(R.string.filter_by, facet?.name)
    }

}
