/*
 * Shows either a category list or a paged product grid for a category or search query, filled from
 * ProductService callbacks and a CartPresenter. onCreateView reads the arguments, wires both
 * presenters and adapters, picks a two-column grid with ProductsAdapter or a vertical list with
 * ShoppingAdapter from detailMode, and ends by calling loadInitialProducts. loadProducts asks for
 * one page, and for page 0 also for top and bottom banners. onPagesLoaded appends each page and
 * keeps pagination and facets, which the scroll listener uses to request the next page and the
 * filter screen receives. Filter results return through onActivityResult under request code 104,
 * which resets paging and reloads. A product picked for adding while logged out waits in
 * pendingProduct and is replayed in onResume once a customer exists.
 */
package app.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.application.config.ConfigKey
import com.fendenia.marionnaudfrance.application.AppHelper
import com.fendenia.marionnaudfrance.application.FendeniaApp
import com.fendenia.marionnaudfrance.service.ProductService
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity
import com.fendenia.marionnaudfrance.ui.activity.SelverelActivity
import com.fendenia.marionnaudfrance.ui.activity.ProductDetailActivityNew
import com.fendenia.marionnaudfrance.ui.activity.ProductDetailDisclaimerActivity
import com.fendenia.marionnaudfrance.ui.activity.ProductsFilterActivity
import com.fendenia.marionnaudfrance.ui.widget.BadgeDrawable
import com.fendenia.marionnaudfrance.utils.AnalyticsEvent
import com.fendenia.marionnaudfrance.utils.AppHelpers
import com.fendenia.marionnaudfrance.utils.Marker
import com.fendenia.marionnaudfrance.utils.UriRouter
import com.gartetra.consumeraswatson.model.Cart
import com.gartetra.consumeraswatson.model.FendeniaT2SBannersResponse
import com.gartetra.consumeraswatson.model.Product
import com.gartetra.consumeraswatson.model.ProductCategory
import com.gartetra.consumeraswatson.model.ProductsPagination
import com.gartetra.consumeraswatson.model.facets.FacetsResponse

import app.ui.adapter.ProductsAdapter
import app.ui.adapter.ShoppingAdapter
import app.navigation.menu.BasketFragment
import app.navigation.menu.ShoppingFragment2
import app.navigation.menu.WebViewFragment
import app.presenter.CartPresenter
import app.util.AnalyticsTracker
import app.util.AppUtils
import app.util.DialogUtils

import java.util.ArrayList
import java.util.Locale

import kotlin.math.min

/**
 * Acts as ShoppingAdapter.ItemClickListener for category taps and as
 * ProductService.ProductPageListener for page and category results; presenterShopping is given
 * this fragment as its listener in onCreateView.
 */
