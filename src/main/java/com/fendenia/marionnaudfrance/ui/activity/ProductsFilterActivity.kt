/*
 * Shows a filter overlay where the user refines product facets and a sort order, then hands the
 * chosen filtering key and sort code back to the caller. Input arrives as extras built by
 * createIntent and read back in onCreate. populateFacets puts a synthetic sorting facet in front
 * of the facets in searchResponse and gives the list to the adapter. Adapter callbacks either
 * refetch through fetchFacets or open a detail screen whose result comes back in onActivityResult;
 * both paths update filteringKey and searchResponse, then repopulate. onApplyClicked builds the
 * result, and finish delays the real finish so the overlay can fade out.
 */
package com.fendenia.marionnaudfrance.ui.activity

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.date.StatusBarHelper
import app.network.ApiController
import app.ui.adapter.FacetFilterAdapter
import app.ui.fragment.ProductFilterFragment
import app.util.AnimationHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.application.FendeniaApp
import com.fendenia.marionnaudfrance.application.config.ConfigKey
import com.fendenia.marionnaudfrance.ui.widget.ButtonTextView
import com.gartetra.consumeraswatson.model.Price
import com.gartetra.consumeraswatson.model.ProductCategory
import com.gartetra.consumeraswatson.model.ProductsPagination
import com.gartetra.consumeraswatson.model.facets.Facet
import com.gartetra.consumeraswatson.model.facets.FacetsResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.URLEncoder

class ProductsFilterActivity : TitledActivity() {

    /**
     * Assigned in onCreate before the first populateFacets; any earlier access throws because the
     * property is still uninitialised.
     */
    private lateinit var adapter: FacetFilterAdapter
    private var price: Price? = null
    /**
     * Latest facets response, replaced by refetches, detail-screen results and resets; null leaves
     * only the sorting facet and drops the count from the apply button.
     */
    private var searchResponse: FacetsResponse? = null
    private var sorts: Array<ProductsPagination.Sort>? = null
    private var category: ProductCategory? = null
    private var query: String? = null
    /**
     * Stays null until a refetch, a reset or the detail screen sets it; while null, onApplyClicked
     * leaves it out of the result.
     */
    private var filteringKey: String? = null
    /**
     * Makes finish idempotent, so a dismiss tap followed by an overlay tap schedules only one fade
     * and one real finish.
     */
    private var finishRequested = false

