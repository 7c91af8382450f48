/*
 * Shows one makeup look: a header with the category title, an optional preview image, and the
 * look's products in grouped sections, with a cart button per product and one that adds them all.
 * onCreate reads the category from the arguments and the store groups from the app. onViewCreated
 * builds the adapter, fetches products by the looks' product ids and fills the sections when the
 * fetch returns. When no customer is signed in, a tap on either cart action is remembered in
 * pendingProduct or pendingAddToCart and a login dialog is shown; onResume replays that action
 * once a customer exists. The products property controls whether the add-all button is visible.
 */
package app.navigation.menu

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendenia.marionnaudfrance.R.id as ViewIds
import app.privotor.catalog.PrivotorCategory
import app.privotor.catalog.PrivotorCategoryGroup
import app.presenter.CartPresenter
import app.ui.adapter.SelverelProductsAdapter
import app.util.ScreenName
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.application.FendeniaApp
import com.fendenia.marionnaudfrance.ui.activity.SelverelActivity
import com.gartetra.consumeraswatson.model.Product
import com.gartetra.makeup.ui.adapter2.UiExtensionsKt.getStringResource
import java.util.Locale

class LookDetailFragment : BasketFragment() {

    var category: PrivotorCategory? = null
    var categoryGroups: List<PrivotorCategoryGroup>? = null
    lateinit var productsAdapter: SelverelProductsAdapter
    lateinit var productService: CartPresenter
    /**
     * Product whose cart tap came while signed out; onResume replays it and clears it once a
     * customer is present.
     */
    var pendingProduct: Product? = null
    /**
     * Set when add-all was tapped while signed out; onResume clears it and clicks the add-all
     * button again.
     */
    var pendingAddToCart = false

    override fun getMenuResId() = R.menu.menu_basket

