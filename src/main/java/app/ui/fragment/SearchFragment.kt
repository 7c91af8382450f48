/*
 * Runs a product search screen in which a search bar placed in the fragment's own toolbar drives
 * one RecyclerView that swaps between a suggestions adapter and a product-results adapter. Typing
 * more than two characters fetches combined suggestions, while shorter or cleared text reloads
 * popular suggestions. The popular keywords, plus recent items kept on the application object,
 * feed a hint that rotates in a TextSwitcher. Submitting text, tapping a suggestion or scanning a
 * barcode opens native screens or routed web pages, depending on two boolean config settings. The
 * suggestion and product searches cancel the call held in currentCall before starting, and
 * pagination, lastItemCount and searchResults hold the paged product state that the scroll
 * listener extends.
 */
package app.ui.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendenia.marionnaudfrance.R.id as ViewIds
import app.ui.adapter.SearchResultAdapter
import app.ui.adapter.SearchResultsAdapter
import app.navigation.menu.WebViewFragment
import app.home.holders.ProductViewHolder
import app.util.AnalyticsTracker
import app.util.AppUtils
import app.util.ScreenName
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.application.config.ConfigKey
import com.fendenia.marionnaudfrance.application.AppHelper
import com.fendenia.marionnaudfrance.application.FendeniaApp
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity
import com.fendenia.marionnaudfrance.ui.activity.ProductDetailActivityNew
import com.fendenia.marionnaudfrance.ui.activity.ScannerActivity
import com.fendenia.marionnaudfrance.utils.AnalyticsEvent
import com.fendenia.marionnaudfrance.utils.ProductSearchKt
import com.fendenia.marionnaudfrance.utils.SimpleTextWatcher
import com.fendenia.marionnaudfrance.utils.UriRouter
import com.gartetra.consumeraswatson.model.Product
import com.gartetra.consumeraswatson.model.ProductCategory
import com.gartetra.consumeraswatson.model.ProductsPagination
import com.gartetra.consumeraswatson.model.SearchResult
import com.gartetra.consumeraswatson.model.SuggestionsSearchResult
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.URLEncoder
import java.util.ArrayList
import java.util.Locale

/**
 * Reports ScreenName.ProductSearch for analytics and inflates a layout that must contain the
 * toolbar, results list, progress bar, zero-results container and reset button, all looked up by
 * id throughout.
 */
class SearchFragment : ToolbarFragment() {