    /**
     * Supplies Gson with the Type to deserialise the price JSON.
     */
    private class PriceTypeToken : TypeToken<Price>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_products_filters)
        StatusBarHelper.setLightStatusBar(this, false)

        findViewById<ImageView>(R.id.dismissButton).setOnClickListener { onDismissClicked(this, it) }
        findViewById<RelativeLayout>(R.id.overlay).visibility = View.VISIBLE
        /**
         * The overlay is visible at once and its fade-in starts after 250 ms.
         */
        findViewById<RelativeLayout>(R.id.overlay).postDelayed({ revealOverlay(this) }, 250)
        findViewById<RelativeLayout>(R.id.overlay).setOnClickListener { onCloseClicked(this, it) }

        /**
         * createIntent stores the price as a Gson JSON string, so it is parsed back here rather
         * than read as a parcelable.
         */
        price = if (intent.hasExtra(ARG_PRICE)) Gson().fromJson(intent.getStringExtra(ARG_PRICE), PriceTypeToken().type) else null
        searchResponse = if (intent.hasExtra(ARG_PRODUCT_SEARCH)) intent.getParcelableExtra(ARG_PRODUCT_SEARCH) else null
        /**
         * createIntent stores the sorts as a typed array, which is what this unchecked cast
         * expects.
         */
        sorts = if (intent.hasExtra(ARG_SORT_KEY)) intent.getSerializableExtra(ARG_SORT_KEY) as Array<ProductsPagination.Sort> else null
        category = if (intent.hasExtra(ARG_CATEGORY_KEY)) intent.getSerializableExtra(ARG_CATEGORY_KEY) as ProductCategory else null
        query = if (intent.hasExtra(ARG_QUERY_KEY)) intent.getStringExtra(ARG_QUERY_KEY) else null

        findViewById<RecyclerView>(R.id.facetsRecyclerView).apply {
            layoutManager = LinearLayoutManager(applicationContext)
            // The adapter field is assigned first so the callbacks below and populateFacets can
            // reach it.
            FacetFilterAdapter(this@ProductsFilterActivity).apply {
                this@ProductsFilterActivity.adapter = this
                defaultQuery = this@ProductsFilterActivity.query
                price = this@ProductsFilterActivity.price
                // Receives a keyword, shows the spinner and refetches facets; the keyword becomes
                // filteringKey only once the response arrives, and a failed request stores a null
                // response.
                queryListener = {
                    this@ProductsFilterActivity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    fetchFacets(this@ProductsFilterActivity, category, it, this@ProductsFilterActivity.query) { facets ->
                        this@ProductsFilterActivity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        filteringKey = it
                        searchResponse = facets
                        populateFacets()
                    }
                }
                // Opens the facet in a separate filter screen with the current category, query and
                // response; its result returns through onActivityResult under CODE_OPEN_FILTER.
                facetListener = {
                    val filterIntent = Intent(applicationContext, DetailActivity::class.java)
                    DetailActivity.putFragmentExtras(ProductFilterFragment.newInstance(category,
                        this@ProductsFilterActivity.query,
                        searchResponse,
                        it), filterIntent)

                    startActivityForResult(filterIntent, CODE_OPEN_FILTER)

                }
            }
            // Inside this apply, adapter is the RecyclerView's own property, so this attaches the
            // field's adapter to the view.
            adapter = this@ProductsFilterActivity.adapter

            addItemDecoration(DividerItemDecoration(applicationContext, LinearLayoutManager.VERTICAL))
        }


        /**
         * Gives the button its plain label; populateFacets later rewrites it with the result
         * count.
         */
        findViewById<View>(R.id.bottomApplyLayout)?.apply {
            findViewById<ImageView>(R.id.buttonImageView).visibility = View.GONE
            findViewById<ButtonTextView>(R.id.buttonTextview).gravity = Gravity.CENTER_HORIZONTAL
            findViewById<ButtonTextView>(R.id.buttonTextview).text = getString(R.string.apply_filters)
            setOnClickListener { onApplyClicked(this@ProductsFilterActivity, it) }
        }

        findViewById<TextView>(R.id.resetTextView).setOnClickListener { onResetClicked(this@ProductsFilterActivity, it) }

        /**
         * Shows the facets from the intent extras, or just the sorting facet when none were
         * passed.
         */
        populateFacets()
    }

    override fun finish() {
        if (!finishRequested) {
            finishRequested = true
            AnimationHelper.fadeOut(findViewById<RelativeLayout>(R.id.overlay))
            // Let the fade-out run before the activity actually finishes
            findViewById<RelativeLayout>(R.id.overlay).postDelayed({ super.finish() }, 150)
        }
    }

    /**
     * Only RESULT_OK with data replaces state; a cancelled detail screen leaves the current facets
     * and key untouched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CODE_OPEN_FILTER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                searchResponse = data.getParcelableExtra(ARG_PRODUCT_SEARCH)
                filteringKey = data.getStringExtra(ARG_PRODUCT_FILTERING_KEY)

                populateFacets()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun populateFacets() {
        findViewById<TextView>(R.id.resetTextView).visibility = View.VISIBLE

        val facetList = ArrayList<Facet>()

        // Sort options are shown as the first facet, without the "ranking" one
        val sortingTitle = getString(R.string.sort_product_title)
        // Each sort except "ranking" becomes a value with count 1; for example, two sorts, one
        // coded "ranking", give a sorting facet with one value.
        val sortOptions = sorts?.filter { it.code != "ranking" }?.map { Facet.Value(it.code, it.name, it.selected, 1, null, null) } ?: emptyList()

        facetList.add(Facet("sorting", true, sortingTitle, false, false, sortOptions))

        searchResponse?.facets?.let { facetList.addAll(it) }

        findViewById<View>(R.id.bottomApplyLayout)?.apply {
            // With a count of 42 the label reads the apply text followed by " (42) "; a zero or
            // missing count shows the text alone.
            val btnText = if ((searchResponse?.count ?: 0) > 0)
                getString(R.string.apply_filters) + " (" + searchResponse?.count + ") "
            else
                getString(R.string.apply_filters)

            findViewById<ButtonTextView>(R.id.buttonTextview)?.text = btnText
        }

        // Replaces the adapter's whole list on every call.
        adapter.facets = facetList
    }


    /**
     * Asks for confirmation only when the adapter reports changes; otherwise it closes without
     * setting a result, so the caller gets RESULT_CANCELED.
     */
    private fun onDismissClicked(activity: ProductsFilterActivity, unused: View) {
        if (adapter.dirty) {

            AlertDialog.Builder(activity, R.style.AlertDialogStyle)
                .setTitle(R.string.facets_filter_dismiss_alert_title)
                .setMessage(R.string.facets_filter_dismiss_alert_message)
                .setPositiveButton(R.string.facets_filter_dismiss_alert_dismiss_title) { a, b -> onDismissConfirmed(activity, a, b) }
                .setNegativeButton(R.string.facets_filter_dismiss_alert_cancel_title) { a, b -> onDismissCancel(a, b) }
                .create().show()
        } else {
            activity.finish()
        }
    }

    /**
     * Tapping the overlay closes without the confirmation the dismiss button asks for.
     */
    private fun onCloseClicked(activity: ProductsFilterActivity, v: View) {
        activity.finish()
    }

    private fun onResetClicked(activity: ProductsFilterActivity, unused: View) {
        AlertDialog.Builder(activity, R.style.AlertDialogStyle)
            .setTitle(R.string.facets_filter_remove_all_filters_alert_message)
            .setPositiveButton(R.string.facets_filter_remove_all_filters_alert_remove_all_title) { a, b -> onRemoveAllConfirmed(activity, a, b) }
            .setNegativeButton(R.string.facets_filter_remove_all_filters_alert_cancel_title) { a, b -> onRemoveAllCancel(a, b) }
            .create().show()
    }

    private fun onRemoveAllCancel(unused1: DialogInterface, unused2: Int) {
    }

    /**
     * Refetches with the base query as keyword, or an empty string when there is none;
     * filteringKey is set before the request returns, unlike in queryListener.
     */
    private fun onRemoveAllConfirmed(activity: ProductsFilterActivity, unused1: DialogInterface, unused2: Int) {
        activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        activity.filteringKey = query ?: ""
        fetchFacets(activity, activity.category, activity.query ?: "", activity.query) { facets ->
            activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            activity.searchResponse = facets

            activity.populateFacets()
        }
    }

    private fun onDismissConfirmed(activity: ProductsFilterActivity, unused1: DialogInterface, unused2: Int) {
        activity.finish()
    }

    private fun onDismissCancel(unused1: DialogInterface, unused2: Int) {
    }

    /**
     * Only values that are present go into the result; ARG_SORT_KEY carries a single sort code
     * here, not the array it carries on input.
     */
    private fun onApplyClicked(activity: ProductsFilterActivity, unused: View) {
        val intent = Intent().apply {
            if (activity.filteringKey != null) putExtra(ARG_PRODUCT_FILTERING_KEY, activity.filteringKey)
            val sortCode = activity.adapter.sortCode
            if (sortCode != null)
                putExtra(ARG_SORT_KEY, sortCode)
        }

        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }

    private fun revealOverlay(activity: ProductsFilterActivity) {
        AnimationHelper.fadeIn(activity.findViewById<RelativeLayout>(R.id.overlay))
    }

    companion object {


        /**
         * If encoding throws, the keyword is sent as given. The brand endpoint is used when the
         * category's root code equals the configured brand category code; this includes a null
         * category when that config value is also null. If no controller is returned, no request
         * is made and the callback never fires.
         */
        fun fetchFacets(activity: Activity, category: ProductCategory?, keyword: String?, query: String?, callback: (FacetsResponse?) -> Unit) {

            val searchCallback = SearchCallback(callback)
            var encodedKeyword = keyword
            try {
                encodedKeyword = URLEncoder.encode(keyword, "UTF-8")
            } catch (ignored: Exception) {
                // Do nothing
            }


            val brandCode = category?.rootCategoryCode
            val brandCategoryCode = FendeniaApp.getAppConfig<Any?>(activity, ConfigKey.BrandCategoryCode)
            val isBrand = brandCode == brandCategoryCode

            val apiClient: ApiController? = FendeniaApp.controllerFor(activity)
            if (isBrand) {
                apiClient?.getFacets(encodedKeyword, brandCode ?: category?.code, searchCallback)
            } else {
                apiClient?.getFacetsByCategory(encodedKeyword, query, brandCode ?: category?.code, searchCallback)
            }
        }


        /**
         * Turns every outcome into one nullable result: failures log and pass null, and responses
         * pass the body, which Retrofit leaves null for non-2xx codes.
         */
        private class SearchCallback(val callback: (FacetsResponse?) -> Unit) : Callback<FacetsResponse> {
            override fun onFailure(call: Call<FacetsResponse>, t: Throwable) {
                Log.e("ERROR", t.message.toString())
                callback.invoke(null)
            }

            override fun onResponse(call: Call<FacetsResponse>, response: Response<FacetsResponse>) {


                callback.invoke(response.body())
            }
        }


        const val ARG_PRODUCT_SEARCH = "ARG_PRODUCT_SEARCH"
        const val ARG_PRODUCT_FILTERING_KEY = "ARG_PRODUCT_FILTERING_KEY"
        const val ARG_CATEGORY_KEY = "ARG_CATEGORY_KEY"
        const val ARG_SORT_KEY = "ARG_SORT_KEY"
        const val ARG_QUERY_KEY = "ARG_QUERY_KEY"
        const val ARG_PRICE = "ARG_PRICE"
        /**
         * Request code that ties the detail screen's result back to onActivityResult.
         */
        const val CODE_OPEN_FILTER = 392

        /**
         * Skips null arguments, so onCreate's hasExtra checks leave the matching fields null;
         * sorts become an array to travel as a Serializable extra.
         */
        fun createIntent(context: Context, category: ProductCategory?, productsResponse: FacetsResponse?, sorts: List<ProductsPagination.Sort>?, query: String?, price: Price?): Intent {
            return Intent(context, ProductsFilterActivity::class.java).apply {
                if (productsResponse != null) putExtra(ARG_PRODUCT_SEARCH, productsResponse)
                if (category != null) putExtra(ARG_CATEGORY_KEY, category)
                if (sorts != null) putExtra(ARG_SORT_KEY, sorts.toTypedArray())
                if (query != null) putExtra(ARG_QUERY_KEY, query)
                if (price != null) putExtra(ARG_PRICE, Gson().toJson(price))
            }
        }
    }
}