class ProductsFragment : BasketFragment(), ShoppingAdapter.ItemClickListener,
    ProductService.ProductPageListener {

    /**
     * Category list adapter, attached to the RecyclerView only when detailMode is false.
     */
    private lateinit var shoppingAdapter: ShoppingAdapter
    /**
     * Product grid adapter, attached when detailMode is true; the topBanner callback hands it
     * banners in either mode.
     */
    private lateinit var productsAdapter: ProductsAdapter
    /**
     * Last page received. Null means no page yet, which keeps the scroll listener from paging;
     * onActivityResult resets it to null before a filtered reload.
     */
    private var pagination: ProductsPagination? = null
    private lateinit var presenterShopping: ProductService
    private var progressBar: ProgressBar? = null
    /**
     * Products passed in under argProdList; a non-empty list forces detailMode and is shown before
     * any page arrives.
     */
    private var preloadedProducts: ArrayList<Product>? = ArrayList()
    /**
     * True shows the two-column product grid, false the category list; also returned by
     * shouldShowTabBar.
     */
    private var detailMode: Boolean = false
    /**
     * Search text. When non-empty it takes priority over productCategory for both the banner key
     * and the product source.
     */
    private var query: String? = null
    /**
     * Current filter string; set it through setFilterQuery so the filter icon tint follows the
     * value.
     */
    private var filterQuery: String? = null
    private var productCategory: ProductCategory? = null
    /**
     * Built from the latest page's facets and total result count, then handed to the filter
     * screen.
     */
    private var facets: FacetsResponse? = null
    /**
     * Compared with the configured brand category code to choose the root-category loader in
     * loadProducts.
     */
    private var rootCategoryCode: String? = null
    /**
     * Sort key returned by the filter screen; when null or empty, getSortOrder falls back to the
     * configured default.
     */
    private var sortKey: String? = null
    private lateinit var mProductService: CartPresenter
    /**
     * Latest cart from CartPresenter, read by getCartQuantity to cap additions.
     */
    private var cart: Cart? = null
    /**
     * Top banners go to productsAdapter; bottom banners fill the mobile_banner_2 view.
     */
    private var topBanners: List<FendeniaT2SBannersResponse.T2SBannerContainer.T2SBanner>? = null
    private var bottomBanners: List<FendeniaT2SBannersResponse.T2SBannerContainer.T2SBanner>? =
        null
    private var filterMenuItem: MenuItem? = null

    /**
     * Set when the search screen is pushed onto MainTabActivity's stack.
     */
    private var searchOpened: Boolean = false

    /**
     * Chooses what to load first. With no query, a missing category loads the category tree, and a
     * category outside detailMode is shown as its subcategories in ShoppingAdapter with no page
     * request. Every other case requests product page 0. Example: query null, category set,
     * detailMode true ends at loadProducts(0).
     */
    private fun loadInitialProducts() {
        if (query.isNullOrEmpty()) {
            if (productCategory == null) {
                presenterShopping.loadCategories()
                return
            }
            if (!detailMode) {
                shoppingAdapter.setViewMode(ShoppingAdapter.ViewMode.CATEGORY)
                shoppingAdapter.setCategory(productCategory)
                return
            }
        }
        loadProducts(0)
    }


    /**
     * Shows the progress bar, requests banners only for the first page, then picks the product
     * source: search, brand root page or ordinary category. Results arrive later in onPagesLoaded,
     * which hides the bar again.
     */
    private fun loadProducts(index: Int) {
        // progressBar is assigned in onCreateView before loadInitialProducts is called there, so
        // the non-null assertion holds for calls made from that point on.
        progressBar!!.visibility = View.VISIBLE
        if (index == 0) {

            // Banner key is the search text first, then the category code, then "homepage"; the
            // topBanner field handles the reply for the top banners.
            getSession().getT2SBannersList(query ?: productCategory?.code ?: "homepage",
                topBanner
            )
            getSession().getT2SBanners(query ?: productCategory?.code ?: "homepage", object :
                retrofit2.Callback<List<FendeniaT2SBannersResponse.T2SBannerContainer.T2SBanner>?> {
                override fun onFailure(
                    call: retrofit2.Call<List<FendeniaT2SBannersResponse.T2SBannerContainer.T2SBanner>?>,
                    e: Throwable,
                ) {
                    // A failed request clears the stored bottom banners; the banner view is left
                    // as it was.
                    bottomBanners = null
                }

                override fun onResponse(
                    call: retrofit2.Call<List<FendeniaT2SBannersResponse.T2SBannerContainer.T2SBanner>?>,
                    response: retrofit2.Response<List<FendeniaT2SBannersResponse.T2SBannerContainer.T2SBanner>?>,
                ) {
                    // Only the first bottom banner is used; a null or empty body leaves the banner
                    // view untouched.
                    bottomBanners = response.body()
                    bottomBanners?.firstOrNull()?.let { banner ->
                        view?.findViewById<View>(R.id.mobile_banner_2)?.findViewById<ImageView>(R.id.imgLarge)
                            ?.let {
                                // Glide is bound to the fragment's lifecycle; BannerImageListener
                                // resizes the ImageView to the image's aspect ratio once it loads.
                                Glide.with(this@ProductsFragment)
                                    .load(AppHelper.resolveImageUrl(requireContext(), banner.imageUrl))
                                    .listener(
                                        BannerImageListener(
                                            this@ProductsFragment,
                                            it,
                                        )
                                    )
                                    .into(it)
                            }
                        // The click opens the banner URL through UriRouter and does nothing once
                        // the fragment has no activity.
                        view?.findViewById<View?>(R.id.mobile_banner_2)?.setOnClickListener {
                            val activity = activity ?: return@setOnClickListener
                            UriRouter.openUrl(
                                activity, view, banner.url,
                                getString(R.string.shopping_label).uppercase(Locale.ROOT)
                            )
                        }
                    }
                }
            })
        }

        when {
            // The query serves as the search text and, when no filter is set, also as the filter
            // argument.
            !query.isNullOrEmpty() -> {
                presenterShopping.searchProducts(
                    query!!,
                    filterQuery ?: query,
                    getSortOrder(),
                    index,
                )
            }

            // Without a query or category there is nothing to page.
            productCategory == null -> {
                return
            }

            // A category whose root code equals the configured brand category code is loaded
            // through the root-category page by its code alone.
            rootCategoryCode ==
                    FendeniaApp.getAppConfig(context, ConfigKey.BrandCategoryCode) -> {
                presenterShopping.loadRootCategoryPage(
                    productCategory!!.code, index,
                    filterQuery, getSortOrder(),
                )
            }

            else -> {
                // Every other category goes through the regular category product page, with the
                // current filter and sort.
                presenterShopping.loadCategoryProductsPage(
                    productCategory!!,
                    index, filterQuery, getSortOrder(),
                )
            }
        }
    }

    /**
     * Returns sortKey when set. Otherwise it returns the DefaultPLPSorting config value when that
     * is non-null, and otherwise sortKey itself, which is then null or empty.
     */
    private fun getSortOrder(): String? {
        if (sortKey.isNullOrEmpty())
            (FendeniaApp.getAppConfig(
                FendeniaApp.getInstance(),
                ConfigKey.DefaultPLPSorting
            ) as String?)?.let {
                return it
            }
        return sortKey
    }

    /**
     * Acts only on a change: stores the value and tints the filter menu icon primary while a
     * filter is active, text colour when it is null or empty. Example: going from null to ""
     * stores "" and tints textColor.
     */
    private fun setFilterQuery(filterQuery: String?) {
        if (this.filterQuery != filterQuery) {
            this.filterQuery = filterQuery
            filterMenuItem?.icon?.let { icon ->
                context?.let {
                    icon.setTint(
                        ContextCompat.getColor(
                            it,
                            if (filterQuery.isNullOrEmpty()
                            ) R.color.textColor
                            else R.color.colorPrimary
                        )
                    )
                }
            }
        }
    }

    /**
     * Linear scan of the cart entries by product code. Returns the first matching quantity, or 0
     * when no cart is loaded or the product is not in it.
     */
    private fun getCartQuantity(product: Product): Int {
        cart?.let { cart ->
            for (entry in cart.entries) {
                if (entry.product.code == product.code) {
                    return entry.quantity
                }
            }
        }
        return 0
    }


    /**
     * Drives infinite scrolling: once the last item is in view and the last page reports more
     * data, it requests currentPage + 1. It also shrinks the FAB and hides the title while
     * scrolling down.
     */
    private val scrollListener: RecyclerView.OnScrollListener =
        object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                updateFabVisibility(dy)
                val layoutManager = recyclerView.layoutManager
                // GridLayoutManager is a subclass of LinearLayoutManager, so in grid mode both
                // this block and the grid block below run on each scroll event.
                if (layoutManager is LinearLayoutManager) {
                    val linearLayoutManager = layoutManager as LinearLayoutManager
                    val firstVisibleItem: Int = linearLayoutManager.findFirstVisibleItemPosition()
                    val visibleItemCount: Int = linearLayoutManager.getChildCount()
                    val totalItemCount: Int = linearLayoutManager.getItemCount()
                    // End check, for example first visible 18 plus 2 children equals 20 items. An
                    // empty list or a missing page never triggers paging.
                    if (firstVisibleItem + visibleItemCount == totalItemCount
                        && totalItemCount != 0
                        && pagination != null
                    ) {
                        pagination?.let {
                            if (it.checkIfHasMoreData()) {
                                loadProducts(it.getCurrentPage() + 1)
                            }
                        }
                    }
                }
                if (layoutManager is GridLayoutManager) {
                    val linearLayoutManager = layoutManager as GridLayoutManager
                    // The grid measures from the first completely visible position rather than the
                    // first partly visible one.
                    val firstVisibleItem: Int = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                    val visibleItemCount: Int = linearLayoutManager.getChildCount()
                    val totalItemCount: Int = linearLayoutManager.getItemCount()
                    if (firstVisibleItem + visibleItemCount == totalItemCount
                        && totalItemCount != 0
                        && pagination != null
                    ) {
                        pagination?.let {
                            if (it.checkIfHasMoreData()) {
                                loadProducts(it.getCurrentPage() + 1)
                            }
                        }
                    }
                }
                super.onScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // When scrolling stops, the FAB is extended and the title shown again, as for an
                // upward scroll.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateFabVisibility(0)
                }
            }
        }

    /**
     * Hides the progress bar and appends the page to the product grid. Facets are replaced only
     * when the page carries them, so a page without facets keeps the previous ones. A null
     * pagination only hides the bar.
     */
    override fun onPagesLoaded(
        response: retrofit2.Response<ProductsPagination>,
        pagination: ProductsPagination?,
    ) {
        progressBar?.visibility = View.GONE
        if (pagination != null) {
            productsAdapter.appendPagination(pagination)
            this.pagination = pagination
            val facets = pagination.facets
            if (facets != null) {
                this.facets = FacetsResponse(pagination.totalNumberOfResults(), facets)
            }
        }
    }

    /**
     * Reports detailMode as the tab bar setting, so the bar shows for the product grid only.
     */
    override fun shouldShowTabBar(): Boolean? {
        return detailMode
    }

    override fun onCategoryLoaded(
        response: retrofit2.Response<ProductCategory>,
        category: ProductCategory?,
    ) {
        // Nothing to do here.
    }

    /**
     * Menu inflated into the toolbar in onCreateView, holding the basket, filter and search items.
     */
    override fun getMenuResId(): Int {
        return R.menu.menu_products_list
    }

    /**
     * After the base refresh, sets the basket badge from the session customer's cart item count.
     * It is skipped when there is no customer, no toolbar basket item or no cart.
     */
    override fun refreshCart() {
        super.refreshCart()
        val menuItem = view?.findViewById<Toolbar>(R.id.toolbar)?.menu?.findItem(R.id.basket)
        if (getSession().getCustomer() != null && menuItem != null) {
            getSession().getCustomer()?.cart?.let {
                BadgeDrawable.setBadgeOnItem(
                    context,
                    menuItem,
                    it.itemsCount,
                    R.color.colorPrimary,
                    R.color.colorAccent
                )
            }
        }
    }


    /**
     * Handles the filter screen's result. On OK, both filter and sort are read from the extras, a
     * missing extra meaning cleared. Paging and the list are then reset and loading restarts from
     * the first step. A cancel leaves all state as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 104) {
            if (resultCode == Activity.RESULT_OK) {
                setFilterQuery(
                    if (data?.hasExtra("ARG_PRODUCT_FILTERING_KEY") == true) {
                        data.getStringExtra("ARG_PRODUCT_FILTERING_KEY")
                    } else {
                        null
                    }
                )
                sortKey =
                    if (data?.hasExtra("ARG_SORT_KEY") == true) {
                        data.getStringExtra("ARG_SORT_KEY")
                    } else {
                        null
                    }
                // Clearing pagination keeps the scroll listener from asking for the next page of
                // the old result before the new first page arrives.
                pagination = null
                productsAdapter.setProducts(emptyList())
                loadInitialProducts()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Builds the screen in this order: read arguments, track the view, create presenters, request
     * the cart, set up list, adapters, FAB and toolbar, then start loading. loadInitialProducts
     * comes last because it needs the adapters, presenter and progress bar set up above.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val v: View = inflater.inflate(R.layout.fragment_shopping_detail, container, false)
        // An Adjust listing-view event is sent each time the view is created.
        Adjust.trackEvent(AdjustEvent(AnalyticsEvent.View_Listing.value))
        productCategory = arguments?.getSerializable("ARG_PRODUCT_CATEGORY") as ProductCategory?
        detailMode = arguments?.getBoolean("ARG_PRODUCTS_DETAIL") ?: false
        query = arguments?.getString("ARG_QUERY")
        setFilterQuery(arguments?.getString("ARG_FILTER_QUERY"))
        // Products handed over directly, shown in the grid before any network page.
        preloadedProducts = arguments?.getSerializable("argProdList") as ArrayList<Product>?

        if (preloadedProducts != null) {
            if (preloadedProducts!!.isNotEmpty()) {
                detailMode = true
            }
        }

        val product: ProductCategory? = productCategory
        if (product != null) {
            AnalyticsTracker.trackViewItemList(context, product.code)
        }
        query?.let {
            AnalyticsTracker.trackViewItemList(context, it)
        }
        // An explicit root category argument wins over the code derived from the category.
        rootCategoryCode = arguments?.getString("ARG_ROOT_CATEGORY_CODE")
            ?: productCategory?.getRootCategoryCode()

        // Page and category results come back to this fragment's ProductPageListener methods.
        presenterShopping = ProductService(requireContext()).also { it.setListener(this) }
        mProductService = CartPresenter(requireContext())
        // On each cart load it stores the cart for quantity checks, hides the progress bar and
        // sets the badge on both basketItem and the toolbar's basket item.
        mProductService.setCartListener(object : CartPresenter.CartListener {
            override fun onCartLoaded(response: retrofit2.Response<*>?, cart: Cart?) {
                this@ProductsFragment.cart = cart;
                progressBar?.visibility = View.GONE
                if (cart != null) {
                    BadgeDrawable.setBadgeOnItem(
                        mProductService.context, basketItem,
                        cart.itemsCount,
                        R.color.colorPrimary, R.color.colorAccent
                    )
                    BadgeDrawable.setBadgeOnItem(
                        mProductService.context,
                        v.findViewById<Toolbar?>(R.id.toolbar)?.menu?.findItem(R.id.basket),
                        cart.itemsCount,
                        R.color.colorPrimary, R.color.colorAccent
                    )
                }
            }

            override fun onCartUpdated(success: Boolean, response: retrofit2.Response<*>?) {
            }

        })
        // First cart request. Later reloads come from onResume and from a successful add.
        mProductService.loadCart()
        val recyclerView: RecyclerView = v.findViewById(R.id.recyclerView)
        recyclerView.addOnScrollListener(scrollListener)
        val layoutManager: RecyclerView.LayoutManager
        // The layout is chosen once here, so the grid or list stays fixed for this view.
        layoutManager = if (detailMode) {
            GridLayoutManager(context, 2)
        } else {
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }
        recyclerView.setLayoutManager(layoutManager)

        // Category taps are reported to onItemClick.
        shoppingAdapter = ShoppingAdapter().also { it.setItemClickListener(this) }
        // Carries three listeners: product open, banner open and product select (add to cart).
        productsAdapter = ProductsAdapter().apply {
            setProductClickListener(object : ProductsAdapter.ProductClickListener {
                // Opens the native product page unless config ShowPDP is exactly false, in which
                // case the product's detail URL goes through UriRouter. A missing ShowPDP value
                // therefore also opens the native page.
                override fun onProductClick(product: Product?, view: View) {
                    product?.let {
                        if (FendeniaApp.getAppConfig<Any?>(
                                context,
                                ConfigKey.ShowPDP
                            ) == false
                        ) {
                            UriRouter.openUrl(
                                requireActivity(), view, product.getDetailURLString(),
                                getString(R.string.shopping_label).uppercase(Locale.ROOT)
                            )
                        } else {
                            startActivity(
                                ProductDetailActivityNew.createIntent(
                                    context,
                                    product,
                                )
                            )
                        }
                    }
                }
            })
            // Banners without a URL and taps after detach are ignored.
            setBannerClickListener(object : ProductsAdapter.BannerClickListener {
                override fun onBannerClick(banner: FendeniaT2SBannersResponse.T2SBannerContainer.T2SBanner?, view: View) {
                    banner?.let {
                        banner.url?.let { url ->
                            activity?.let { a ->
                                UriRouter.openUrl(a, view, url,
                                    getString(R.string.shopping_label).uppercase(Locale.ROOT)
                                )
                            }
                        }
                    }
                }

            })
            // Products with more than one variant go to the disclaimer screen. Others are added to
            // the cart at once when a customer is logged in; otherwise they are kept in
            // pendingProduct and the login dialog is shown.
            setProductListener(object : ProductsAdapter.ProductSelectListener {
                override fun onProductSelect(product: Product?) {
                    product?.let { product ->
                        context?.let { c ->
                            if (product.getVariantsNumber() > 1) {
                                startActivity(
                                    ProductDetailDisclaimerActivity.createIntent(c,
                                        product,
                                    )
                                )
                            } else {
                                // Add to cart.
                                if (FendeniaApp.controllerFor(requireContext())?.getCustomer() != null) {
                                    val productName: MutableList<String> = ArrayList()
                                    productName.add(product.getName())
                                    // Adjust add-to-basket event carrying the product code and,
                                    // when present, its first category.
                                    val event: AdjustEvent = AdjustEvent(AnalyticsEvent.Add_to_Basket.value)
                                    event.addCallbackParameter("product_id", product.code);
                                    product.getCategories()?.firstOrNull()?.let {
                                        event.addCallbackParameter("category_id", it)
                                    }
                                    Adjust.trackEvent(event)
                                    AnalyticsTracker.trackAddToCart(c, product, 1)

                                    // This nested check repeats the outer one.
                                    if (FendeniaApp.controllerFor(requireContext())?.getCustomer() != null) {
                                        // check max items
                                        val maxItemsAllowed =
                                            product.getStock()?.getStockLevel()?.toInt() ?: 10
                                        // The limit is the smaller of the stock level (10 when
                                        // unknown) and the MaxItemsInCart config read as a Double
                                        // (10 when absent). Example: stock 3 and config 5.0 give
                                        // 3.
                                        val stockLimit =
                                            if (FendeniaApp.getAppConfig<Any?>(
                                                    c,
                                                    ConfigKey.MaxItemsInCart
                                                ) != null
                                            ) (FendeniaApp.getAppConfig(
                                                c,
                                                ConfigKey.MaxItemsInCart
                                            ) as Double).toInt() else 10
                                        // Strictly less: with a limit of 3 and 3 already in the
                                        // cart, the add is refused with the max-items dialog.
                                        if (getCartQuantity(product) < min(maxItemsAllowed, stockLimit)) {
                                            // The progress bar shows only when the checkout login
                                            // check passes; AddToCartCallback hides it on success.
                                            if (AppHelpers.validateLoginForCheckout(requireActivity())) {
                                                progressBar?.visibility = View.VISIBLE
                                                mProductService.addToCartForced(
                                                    product.code,
                                                    1, AddToCartCallback(this@ProductsFragment, c)
                                                )
                                            }
                                        } else {
                                            DialogUtils.showThemedDialog(
                                                c,
                                                getString(R.string.app_name),
                                                getString(R.string.max_items_reached),
                                                R.style.AlertDialogStyle
                                            )
                                        }
                                        // Returning here keeps a logged-in customer from reaching
                                        // the pending-product path below.
                                        return
                                    }

                                }

                                // Reached only with no customer; onResume replays this product
                                // after login.
                                pendingProduct = product;
                                SelverelActivity.showLoginDialog(requireActivity())

                            }
                        }

                    }
                }

            })
        }
        // Only one adapter is attached, but both exist, so listeners and banner updates can reach
        // productsAdapter in either mode.
        recyclerView.setAdapter(if (detailMode) productsAdapter else shoppingAdapter)
        // detailMode is already true whenever this list is non-empty, so the grid is the attached
        // adapter.
        if (detailMode && preloadedProducts?.isNotEmpty() == true) {
            productsAdapter.appendProducts(preloadedProducts!!)
        }
        recyclerView.setHasFixedSize(true)

        // Assigned before loadInitialProducts, which relies on it through loadProducts.
        progressBar = v.findViewById(R.id.progress)
        progressBar?.visibility = View.GONE

        context?.let { ctx ->
            val fab: ExtendedFloatingActionButton? = v.findViewById(R.id.fab)
            if (fab != null) {
                fab.setOnClickListener {
                    // Request code 104 routes the result to onActivityResult; the filter screen
                    // gets the current category, facets, sorts and query.
                    startActivityForResult(
                        ProductsFilterActivity.createIntent(
                            ctx,
                            productCategory,
                            facets, pagination?.sorts, query, null
                        ), 104
                    )
                }
            }
        }

        val toolbar: Toolbar? = v.findViewById(R.id.toolbar)
        if (toolbar != null) {
            toolbar.navigationIcon = ContextCompat.getDrawable(requireContext(), R.drawable.arrow_back)
            toolbar.setNavigationOnClickListener {
                // Back navigation is delegated to the hosting activity.
                activity?.onBackPressed()
            }
        }
        if (toolbar != null) {
            // The menu comes from getMenuResId so the badge lookups in refreshCart and
            // onCartLoaded find R.id.basket.
            toolbar.inflateMenu(getMenuResId())
            toolbar.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.basket -> {
                        // The basket opens as a web view of the configured CartUrl inside a
                        // DetailActivity.
                        val fragment = WebViewFragment.newInstance(getString(R.string.basket_title).uppercase(Locale.ROOT),
                            FendeniaApp.getAppConfig(
                                toolbar.context,
                                ConfigKey.CartUrl
                            ) as String?)
                        startActivity(
                            DetailActivity.createIntent(
                                toolbar.context,
                                fragment,
                            )
                        )
                    }

                    R.id.btnFilter -> {
                        // Same filter launch as the FAB, so both entry points reach
                        // onActivityResult under 104.
                        startActivityForResult(
                            ProductsFilterActivity.createIntent(
                                toolbar.context,
                                productCategory,
                                facets,
                                pagination?.sorts,
                                query,
                                null,
                            ), 104
                        )
                    }

                    // Inside MainTabActivity the search screen is pushed onto its stack and
                    // searchOpened is set; anywhere else it opens in a DetailActivity.
                    R.id.search -> {
                        val fragment = SearchFragment.newInstance(null, null)
                        if (activity is MainTabActivity) {
                            searchOpened = true
                            val mainTab: MainTabActivity =
                                activity as MainTabActivity
                            mainTab.pushFragment(fragment)
                        } else {
                            startActivity(
                                DetailActivity.createIntent(
                                    toolbar.context,
                                    fragment,
                                )
                            )
                        }
                    }
                }




                // Every menu click is reported as handled, including ids not matched above.
                true
            }
        }

        if (toolbar != null) {
            // Title is the upper-cased category name, or the search hint when there is no
            // category; the toolbar itself is hidden right after.
            toolbar.setTitle(productCategory?.name?.uppercase(Locale.ROOT) ?: getString(R.string.search_hint))
            toolbar.visibility = View.GONE
        }
        val collapseToolbar: CollapsingToolbarLayout? = v.findViewById(R.id.collapse_toolbar)
        if (collapseToolbar != null) {
            // The collapsing layout shows the upper-cased category name; with no category the
            // title is null.
            collapseToolbar.setTitle(productCategory?.getName()?.uppercase(Locale.ROOT))
        }

        // Starts loading only after every field above is set up.
        loadInitialProducts()
        return v
    }


    /**
     * Top banner callback used for the first page. A reply hands its body, possibly null, to
     * productsAdapter; a failure only clears the field.
     */
    private var topBanner: retrofit2.Callback<List<FendeniaT2SBannersResponse.T2SBannerContainer.T2SBanner>?> =
        object :
            retrofit2.Callback<List<FendeniaT2SBannersResponse.T2SBannerContainer.T2SBanner>?> {
            override fun onFailure(
                call: retrofit2.Call<List<FendeniaT2SBannersResponse.T2SBannerContainer.T2SBanner>?>,
                e: Throwable,
            ) {
                topBanners = null
            }

            override fun onResponse(
                call: retrofit2.Call<List<FendeniaT2SBannersResponse.T2SBannerContainer.T2SBanner>?>,
                response: retrofit2.Response<List<FendeniaT2SBannersResponse.T2SBannerContainer.T2SBanner>?>,
            ) {
                topBanners = response.body()
                productsAdapter.setBanners(topBanners)
            }

        }


    /**
     * Resizes the bottom banner's ImageView to the image's aspect ratio at full screen width, with
     * bottom padding added.
     */
    internal class BannerImageListener(
        private val fragment: ProductsFragment, private val view: ImageView,
    ) : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean,
        ): Boolean {
            // Returning false lets Glide go on with its normal failure handling for the target.
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean,
        ): Boolean {
            if (resource != null) {
                val width = AppUtils.getScreenWidth(fragment.context)
                // Keeps the image's aspect ratio at full screen width. Example: a 1080 px screen
                // and a 600×300 image give 540 px; integer division drops any fraction.
                val height = width * resource.intrinsicHeight / resource.intrinsicWidth
                // One padding_double is added to the height and then filled by the matching bottom
                // padding, leaving the image area at the computed height.
                view.layoutParams.height =
                    height + fragment.resources.getDimensionPixelSize(R.dimen.padding_double)
                view.setPadding(
                    0, 0, 0,
                    fragment.resources
                        .getDimensionPixelSize(R.dimen.padding_double)
                )
            }
            // Returning false lets Glide still place the drawable into the target.
            return false
        }
    }


    /**
     * Releases the product presenter along with the view; onCreateView creates a new one.
     */
    override fun onDestroyView() {
        presenterShopping.destroy()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Installs an empty Marker as the app's configHelper on every resume.
        FendeniaApp.getAppFromContext(context)?.let {
            it.configHelper = object :
                Marker {
            }
        }
        // After a login, replays the pending select through the adapter's listener, which now
        // takes the add-to-cart path, then clears it and reloads the cart.
        if (FendeniaApp.controllerFor(context)?.getCustomer() != null) {
            pendingProduct?.let {
                productsAdapter.getProductListener()?.onProductSelect(it)
                pendingProduct = null
            }
            mProductService.loadCart()
        }
    }

    /**
     * Opens the tapped child category through ShoppingFragment2, passing this screen's root
     * category code and the tapped image for the transition.
     */
    override fun onItemClick(
        view: View, category: ProductCategory,
        imageView: ImageView, isTransition: Boolean,
    ) {
        ShoppingFragment2.openCategory(
            activity, category,
            rootCategoryCode, imageView, isTransition, true
        )
    }
    /**
     * Same title rule as the toolbar: upper-cased category name, else the search hint.
     */
    override fun getScreenTitle(): String {
        return productCategory?.getName()?.uppercase(Locale.ROOT) ?: getString(R.string.search_hint)
    }

    /**
     * Product whose add is deferred until login; set in the select listener and consumed in
     * onResume.
     */
    private var pendingProduct: Product? = null

    /**
     * Handles the result of addToCartForced. A failure shows the exception message, or the
     * max-items text when there is none. A non-success response is wrapped in HttpException and
     * goes down the same failure path.
     */
    internal class AddToCartCallback(val fragment: ProductsFragment, val context: Context) :
        retrofit2.Callback<okhttp3.ResponseBody> {
        override fun onFailure(call: retrofit2.Call<okhttp3.ResponseBody>, e: Throwable) {
            if (e.message.isNullOrEmpty()) {
                DialogUtils.showThemedDialog(
                    context,
                    fragment.getString(R.string.app_name),
                    fragment.getString(R.string.max_items_reached),
                    R.style.AlertDialogStyle
                )
            } else {
                DialogUtils.showThemedDialog(
                    context,
                    fragment.getString(R.string.app_name),
                    e.message!!,
                    R.style.AlertDialogStyle
                )
            }
        }

        override fun onResponse(
            call: retrofit2.Call<okhttp3.ResponseBody>,
            response: retrofit2.Response<okhttp3.ResponseBody>,
        ) {
            if (!response.isSuccessful) {
                onFailure(call, retrofit2.HttpException(response))
                return
            }
            fragment.progressBar?.visibility = View.GONE
            // Confirms the add on the activity's content view, so it shows whatever the hosting
            // layout.
            Snackbar.make(
                fragment.requireActivity().findViewById(android.R.id.content),
                R.string.items_added_to_cart, Snackbar.LENGTH_SHORT
            ).show()
            // The cart reload runs 200 ms later on the main thread, updating badge and quantities
            // through onCartLoaded.
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    fragment.mProductService.loadCart()
                }, 200
            )
        }

    }

    /**
     * Positive dy (scrolling down) shrinks the FAB and hides the toolbar title; zero or negative
     * extends the FAB and shows the title.
     */
    private fun updateFabVisibility(dy: Int) {
        if (dy > 0) {
            view?.findViewById<ExtendedFloatingActionButton>(R.id.fab)?.shrink()
        } else {
            view?.findViewById<ExtendedFloatingActionButton>(R.id.fab)?.extend()
        }
        view?.findViewById<TextView>(R.id.toolbar_title)?.visibility =
            if (dy > 0) View.GONE else View.VISIBLE
    }


    companion object {
        /**
         * Stores only non-null values in the arguments; isList becomes detailMode. A null
         * filterQuery leaves the filter unset.
         */
        @JvmStatic
        fun newInstance(
            category: ProductCategory?, rootCategoryCode: String?,
            filterQuery: String?, isList: Boolean,
        ): ProductsFragment {
            val fragment = ProductsFragment()
            // A newly constructed fragment has no arguments, so this creates the Bundle.
            var args = fragment.arguments
            if (args == null) {
                args = Bundle()
            }
            if (category != null) {
                args.putSerializable("ARG_PRODUCT_CATEGORY", category)
            }
            if (rootCategoryCode != null) {
                args.putString("ARG_ROOT_CATEGORY_CODE", rootCategoryCode)
            }
            if (filterQuery != null) {
                args.putString("ARG_FILTER_QUERY", filterQuery)
            }
            args.putBoolean("ARG_PRODUCTS_DETAIL", isList)
            fragment.arguments = args
            return fragment
        }

        fun createFromCategory(
            category: ProductCategory?, filterQuery: String?,
            isList: Boolean,
        ): ProductsFragment {
            // Same as newInstance with no root category code, so onCreateView derives it from the
            // category.
            return newInstance(category, null, filterQuery, isList)
        }

        /**
         * Query screens always start in detail mode with no category, so loadInitialProducts goes
         * straight to loadProducts(0), which runs a search.
         */
        fun createForQuery(query: String?): ProductsFragment {
            val fragment = ProductsFragment()
            val args = Bundle()
            args.putString("ARG_QUERY", query)
            args.putBoolean("ARG_PRODUCTS_DETAIL", true)
            fragment.arguments = args
            return fragment
        }
    }
}
