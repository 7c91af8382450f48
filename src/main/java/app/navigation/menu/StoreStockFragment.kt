/*
 * Shows the stores that hold stock of one product, as a map or a list, on top of the store map
 * fragment it extends. The product comes in through the arguments bundle built by newInstance and
 * is read in onCreate; both network lookups, by coordinates and by text, do nothing while it is
 * null. Each lookup keeps its in-flight call in activeCall and reports through
 * storeCallback.onStoresLoaded: a list of stores, empty when the body has none, or null when the
 * call fails or has no body. Tapping a store opens a detail screen with request code 731, and a
 * store sent back from it is passed to the hosting stock activity.
 */
package app.navigation.menu

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import app.ui.fragment.StoreDetailFragment
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.application.FendeniaApp
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity
import com.fendenia.marionnaudfrance.ui.activity.DetailSearchActivity
import com.fendenia.marionnaudfrance.ui.activity.DetailStoreStockActivity
import com.gartetra.consumeraswatson.model.Product
import com.gartetra.consumeraswatson.model.Store
import com.gartetra.consumeraswatson.model.StoresStockResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StoreStockFragment : StoreMapFragment() {

    /**
     * Set only from the arguments in onCreate; while it stays null, fetchStoresNear and
     * searchStores send no request.
     */
    var product: Product? = null

    override fun getMenuResId(): Int = R.menu.menu_store_stock_details

    override fun isBasketVisible(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // arguments is null when the fragment was created without newInstance, and a missing or
        // null entry also leaves product unset.
        arguments?.apply {
            (getSerializable(ARG_PRODUCT) as Product?)?.let { product = it }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Picks the icon of the view not currently shown: the list icon while the map is visible,
        // the map icon otherwise.
        this.menu?.findItem(R.id.show_map)?.setIcon(
            if (showingMap)
                R.drawable.toolbar_view_list_black
            else
                R.drawable.icon_map
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The base handler runs first, so any change it makes to showingMap is reflected in the
        // icon chosen just below.
        val handled = super.onOptionsItemSelected(item)

        menu?.findItem(R.id.show_map)?.setIcon(
            if (showingMap)
                R.drawable.toolbar_view_list_black
            else
                R.drawable.icon_map
        )

        // Handle item selection
        when (item.itemId) {
            R.id.show_location -> context?.let {
                // Falls back from the device's last known location to the application default;
                // when both are null, nothing is loaded.
                val location = StoreMapFragment.findLastKnownLocation(it)
                        ?: FendeniaApp.getDefaultLocation(it)
                if (location != null) {
                    currentLocation = location
                    lastRequestLocation = null
                    loadStoresForLocation(location)
                }
            }
        }

        // Returns the base handler's result even when show_location was handled here.
        return handled
    }

    override fun createSearchWatcher(): TextWatcher {
        // The base watcher is built and then dropped; the returned watcher only shows the host's
        // clear button for non-empty text and hides it for empty text, and does nothing when the
        // host has no clear button.
        super.createSearchWatcher()

        return object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (!TextUtils.isEmpty(s.toString())) {
                    (activity as DetailSearchActivity?)?.clearButton?.visibility = View.VISIBLE
                } else {
                    (activity as DetailSearchActivity?)?.clearButton?.visibility = View.GONE
                }

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        }
    }

    override fun fetchStoresNear(location: Location?) {
        // A null location or product makes this a no-op, leaving activeCall unchanged.
        if (location != null && product != null) {
            activeCall = session.getStoresStock(
                product!!,
                location.latitude,
                location.longitude,
                object : Callback<StoresStockResponse> {
                    override fun onResponse(call: Call<StoresStockResponse>, response: Response<StoresStockResponse>) {
                        // With Retrofit, body() is null for an unsuccessful response, so that case
                        // passes null just like onFailure, while a body with null stores passes an
                        // empty list.
                        storeCallback.onStoresLoaded(response.body()?.let { it.stores ?: emptyList() })
                    }

                    override fun onFailure(call: Call<StoresStockResponse>, t: Throwable) {
                        storeCallback.onStoresLoaded(null)
                    }
                })
        }
    }

    override fun searchStores(query: String?) {
        // Text-based counterpart of fetchStoresNear; a null query or product sends nothing, and
        // results map to lists or null the same way.
        if (query != null && product != null) {
            activeCall = session.getStockAtLocation(product!!, query, object : Callback<StoresStockResponse> {
                override fun onResponse(call: Call<StoresStockResponse>, response: Response<StoresStockResponse>) {
                    storeCallback.onStoresLoaded(response.body()?.let { it.stores ?: emptyList() })
                }

                override fun onFailure(call: Call<StoresStockResponse>, t: Throwable) {
                    storeCallback.onStoresLoaded(null)
                }
            })
        }
    }

    override fun openStoreDetails(store: Store) {
        val intent = Intent(activity, DetailActivity::class.java)

        // product may still be null here and is passed on unchanged.
        val fragment = StoreDetailFragment.newInstanceWithProduct(store, product)
        DetailActivity.putFragmentExtras(fragment, intent)

        // The same request code is checked in onActivityResult to recognise this screen's result.
        startActivityForResult(intent, 731)
    }

    override fun updateViewMode() {
        mapContainer?.visibility = when {
            showingMap -> View.VISIBLE
            else -> View.GONE
        }

        listContainer?.visibility = when {
            showingMap -> View.GONE
            else -> View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 731) {
            val extras = data?.extras

            // A result is used only when it carries a "store_key" extra, and only a
            // DetailStoreStockActivity host receives the store; other hosts ignore it.
            if (data != null && extras != null && extras.containsKey("store_key")) {
                if (activity is DetailStoreStockActivity) {
                    (activity as DetailStoreStockActivity).returnStore(data.getSerializableExtra("store_key") as Store)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only under a DetailSearchActivity does the keyboard's search action run the base
        // watcher's afterTextChanged on the current text; it returns true to consume that action
        // and false for any other.
        if(activity is DetailSearchActivity) {
            val searchEditText = (activity as DetailSearchActivity).searchEditText
            searchEditText?.setHint(R.string.store_selector_table_search_bar_placeholder)
            searchEditText?.setOnEditorActionListener { _, actionId, _ ->
                return@setOnEditorActionListener when(actionId) {
                    EditorInfo.IME_ACTION_SEARCH -> {
                        super.createSearchWatcher().afterTextChanged(searchEditText.text)
                        true
                    }
                    else -> false
                }
            }
        }

        // The layout must contain no_stores_message, since the view is used as non-null here.
        val noStoresMessage = view.findViewById<TextView>(R.id.no_stores_message)
        noStoresMessage.text = getString(R.string.store_selector_table_products_available_message)
    }

    /**
     * Attempts to load the set of stores closest and related to the given location.
     *
     */
    fun loadStoresForLocation(location: Location?) {
        // A null location is ignored; if fetchStoresNear throws, the camera is not moved and the
        // exception is only printed.
        if (location != null) {
            try {
                fetchStoresNear(location)
                moveCamera(location)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    companion object {
        private const val ARG_PRODUCT = "product_arg"

        fun newInstance(product: Product): StoreStockFragment {
            val args = Bundle()
            // The product travels serialized in the arguments bundle under ARG_PRODUCT and is read
            // back in onCreate.
            args.putSerializable(ARG_PRODUCT, product)

            val fragment = StoreStockFragment()
            fragment.arguments = args

            return fragment
        }
    }
}