    override fun isBasketVisible(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read from the Bundle that newInstance writes under the same key.
        category = arguments?.getSerializable("arg_category") as PrivotorCategory
        categoryGroups = FendeniaApp.getInstance().stores
        productService = CartPresenter(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_selverel_look_detail, container, false)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.basket -> {
                SelverelActivity.openCart(requireContext())
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // The replay runs only when a customer exists, so if the login dialog is closed without
        // signing in, the pending action is kept for a later resume.
        if (FendeniaApp.controllerFor(requireContext())?.getCustomer() != null) {
            pendingProduct?.let {
                // Goes through the same listener as a tap, so the signed-in branch shows progress,
                // adds the item and shows the snackbar.
                productsAdapter.addToCartListener?.invoke(it)
                pendingProduct = null
            }
            if (pendingAddToCart) {
                // Cleared before the click; with a customer present, the click takes the signed-in
                // branch and does not set the flag again.
                pendingAddToCart = false
                (view?.findViewById<View>(ViewIds.addAllToCartButton) as AppCompatButton).performClick()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        productsAdapter = SelverelProductsAdapter().apply {
            setOnProductClick { product -> SelverelActivity.openProductDetail(this@LookDetailFragment.requireActivity(), product) }
            // Signed-out taps store the product and open the login dialog. Signed-in taps show the
            // progress bar until the addToCart callback runs, refresh the cart only on success,
            // and show a success or error snackbar in both cases.
            addToCartListener = { product ->
                if (FendeniaApp.controllerFor(this@LookDetailFragment.requireContext())?.getCustomer() == null) {
                    pendingProduct = product
                    SelverelActivity.showLoginDialog(requireActivity())
                } else {
                    view.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
                    SelverelActivity.addToCart(requireActivity(), productService, product) { success ->
                        view.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                        if (success) {
                            refreshCart()
                        }
                        Snackbar.make(
                            view.findViewById<NestedScrollView>(ViewIds.scrollView),
                            if (success) R.string.items_added_to_cart else R.string.error_title,
                            Snackbar.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }
        // Signed out, the tap is remembered and the login dialog opens. Signed in, every fetched
        // product is sent through addProductsFrom; after the last one, the completion shows the
        // added-to-cart snackbar, refreshes the cart and hides the progress bar.
        view.findViewById<AppCompatButton>(ViewIds.addAllToCartButton).setOnClickListener { addToBasketButton ->
            if (FendeniaApp.controllerFor(this@LookDetailFragment.requireContext())?.getCustomer() == null) {
                pendingAddToCart = true
                SelverelActivity.showLoginDialog(requireActivity())
            } else {
                this@LookDetailFragment.view?.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.VISIBLE
                addProductsFrom(products, 0) {
                    Snackbar.make(
                        view.findViewById<NestedScrollView>(ViewIds.scrollView),
                        R.string.items_added_to_cart,
                        Snackbar.LENGTH_SHORT
                    ).show()
                    refreshCart()
                    this@LookDetailFragment.view?.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
                }
            }
        }

        context?.let { context ->
            view.findViewById<TextView>(ViewIds.headerText).text = Html.fromHtml(getString(R.string.makeup_lookproducts_header_message_label, category?.title))
            view.findViewById<ImageView>(ViewIds.lookImage).visibility = if (category?.previewImage != null) View.VISIBLE else View.GONE
            Glide.with(context).load(category?.previewImage).into(view.findViewById<ImageView>(ViewIds.lookImage))

            // The product ids come from each look in order. If the category or its looks is null,
            // no fetch is made and the progress bar is never shown.
            category?.looks?.map { it.product.id }?.let { productsCodes ->

                view.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
                productService.fetchProductsByCodes(productsCodes) { success, result ->
                    view.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                    // Assigning through the setter shows the add-all button only for a non-empty
                    // list.
                    products = result?.products

                    // initialize the adapter with products in categories
                    productsAdapter.setProductSections(mutableMapOf<String, List<Product>>().apply {
                        categoryGroups?.let {
                            for (categoryGroup in it) {
                                val products = mutableListOf<Product>().apply {
                                    categoryGroup.categories?.let {
                                        for (category in it) {
                                            // If the fragment's category or its looks is null, the
                                            // current category is skipped.
                                            for (look in this@LookDetailFragment.category?.looks ?: continue) {
                                                if (look.title == category.id) {
                                                    look.product?.let { lookProduct ->
                                                        result?.products?.find { it.code == lookProduct.id }?.let { product ->
                                                            add(product)
                                                        }
                                                    }
                                                    // Stops at the first look whose title matches; later
                                                    // looks with the same title are ignored for this
                                                    // category.
                                                    break
                                                }
                                            }
                                        }
                                    }
                                }
                                // The key is the localized group title, so a group with no matches
                                // still gets an empty list, and groups whose titles resolve to the
                                // same text replace earlier entries.
                                put(getStringResource(context, categoryGroup.localizationKey, categoryGroup.title), products)
                            }
                        }
                    })
                }
            }

            (this.view?.findViewById<View>(ViewIds.productsList) as RecyclerView).layoutManager = LinearLayoutManager(context)
            (this.view?.findViewById<View>(ViewIds.productsList) as RecyclerView).adapter = productsAdapter
        }
    }

    override fun getAnalyticsScreen(): ScreenName {
        return ScreenName.Makeup
    }

    override fun getScreenTitle(): String {
        // Falls back to the upper-cased generic makeup title when no category is set.
        return category?.title ?: getString(R.string.makeup_title).uppercase(Locale.ROOT)
    }

    /**
     * The setter also sets the add-all button's visibility; before the view exists, the null view
     * makes this do nothing.
     */
    var products: List<Product>? = null
        set(value) {
            field = value
            (view?.findViewById<View>(ViewIds.addAllToCartButton) as? AppCompatButton)?.visibility =
                if (value != null && value.isNotEmpty()) View.VISIBLE else View.GONE
        }

    /**
     * Each addToCart callback starts the next index, so products are added one at a time in list
     * order. The per-item outcome is ignored, and result(true) fires once index reaches the size.
     * Example: 3 products means calls for indexes 0, 1 and 2, then result at index 3. A null or
     * empty list calls result at once.
     */
    private fun addProductsFrom(products: List<Product>?, index: Int, result: (Boolean) -> Unit) {
        if ((products?.size ?: 0) > index) {
            val product = products?.get(index)
            SelverelActivity.addToCart(requireActivity(), productService, product!!) { _ ->
                addProductsFrom(products, index + 1, result)
            }
        } else {
            result.invoke(true)
        }
    }

    companion object {

        /**
         * Stores the category under the key that onCreate reads.
         */
        fun newInstance(category: PrivotorCategory): LookDetailFragment = LookDetailFragment().apply {
            arguments = Bundle().apply {
                putSerializable("arg_category", category)
            }
        }
    }
}