    /**
     * Created in onViewCreated and read by the scroll listener for visible positions; before that
     * it is null and the paging math falls back to 0.
     */
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Read from the ShowPDP setting in onViewCreated: true opens the native product detail
     * activity, false opens the product page in a web view fragment.
     */
    private var showPdp = false
    /**
     * Read from the ShowPLP setting: true opens native product list fragments for queries,
     * categories and brand pages, false routes relative web URLs through UriRouter.
     */
    private var showPlp = false
    private var enterPressed = false
    private var productAdapter: SearchResultAdapter? = null
    private var suggestionsAdapter: SearchResultsAdapter? = null
    /**
     * Product list backing productAdapter: replaced with a new list on each first-page response
     * and appended to by scroll-triggered page loads; the product click listener indexes it by
     * adapter position.
     */
    private var searchResults: ArrayList<Product>? = null
    /**
     * Last page response with products; null means nothing to page, which stops the scroll
     * listener from loading more.
     */
    private var pagination: ProductsPagination? = null
    /**
     * The pending Retrofit call that cancelCurrentCall cancels; it is also cancelled in onDestroy
     * so no callback runs for a destroyed fragment.
     */
    private var currentCall: Call<*>? = null
    private lateinit var textSwitcher: TextSwitcher
    private var hintIndex = 0
    /**
     * When false, the watcher ignores the next text change and then sets it back to true, so a
     * text set by code does not start a suggestion fetch.
     */
    private var searchEnabled = true
    /**
     * Hint candidates rebuilt on each popular-suggestions response; they may repeat, so rotateHint
     * works on distinct() copies.
     */
    private var suggestionTerms: ArrayList<String> = ArrayList<String>()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Posted by startHintRotation; rotateHint reposts it through startHintRotation, so the hint
     * changes once a second until stopHintRotation removes it.
     */
    private val hintRunnable = Runnable { rotateHint() }
    /**
     * Default callback for first-page product searches when no callback is passed.
     */
    private var searchCallback: Callback<ProductsPagination> = SearchCallback()
    /**
     * Item count at the last page request; the scroll listener loads again only after the count
     * grows past it, so one page is not requested twice while waiting, and -1 lets the first load
     * through.
     */
    private var lastItemCount = -1
    /**
     * Watches the search bar for every edit the user makes and for text set by code unless
     * searchEnabled was cleared first.
     */
    private val textWatcher = object : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
            super.afterTextChanged(s)
            if (searchEnabled) {
                val newQuery = s.toString()

                // Any edit hides a zero-results message left over from an earlier search.
                view?.findViewById<ScrollView>(ViewIds.zeroResultsContainer)?.visibility = View.GONE

                // Limpiar paginación anterior
                pagination = null
                // Clearing both paging fields stops the scroll listener from loading further pages
                // of the previous query.
                lastItemCount = -1

                // Example: "ab" (2 characters) goes back to popular suggestions, while "abc" shows
                // the progress bar and fetches suggestions for "abc".
                if (newQuery.length > 2) {
                    showProgress()

                    fetchSuggestions(newQuery)

                } else {
                    // Texto corto: volver a las sugerencias populares
                    resetSearchState()
                }
            }
            // Reset after every change, so a cleared flag suppresses only a single change.
            searchEnabled = true
        }
    }

    override fun getAnalyticsScreen(): ScreenName = ScreenName.ProductSearch

    /**
     * Safe-call lookups make this a no-op once the view is gone, because network callbacks may
     * arrive after the view is destroyed; hideProgress works the same way.
     */
    private fun showProgress() {
        val progressBar = view?.findViewById<ProgressBar>(ViewIds.progressBar)
        progressBar?.setVisibility(View.VISIBLE)
    }

    /**
     * Drops paging state and shows popular suggestions again, which also restarts or stops the
     * hint rotation.
     */
    private fun resetSearchState() {
        pagination = null
        lastItemCount = -1
        loadPopularSuggestions()
    }

    /**
     * Does nothing when showPlp is false; otherwise it pushes a category list fragment onto
     * MainTabActivity's stack, or opens DetailActivity wrapping that fragment when hosted by any
     * other activity.
     */
    private fun openCategory(category: ProductCategory, keyword: String) {
        AnalyticsTracker.trackSearch(context, getScreenTitle())
        if (showPlp) {
            val fragment = ProductsFragment.createFromCategory(category, keyword, true)
            if (activity is MainTabActivity) {
                (activity as MainTabActivity).pushFragment(fragment)
            } else {
                startActivity(DetailActivity.createIntent(context, fragment))
            }
        }
    }

    /**
     * With showPlp, opens a native list for the query; otherwise it builds a relative search URL,
     * e.g. "red lip" becomes "/search/?text=red+lip", and routes it with the typed text as title.
     */
    private fun openTextSearch(text: String) {
        if (showPlp) {
            AnalyticsTracker.trackSearch(context, getScreenTitle())
            val fragment = ProductsFragment.createForQuery(text)
            if (activity is MainTabActivity) {
                (activity as MainTabActivity).pushFragment(fragment)
            } else {
                startActivity(DetailActivity.createIntent(context, fragment))
            }
        } else {
            // The text is URL-encoded before it is put into the query.
            val url = "/search/?text=" + URLEncoder.encode(text, "UTF-8")
            // Routing needs an attached activity, so a detached fragment skips the navigation.
            val currentActivity = getActivity()
            if (currentActivity != null) {
                UriRouter.openUri(currentActivity, null, Uri.parse(url), text, true)
            }
        }
    }

    /**
     * Tracks the search, then opens the product either as a web page (showPdp false) or as the
     * native detail activity; clickedView, when given, supplies the shared-element transition.
     */
    private fun openProduct(product: Product, clickedView: View? = null) {
        AnalyticsTracker.trackSearch(context, product.shortName)
        Adjust.trackEvent(AdjustEvent(AnalyticsEvent.Search_Product.value))
        hideProgress()
        if (!showPdp) {
            val intent = Intent(getActivity(), DetailActivity::class.java)
            // Products without a detail URL get one built from the product; otherwise the stored
            // URL is resolved against the site.
            val url: String?
            if (TextUtils.isEmpty(product.getDetailURLString())) url =
                AppHelper.buildProductUrl(
                    context,
                    product
                )
            else url = AppHelper.resolveWebUrl(getActivity(), product.getDetailURLString())
            val fragment = WebViewFragment.newInstanceWithProductFlag(product.getName(),
                url, true, null, true)
            if (activity is MainTabActivity) {
                (activity as MainTabActivity).pushFragment(fragment)
            } else {
                // Outside MainTabActivity the fragment travels to DetailActivity as intent extras.
                DetailActivity.putFragmentExtras(fragment, intent)
                startActivity(intent)
            }
        } else {
            val intent = ProductDetailActivityNew.createIntent(getActivity(), product)
            // Scene transitions animate only when the receiving activity marks its view with the
            // same transition name, here "imgProduct"; barcode opens pass no view and start
            // without options.
            val options: ActivityOptionsCompat? =
                if (clickedView == null) null else ActivityOptionsCompat.makeSceneTransitionAnimation(
                    requireActivity(),
                    clickedView,
                    "imgProduct"
                )
            if (options != null) {
                startActivity(intent, options.toBundle())
            } else {
                startActivity(intent)
            }
        }
    }

    /**
     * Stops first so at most one hintRunnable is queued, then blanks the EditText hint so the
     * switcher text shows in its place, and schedules the first change after 1000 ms.
     */
    private fun startHintRotation() {
        stopHintRotation()
        val toolbar = view?.findViewById<Toolbar>(ViewIds.toolbar)
        val searchBar = toolbar?.findViewById<AppCompatEditText?>(ViewIds.searchBar)
        searchBar?.setHint("")
        textSwitcher.setVisibility(View.VISIBLE)
        handler.postDelayed(hintRunnable, 1000)
    }

    /**
     * Restores the string hint, hides the switcher and removes any queued change; the toolbar
     * check lets it run while the view is being torn down.
     */
    private fun stopHintRotation() {
        val toolbar = view?.findViewById<Toolbar>(ViewIds.toolbar)
        if (toolbar != null) {
            val searchBar = toolbar.findViewById<AppCompatEditText?>(ViewIds.searchBar)
            searchBar?.setHint(R.string.actionbar_search_hint)
        }
        textSwitcher.setVisibility(View.GONE)
        handler.removeCallbacks(hintRunnable)
    }

    /**
     * Shows the next distinct term in the formatted hint string and reschedules itself; the chain
     * ends once the context is gone or there are no terms.
     */
    private fun rotateHint() {
        // hintIndex is reset to 0 whenever suggestionTerms is rebuilt, so it stays within the
        // range.
        if (context != null && !suggestionTerms.distinct().isEmpty()) {
            textSwitcher.setText(
                Html.fromHtml(
                    getString(
                        R.string.search_hint_category, suggestionTerms.distinct().get(
                            hintIndex
                        )
                    )
                )
            )
            // Example: with distinct terms [a, b, c] and hintIndex 2, "c" is shown, the index
            // becomes 3, which is not below 3, and it wraps to 0.
            hintIndex++
            if (hintIndex >= suggestionTerms.distinct().size) {
                hintIndex = 0
            }
            // Rescheduling goes through startHintRotation, which removes the current runnable
            // before posting it again.
            startHintRotation()
        }
    }

    /**
     * Shows the product list, puts the barcode into the search bar without a suggestion fetch, and
     * looks up the product by barcode; a found product opens directly and anything else falls back
     * to a paged text search. An empty barcode only switches the adapter.
     */
    private fun searchByBarcode(barcode: String) {
        val recyclerView = view?.findViewById<RecyclerView>(ViewIds.resultsList)
        recyclerView?.setAdapter(productAdapter)

        if (!barcode.isEmpty()) {
            // Cleared just before setText so the watcher skips this one change.
            searchEnabled = false
            val searchBar = view?.findViewById<AppCompatEditText>(ViewIds.searchBar)
            searchBar?.setText(barcode)

            pagination = null
            lastItemCount = -1
            showProgress()
            val apiController = FendeniaApp.controllerFor(context)
            currentCall = apiController?.getProductByBarcode(barcode, object : Callback<Product> {
                override fun onFailure(call: Call<Product>, t: Throwable) {
                    // Any failure of the barcode lookup but its cancelling falls back to a paged
                    // text search using the barcode as the query.
                    if (!call.isCanceled) {
                        searchProductsPaged(0, barcode)
                    }
                }

                override fun onResponse(call: Call<Product>, response: Response<Product>) {
                    // Retrofit leaves body() null for unsuccessful responses, so an error status
                    // or empty body takes the fallback text search instead of opening a product.
                    var shown = false

                    response.body()?.let { product ->
                        shown = true

                        view?.findViewById<ScrollView>(ViewIds.zeroResultsContainer)?.visibility = View.GONE

                        openProduct(product)
                    }
                    if (!shown) {
                        searchProductsPaged(0, barcode)
                    }
                }
            })
        }
    }

    private fun hideProgress() {
        val progressBar = view?.findViewById<ProgressBar>(ViewIds.progressBar)
        progressBar?.setVisibility(View.GONE)
    }

    /**
     * Setting the field to null after cancelling keeps a later cancel from acting on a finished
     * call.
     */
    private fun cancelCurrentCall() {
        if (currentCall != null) {
            currentCall!!.cancel()
            currentCall = null
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.activity_search, container, false)
    }

    /**
     * Cancelled calls reach onFailure with isCanceled true, and every callback that checks it then
     * skips its UI work.
     */
    override fun onDestroy() {
        cancelCurrentCall()
        super.onDestroy()
    }

    /**
     * Shows the activity's toolbar again, since onResume hides it, and stops the hint timer while
     * the fragment is not visible.
     */
    override fun onPause() {
        super.onPause()
        getActivity()?.findViewById<Toolbar>(ViewIds.toolbar)?.visibility = View.VISIBLE

        stopHintRotation()
    }

    /**
     * Hides the activity's toolbar so only this fragment's toolbar shows, and restarts the hint
     * rotation only when the search bar is empty.
     */
    override fun onResume() {
        super.onResume()
        getActivity()?.findViewById<Toolbar>(ViewIds.toolbar)?.visibility = View.GONE

        val toolbar = view?.findViewById<Toolbar>(ViewIds.toolbar)
        val searchBar = toolbar?.findViewById<AppCompatEditText?>(ViewIds.searchBar)
        if (searchBar?.getText()?.length == 0) {
            startHintRotation()
        }
    }

    /**
     * Order matters: the custom search view must be added to the toolbar before clearSearch and
     * the argument handling, because those reach the search bar through the fragment's view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AppHelper.getBooleanSetting(context, ConfigKey.IsSearchBrandSpaceEnabled)

        requireView().findViewById<Toolbar>(ViewIds.toolbar).navigationIcon =
            ContextCompat.getDrawable(requireContext(), R.drawable.arrow_back)
        // The AllowBarcodeScan setting picks the toolbar menu, and onMenuItemClick reacts only to
        // the barcode item.
        val menuRes =
            if (AppHelper.getBooleanSetting(context, ConfigKey.AllowBarcodeScan)) R.menu.menu_search else R.menu.menu_empty
        requireView().findViewById<Toolbar>(ViewIds.toolbar).inflateMenu(menuRes)
        requireView().findViewById<Toolbar>(ViewIds.toolbar).setNavigationOnClickListener { v -> onNavigationClick(v) }
        requireView().findViewById<Toolbar>(ViewIds.toolbar).setOnMenuItemClickListener(Toolbar.OnMenuItemClickListener { item -> onMenuItemClick(item) })

        // Inflated without a parent, then added to the toolbar below once its listeners are set.
        val customView = LayoutInflater.from(context)
            .inflate(R.layout.actionbar_search_view, null)
        customView.findViewById<View>(R.id.deleteButton)
            .setOnClickListener { v -> onDeleteClick(v) }

        val barBar = customView.findViewById<RelativeLayout?>(ViewIds.searchBarContainer) as RelativeLayout
        val layoutContext = barBar.getContext()
        // The switcher is built in code with SearchTextViewFactory and added to the search bar
        // container, offset 40dp left and 12dp top, and stays hidden until startHintRotation shows
        // it.
        textSwitcher = TextSwitcher(layoutContext)
        textSwitcher.setFactory(SearchTextViewFactory(textSwitcher))
        val padleft = AppUtils.dpToPx(textSwitcher.getContext(), 40.0f).toInt()
        val padTop = AppUtils.dpToPx(textSwitcher.getContext(), 12.0f).toInt()
        textSwitcher.setPadding(padleft, padTop, 0, 0)
        textSwitcher.setInAnimation(AnimationUtils.loadAnimation(textSwitcher.getContext(), R.anim.move_in_text))
        textSwitcher.setOutAnimation(
            AnimationUtils.loadAnimation(
                textSwitcher.getContext(),
                R.anim.move_out_text
            )
        )
        textSwitcher.setVisibility(View.GONE)
        barBar.addView(textSwitcher)
        val searchBar = customView.findViewById<AppCompatEditText?>(R.id.searchBar)
        if (searchBar != null) {
            // The custom view and search bar are passed along so onEditorAction reads the text
            // from the same field.
            searchBar.setOnEditorActionListener(TextView.OnEditorActionListener { view1, actionId, event -> onEditorAction(customView, searchBar, view1, actionId, event) })
            searchBar.addTextChangedListener(textWatcher)
            searchBar.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> this.onFocusChange(v, hasFocus) }
        }
        getView()?.findViewById<Toolbar>(ViewIds.toolbar)?.addView(customView)

        requireView().findViewById<View>(ViewIds.btnReset).setOnClickListener { v -> onResetClick(v) }
        requireView().findViewById<View>(ViewIds.btnReset)
            .findViewById<TextView>(R.id.buttonTitle)
            .setText(R.string.reset_search_title)

        // Empties the bar and loads popular suggestions; setting null text also fires the watcher,
        // whose short-text branch loads them too.
        clearSearch()

        layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(ViewIds.resultsList).layoutManager = layoutManager
        val dividerItemDecoration =
            DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.list_divider)
        if (drawable != null) {
            dividerItemDecoration.setDrawable(drawable)
            requireView().findViewById<RecyclerView>(ViewIds.resultsList)
                .addItemDecoration(dividerItemDecoration)
        }

        // The product adapter is set on the list first; the popular-suggestions response replaces
        // it with suggestionsAdapter.
        productAdapter = SearchResultAdapter(requireContext())

        // Dispatches each tapped suggestion row by its type; string holds the search text at the
        // moment of the tap.
        suggestionsAdapter = SearchResultsAdapter(requireContext()) { item, clickedView ->
            val string = customView.findViewById<AppCompatEditText>(ViewIds.searchBar)
                .getText().toString()

            if (item is Product) {
                openProduct(item, clickedView)

                // Stores the typed text as a recent suggestion at the front of the application's
                // extras, after removing any equal entry, e.g. [x, "lip"] becomes ["lip", x] when
                // "lip" is searched again.
                val suggestion = SearchResult.Suggestion.newInstance(
                    customView.findViewById<AppCompatEditText>(ViewIds.searchBar).getText().toString()
                )
                if (suggestion != null) {
                    val app = FendeniaApp.getAppFromContext(context)
                    if (app != null) {
                        val list = app.extras
                        if (list != null) {
                            if (list.contains(suggestion)) {
                                list.remove(suggestion)
                            }
                            list.add(0, suggestion)
                        }
                    }
                }
            } else if (item is SearchResultsAdapter.ProductCountItem) {
                // The result-count row runs a full text search for the current query.
                openTextSearch(
                    customView.findViewById<AppCompatEditText>(ViewIds.searchBar).getText().toString()
                )
            } else if (item is Product.Brand) {
                val currentActivity = getActivity()
                if (currentActivity != null) {
                    if (showPlp) {
                        val url = if (TextUtils.isEmpty(item.getBrandPageUrl()))
                            AppHelper.resolveWebUrl(
                                currentActivity,
                                "/b/" + URLEncoder.encode(item.name, "UTF-8") + "/" + item.code
                            )
                        else item.getBrandPageUrl()
                        // Locale.ROOT keeps the uppercase title independent of the device
                        // language.
                        UriRouter.openUrl(
                            currentActivity,
                            null,
                            url,
                            item.name.uppercase(Locale.ROOT),
                            true
                        )
                    } else {
                        val url = if (TextUtils.isEmpty(item.getBrandPageUrl()))
                            AppHelper.resolveWebUrl(
                                currentActivity,
                                "/search/?q=" + URLEncoder.encode(string, "UTF-8") + ":relevance:brand:" + item.code + "&text=" + URLEncoder.encode(string, "UTF-8")
                            )
                        else item.getBrandPageUrl()
                        UriRouter.openUri(currentActivity, null, Uri.parse(url), item.name, true)
                    }
                }
            } else if (item is ProductCategory) {
                if (showPlp) {
                    openCategory(item, string)
                } else {
                    val currentActivity = getActivity()
                    if (currentActivity != null) {
                        // Example: query "lip" on a category with code K gives
                        // "/c/K?q=lip:text=lip", titled with the category name.
                        val url = "/c/" + item.code + "?q=" + URLEncoder.encode(string, "UTF-8") + ":text=" + URLEncoder.encode(string, "UTF-8")
                        UriRouter.openUri(currentActivity, null, Uri.parse(url), item.name, true)
                    }
                }
            } else if (item is SearchResult.Suggestion) {
                // The watcher is removed before setting the chosen term, so it doesn't trigger
                // another suggestion fetch. It is added back once the term is set.
                customView.findViewById<AppCompatEditText>(ViewIds.searchBar)
                    .removeTextChangedListener(textWatcher)
                val searchField =
                    customView.findViewById<AppCompatEditText>(ViewIds.searchBar)
                searchField.setText(item.term)
                searchField.addTextChangedListener(textWatcher)
                // The search runs on the chosen term rather than on what was typed.
                openTextSearch(item.term)
            } else if (item is SuggestionsSearchResult.PopularSuggestion) {
                val currentActivity = getActivity()
                if (currentActivity != null) {
                    val url =
                        AppHelper.resolveWebUrl(context, item.url)
                    UriRouter.openUrl(currentActivity, clickedView, url, item.getKeyword(), true)
                }
            }
        }

        // Both flags are read before any click handler can run, as taps need the view to exist.
        showPdp = AppHelper.getBooleanSetting(context, ConfigKey.ShowPDP)
        showPlp = AppHelper.getBooleanSetting(context, ConfigKey.ShowPLP)

        // The position indexes searchResults directly, so the adapter must hold the same list in
        // the same order.
        productAdapter?.setListener(object : ProductViewHolder.OnProductClickListener {
            override fun onClick(view: View, position: Int) {
                val product = searchResults!!.get(position)
                openProduct(product, view)
            }
        })

        requireView().findViewById<RecyclerView>(ViewIds.resultsList).adapter = productAdapter
        loadPopularSuggestions()

        // Pages in more products only while productAdapter is shown and the last response reports
        // a current page below the number of pages.
        requireView().findViewById<RecyclerView>(ViewIds.resultsList)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val adapter = requireView().findViewById<RecyclerView>(ViewIds.resultsList)
                        .getAdapter()
                    if (adapter != null && adapter == productAdapter) {
                        val currentPagination = pagination
                        if (currentPagination != null) {
                            val paging = currentPagination.getPagination()
                            if (paging != null) {
                                val currentPage = paging.getCurrentPage().toInt()
                                val numPages = paging.getNumberOfPages().toInt()
                                if (currentPage < numPages) {
                                    val firstVisibleItem =
                                        if (layoutManager == null) 0 else layoutManager!!.findFirstVisibleItemPosition()
                                    val lastVisibleItem =
                                        if (layoutManager == null) 0 - firstVisibleItem else layoutManager!!.findLastVisibleItemPosition()
                                    val itemCount =
                                        if (productAdapter == null) 0 else productAdapter!!.getItemCount()
                                    // Example: with page size 20 and current page 0, the threshold
                                    // is 20; first visible 8 plus last visible 12 reaches it, and
                                    // if 20 items exceed lastItemCount, page nextPage() is
                                    // requested and lastItemCount becomes 20.
                                    if (firstVisibleItem + lastVisibleItem >= currentPagination.getPagination()
                                            .getPageSize()!! * (currentPagination.getPagination()
                                            .getCurrentPage()!! + 1) && itemCount > lastItemCount
                                    ) {
                                        lastItemCount = itemCount
                                        val nextPage = paging.nextPage().toInt()
                                        val searchField =
                                            getView()?.findViewById<AppCompatEditText>(ViewIds.searchBar)!!
                                        // The next page uses the current search text and an inline
                                        // callback that appends rather than replaces.
                                        searchProducts(
                                            nextPage,
                                            searchField.getText().toString(),
                                            object : Callback<ProductsPagination> {
                                                override fun onResponse(
                                                    call: Call<ProductsPagination>,
                                                    response: Response<ProductsPagination>
                                                ) {
                                                    if (response.body() != null && response.body()
                                                            ?.getProducts() != null
                                                    ) {
                                                        hideProgress()
                                                        // Replacing pagination moves the threshold to the
                                                        // new current page for the next scroll.
                                                        pagination = response.body()
                                                        val body = response.body()
                                                        if (body != null) {
                                                            searchResults?.addAll(body.getProducts())
                                                            val results = searchResults
                                                            if (results != null) {
                                                                productAdapter?.updateItems(results)
                                                            }
                                                        }
                                                    }
                                                }

                                                // On failure pagination is left as it was; a
                                                // cancelled call changes nothing.
                                                override fun onFailure(call: Call<ProductsPagination>, t: Throwable) {
                                                    if (!call.isCanceled) {
                                                        hideProgress()
                                                    }
                                                }
                                            }
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            })

        // A "search_word" argument pre-fills the bar; setText fires the watcher, so words over two
        // characters fetch suggestions at once.
        val bundle = getArguments()
        if (bundle != null) {
            val word = bundle.getString("search_word")
            if (word != null) {
                requireView().findViewById<AppCompatEditText>(ViewIds.searchBar).setText(word)

                requireView().findViewById<AppCompatEditText>(ViewIds.searchBar).requestFocus()
            }
        }

        val bundle1 = getArguments()
        if (bundle1 != null) {
            // A "search_barcode" argument starts the barcode lookup 500 ms after the view is
            // created.
            val barcode = bundle1.getString("search_barcode")
            if (barcode != null) {
                Handler(Looper.getMainLooper()).postDelayed(Runnable { searchByBarcode(barcode) }, 500)
            }
        }
    }

    private fun onFocusChange(v: View?, hasFocus: Boolean) {
    }

    /**
     * Acts only on the keyboard's search action, saving the text as a recent suggestion and
     * opening a text search; it returns true for every action, so no editor action reaches the
     * default handling.
     */
    private fun onEditorAction(
        view: View,
        searchBar: AppCompatEditText,
        v: TextView,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            enterPressed = true
            val suggestion = SearchResult.Suggestion.newInstance(
                view.findViewById<AppCompatEditText>(ViewIds.searchBar).getText().toString()
            )
            if (suggestion != null) {
                val app = FendeniaApp.getAppFromContext(searchBar.getContext())
                if (app != null) {
                    val list = app.extras
                    if (list != null) {
                        if (list.contains(suggestion)) {
                            list.remove(suggestion)
                        }
                        list.add(0, suggestion)
                    }
                }
            }

            openTextSearch(view.findViewById<AppCompatEditText>(ViewIds.searchBar).getText().toString())
        }
        return true
    }

    private fun onResetClick(view: View?) {
        clearSearch()
    }

    /**
     * While product results are shown, the back arrow returns to suggestions instead of leaving;
     * otherwise it hands back to the activity.
     */
    private fun onNavigationClick(view: View?) {
        if ((requireView().findViewById<RecyclerView>(ViewIds.resultsList)
                .getAdapter() is SearchResultAdapter)
        ) {
            requireView().findViewById<RecyclerView>(ViewIds.resultsList).adapter = suggestionsAdapter
        } else {
            val currentActivity = getActivity()
            currentActivity?.onBackPressed()
        }
    }

    /**
     * The request code 124 must match the check in onActivityResult; every item is reported as
     * handled.
     */
    private fun onMenuItemClick(item: MenuItem?): Boolean {
        if (item!!.getItemId() == R.id.barcode) {
            val intent = Intent(context, ScannerActivity::class.java)
            startActivityForResult(intent, 124)
            return true
        }
        return true
    }

    /**
     * Setting null text also fires the watcher, so popular suggestions can be requested twice;
     * each request cancels the pending call first.
     */
    private fun onDeleteClick(view: View?) {
        val searchBar = getView()?.findViewById<AppCompatEditText>(ViewIds.searchBar)
        searchBar?.setText(null)
        getView()?.findViewById<ScrollView>(ViewIds.zeroResultsContainer)?.visibility = View.GONE

        pagination = null
        lastItemCount = -1
        loadPopularSuggestions()
    }

    /**
     * Only a successful scanner result with a "result" string starts a barcode search; other
     * request codes go to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 124) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val barcode = data.getStringExtra("result")
                if (barcode != null) {
                    searchByBarcode(barcode)
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Queries the combined search with the raw text, switches the list to suggestions and passes
     * the body, null or not, to the adapter.
     */
    private fun fetchSuggestions(query: String) {
        showProgress()
        cancelCurrentCall()
        val trimmedQuery = query.trim()
        AnalyticsTracker.trackSearch(context, query)
        val apiController = FendeniaApp.controllerFor(context)
        currentCall = apiController?.searchAll(query, object : Callback<SearchResult> {
            override fun onResponse(call: Call<SearchResult>, response: Response<SearchResult>) {
                hideProgress()
                val recyclerView = view?.findViewById<RecyclerView>(ViewIds.resultsList)
                val scrollWithPopular =
                    recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter() != suggestionsAdapter

                if (scrollWithPopular) {
                    requireView().findViewById<RecyclerView>(ViewIds.resultsList).adapter = suggestionsAdapter
                }
                val zeroResultsScrollView =
                    view?.findViewById<ScrollView>(ViewIds.zeroResultsContainer)
                if (zeroResultsScrollView != null) {
                    // The zero-results view shows only when both lists are present and empty:
                    // suggestions [] with categories [] shows it, while suggestions [] with
                    // categories null or a null body hides it.
                    zeroResultsScrollView.visibility =
                        if (response.body()?.getSuggestions()?.isEmpty() == true
                        ) (if (response.body()?.getCategories()?.isEmpty() == true
                        ) View.VISIBLE else View.GONE) else View.GONE
                }
                val scroll = view?.findViewById<RecyclerView>(ViewIds.resultsList)
                if (scroll != null && scroll.getAdapter() != null && scroll.getAdapter() != suggestionsAdapter) {
                    requireView().findViewById<RecyclerView>(ViewIds.resultsList).adapter =
                        suggestionsAdapter
                }
                suggestionsAdapter?.updateItems(response.body())
            }

            // Failures, including cancellation, only hide the progress bar and leave the list as
            // it was.
            override fun onFailure(call: Call<SearchResult>, t: Throwable) {
                hideProgress()
            }
        })
    }

    /**
     * Loads popular suggestions into the adapter and rebuilds the hint terms from their keywords,
     * then from recent items in the application's extras.
     */
    private fun loadPopularSuggestions() {
        showProgress()
        cancelCurrentCall()
        val apiController = FendeniaApp.controllerFor(context)
        apiController?.getSearchSuggestions(object : Callback<SuggestionsSearchResult> {
            override fun onResponse(
                call: Call<SuggestionsSearchResult>,
                response: Response<SuggestionsSearchResult>
            ) {
                hideProgress()
                val scroll = view?.findViewById<RecyclerView>(ViewIds.resultsList)
                if (scroll != null && scroll.getAdapter() != null && scroll.getAdapter() != suggestionsAdapter) {
                    view?.findViewById<RecyclerView>(ViewIds.resultsList)?.adapter =
                        suggestionsAdapter
                }
                val zeroResultsScrollView =
                    view?.findViewById<ScrollView>(ViewIds.zeroResultsContainer)
                if (zeroResultsScrollView != null) {
                    zeroResultsScrollView.visibility =
                        if (response.body()?.getSuggestions()?.isEmpty() == true
                        ) View.VISIBLE else View.GONE
                }
                val result = response.body()
                suggestionsAdapter?.setPopular(result)
                suggestionTerms.clear()
                // Resetting the index with the rebuild keeps rotateHint inside the new list.
                hintIndex = 0
                if (result != null && result.getSuggestions() != null) {
                    for (suggestion in result.getSuggestions()!!) {
                        suggestionTerms.add(suggestion.getKeyword())
                    }
                }
                val app = FendeniaApp.getAppFromContext(context)
                if (app != null) {
                    val list = app.extras
                    if (list != null) {
                        // Categories and brands give their name, suggestions their term and
                        // popular suggestions their keyword; entries of any other type add no
                        // term.
                        for (o in list) {
                            var term: String? = null
                            if (o is ProductCategory) {
                                term = o.name
                            } else if (o is Product.Brand) {
                                term = o.name
                            } else if (o is SearchResult.Suggestion) {
                                term = o.term
                            } else if (o is SuggestionsSearchResult.PopularSuggestion) {
                                term = o.getKeyword()
                            }

                            if (term != null) {
                                suggestionTerms.add(term)
                            }
                        }
                    }
                }
                val searchBar =
                    view?.findViewById<Toolbar>(ViewIds.toolbar)?.findViewById<AppCompatEditText?>(ViewIds.searchBar)
                // The hint rotates only over an empty search bar, since typed text covers it.
                if (searchBar != null && searchBar.getText() != null && searchBar.getText().toString().isEmpty()) {
                    startHintRotation()
                } else {
                    stopHintRotation()
                }
            }

            // Any failure, including cancellation, shows the zero-results view.
            override fun onFailure(
                call: Call<SuggestionsSearchResult>,
                t: Throwable
            ) {
                hideProgress()
                view?.findViewById<ScrollView>(ViewIds.zeroResultsContainer)?.visibility =
                    View.VISIBLE
            }
        })
    }

    /**
     * Used for scroll paging: passes a null third argument and falls back to searchCallback when
     * no callback is given.
     */
    private fun searchProducts(page: Int, query: String, callback: Callback<ProductsPagination>?) {
        showProgress()
        cancelCurrentCall()

        AnalyticsTracker.trackSearch(context, query)

        val apiController = FendeniaApp.controllerFor(context)
        currentCall = apiController?.searchProducts(page, query, null, callback ?: searchCallback)
    }

    /**
     * Used for the barcode fallback: the search goes through ProductSearchKt.enqueueProductSearch,
     * and no call is stored when no API controller is available.
     */
    private fun searchProductsPaged(page: Int, query: String, callback: Callback<ProductsPagination>? = null) {
        showProgress()
        cancelCurrentCall()
        AnalyticsTracker.trackSearch(context, query)

        val apiController = FendeniaApp.controllerFor(context)
        currentCall = if ((apiController == null)) null else ProductSearchKt.enqueueProductSearch(
            apiController,
            query,
            page,
            callback ?: searchCallback
        )
    }

    /**
     * Shared by onViewCreated and the reset button: hides zero results, empties the bar and
     * restores popular suggestions.
     */
    private fun clearSearch() {
        view?.findViewById<ScrollView>(ViewIds.zeroResultsContainer)?.visibility = View.GONE

        view?.findViewById<AppCompatEditText>(ViewIds.searchBar)?.setText(null)

        resetSearchState()
    }

    /**
     * Handles first-page results by replacing searchResults and setting pagination only when
     * products arrived; an empty list or a null body shows the zero-results view.
     */
    private inner class SearchCallback : Callback<ProductsPagination> {
        /**
         * Called when there is nothing to show: pushes the empty list to the adapter and makes the
         * zero-results view visible.
         */
        private fun showResults() {
            if (searchResults != null) {
                if (productAdapter != null) {
                    productAdapter!!.updateItems(searchResults!!)
                }
            }
            view?.findViewById<ScrollView>(ViewIds.zeroResultsContainer)?.visibility = View.VISIBLE
        }

        override fun onResponse(
            call: Call<ProductsPagination>,
            response: Response<ProductsPagination>
        ) {
            var results = false
            hideProgress()
            // Cleared first so a response without products leaves nothing for the scroll listener
            // to page.
            pagination = null
            searchResults = ArrayList()
            val products = response.body()?.getProducts()
            if (products != null) {
                if (!products.isEmpty()) {
                    pagination = response.body()
                    val newProducts = response.body()?.getProducts()
                    if (newProducts != null) {
                        searchResults?.addAll(newProducts)
                    }
                    if (searchResults != null && productAdapter != null) {
                        productAdapter!!.updateItems(searchResults!!)
                        results = true
                    }
                } else {
                    showResults()
                    results = true
                }
            }
            if (!results) {
                showResults()
            }
        }

        /**
         * Cancelled calls are skipped; other failures empty the list and show the zero-results
         * view.
         */
        override fun onFailure(call: Call<ProductsPagination>, t: Throwable) {
            if (!call.isCanceled) {
                hideProgress()
                pagination = null
                searchResults = ArrayList()
                productAdapter?.updateItems(searchResults!!)
                view?.findViewById<ScrollView>(ViewIds.zeroResultsContainer)?.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        /**
         * Stores optional word and barcode under the keys onViewCreated reads; null values are
         * left out, so a plain instance opens on popular suggestions.
         */
        fun newInstance(word: String? = null, barcode: String? = null): SearchFragment {
            val fragment = SearchFragment()
            if (fragment.getArguments() == null) {
                fragment.setArguments(Bundle())
            }
            if (word != null) {
                fragment.getArguments()?.putString("search_word", word)
            }
            if (barcode != null) {
                fragment.getArguments()?.putString("search_barcode", barcode)
            }
            return fragment
        }
    }
}
