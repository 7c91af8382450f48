/*
 * Connects the make-up try-on to the shop. On creation it loads the try-on catalog off the main
 * thread and picks the look the launching screen asked for. It shows that look's product and its
 * related products, then starts the camera try-on with the same extras. While the activity lives,
 * a listener registered on the shared try-on settings manager answers the try-on's questions about
 * price, purchase, product page, favourites and a look's products; onDestroy removes it again.
 * Product fetches build the label, enable the basket button and store the shop product in
 * cartProduct, which the add-to-basket path reads. Every cart load refreshes the count for the
 * shown product.
 */
package com.fendenia.marionnaudfrance.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.utils.AnalyticsEvent
import com.gartetra.consumeraswatson.model.Cart
import com.gartetra.consumeraswatson.model.Product
import com.gartetra.consumeraswatson.model.ProductsSearchResult
import com.fendenia.marionnaudfrance.R.id as ViewIds
import app.assets.CategoryRepository
import app.assets.MakeUpSettingsManager
import app.model.FeatureType
import app.privotor.catalog.PrivotorCategory
import app.privotor.catalog.PrivotorProduct
import app.privotor.catalog.PrivotorResponse
import app.privotor.catalog.PrivotorCategoryType
import app.presenter.CartPresenter
import com.gartetra.makeup.ui.MainMakeUpActivity
import com.gartetra.makeup.ui.adapter.ColorAdapter
import app.navigation.menu.LookDetailFragment
import app.navigation.menu.WebViewFragment
import com.fendenia.marionnaudfrance.application.FendeniaApp
import com.fendenia.marionnaudfrance.application.config.ConfigKey
import com.fendenia.marionnaudfrance.newlogin.LoginActivity
import com.fendenia.marionnaudfrance.service.FavouritesManager
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import app.util.AnalyticsTracker
import app.common.ui.util.CustomTypefaceSpan
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * shownProduct is set only by showProduct, which runs for the look chosen at start and for a pick
 * in the related list. Cart loads, label clicks and onResume read it.
 */
class SelverelActivity : AppCompatActivity() {

  /** The try-on catalog, once loaded. */
  var lookCatalog: PrivotorResponse? = null

  /** What the last product fetch returned for the shown try-on product; adding to the basket uses it. */
  var cartProduct: Any? = null

  /** Supplies the catalog JSON to [CategoryRepository]. */
  val privotorConfigProvider: () -> Deferred<String> = { createPendingSource(this) }

  /** The related products of the shown try-on product. */
  val productAdapter = ColorAdapter()

  /** Loads the basket for the count and adds to it. */
  private val cartPresenter by lazy { CartPresenter(this) }

  /** The try-on product whose label, related products and basket count are shown. */
  private var shownProduct: PrivotorProduct? = null

  /** A related product picked in the list becomes the shown one. */
  val productCallback: (Int, PrivotorProduct?) -> Unit = { position, product ->
    if (product != null && position != productAdapter.selectedPosition) {
      // Storing the position first means that a second tap on the same item fails the check above
      // and does nothing.
      productAdapter.selectedPosition = position
      showProduct(product)
    }
  }

  /** Answers the try-on screen's questions about a shade: its shop product and price, buying it, its page, favourites; a look's products. */
  private val tryOnListener = object : MakeUpSettingsManager.SettingsListener() {
    // The callback gets the shop product's code, the product and its formatted price. When the
    // fetch fails or returns no body, it gets this product's id and two nulls instead. The try-on
    // later passes that product back to purchase.
    override fun queryPrice(product: PrivotorProduct, callback: (String?, Any?, String?) -> Unit) {
      FendeniaApp.controllerFor(this@SelverelActivity)?.getProduct2(product.id, false, ProductFetchCallback(callback, product))
    }

    /** The try-on hands on, as [activity], the shop product its price query returned. */
    override fun purchase(product: PrivotorProduct, activity: Any?, callback: ((Boolean) -> Unit)?) {
      (activity as? Product)?.let { addToCart(this@SelverelActivity, cartPresenter, it, BooleanResultCallback(callback)) }
    }

    // Opens the shop page of the shade. The first result of a search by code goes to the product
    // detail screen, and an empty or failed search opens nothing.
    override fun selectProduct(product: PrivotorProduct) {
      cartPresenter.fetchProductsByCodes(listOf(product.id), SearchResultHandler(this@SelverelActivity))
    }

    // The try-on's purchased state is answered from the favourites list, keyed by the try-on
    // product id.
    override fun checkPurchased(product: PrivotorProduct, callback: (Boolean) -> Unit) {
      callback(FavouritesManager.isFavourite(this@SelverelActivity, product.id))
    }

    /** [apply] is whether the shade is a favourite now: the tap takes it off or puts it on the list. */
    override fun applyProduct(product: PrivotorProduct, apply: Boolean, callback: (Boolean, Boolean) -> Unit) {
      // Example: for a favourite shade, apply is true, so the shade is removed and the callback
      // gets (true, false). The first value is always true because the favourites call's outcome
      // is never checked.
      if (apply) FavouritesManager.removeFavourite(this@SelverelActivity, product.id)
      else FavouritesManager.addFavourite(this@SelverelActivity, product.id)
      callback(true, !apply)
    }

    /** A look's products, from the try-on's product bar or its selfie, open on the look's screen; "your selection" passes no id. */
    override fun applyProducts(category: String?, products: List<PrivotorProduct>) {
      // The search goes one level deep, into each top category's subcategories, for one whose id
      // equals category and that has looks. With no catalog yet or no match, nothing opens. A null
      // category only matches a subcategory whose id is also null.
      val look = lookCatalog?.categories?.flatMap { it.categories.orEmpty() }?.firstOrNull { it.id == category && it.looks != null } ?: return
      startActivity(DetailActivity.createIntent(this@SelverelActivity, LookDetailFragment.newInstance(look)))
    }
  }

  /**
   * initActivity runs before the catalog load so that the spinner, the list and the cart listener
   * already exist when the catalog arrives.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_selverel)
    // The listener is added before anything loads so that the try-on screen started below can
    // reach this activity from its first call.
    MakeUpSettingsManager.getInstance().listeners.add(tryOnListener)
    lifecycleScope.launch {
      initActivityCoroutine(this@SelverelActivity)
      // Only the load runs on the IO dispatcher. The rest of the block continues on the main
      // thread, where lifecycleScope launches.
      lookCatalog = withContext(Dispatchers.IO) {
        CategoryRepository.load(
          this@SelverelActivity,
          intent.getStringExtra("ARG_APP_VERSION") ?: "1.0",
          privotorConfigProvider
        )
      }
      if (lookCatalog != null) {
        // This starts the look's product lookup on IO without waiting for it, so the try-on screen
        // below starts while that lookup may still be running.
        hideProgressCoroutine(this@SelverelActivity)
        // The camera try-on follows, with the look this screen was opened with.
        startActivity(Intent(this@SelverelActivity, MainMakeUpActivity::class.java).putExtras(intent))
      } else {
        // Without a catalog there is nothing to show: the spinner stops and an error is shown.
        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
        Snackbar.make(findViewById(android.R.id.content), R.string.error_message, Snackbar.LENGTH_LONG).show()
      }
    }
  }

  override fun onDestroy() {
    // The listener is removed before super so that the shared manager no longer holds this
    // activity or calls into it after destruction.
    MakeUpSettingsManager.getInstance().listeners.remove(tryOnListener)
    super.onDestroy()
  }

  /** A sign-in started from this screen returns here, so the basket count is read again. */
  override fun onResume() {
    super.onResume()
    // Until a product is shown there is no count to update, so the basket is not loaded.
    if (shownProduct != null) {
      cartPresenter.loadCart()
    }
  }

  /**
   * Called once from onCreate's coroutine. The spinner shown here is hidden by
   * hideProgressCoroutine, or by onCreate when the catalog fails to load.
   */
  fun initActivity() {
    findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
    findViewById<RecyclerView>(ViewIds.relatedList).apply {
      layoutManager = LinearLayoutManager(this@SelverelActivity, LinearLayoutManager.HORIZONTAL, false)
      adapter = productAdapter
    }
    cartPresenter.setCartListener(object : CartPresenter.CartListener {
      // Each cart load from showProduct, onResume or a successful add ends here. The count is
      // refreshed for whichever product is shown when the reply arrives.
      override fun onCartLoaded(response: Response<*>?, data: Cart?) {
        shownProduct?.let { CartCountUpdater(it, this@SelverelActivity).invoke(data) }
      }

      // Nothing happens here; the add path reloads the basket from its own callback.
      override fun onCartUpdated(result: Boolean, response: Response<*>?) {
      }
    })
    findViewById<ImageButton>(ViewIds.addToCartButton).setOnClickListener { onAddToCartClick() }
    // The label opens the shop's page of the shown product.
    findViewById<TextView>(ViewIds.productLabel).setOnClickListener {
      // Inside these lambdas, this is the activity, which SearchResultHandler needs to open the
      // detail screen.
      shownProduct?.let { cartPresenter.fetchProductsByCodes(listOf(it.id), SearchResultHandler(this)) }
    }
  }

  /**
   * Shows the look chosen by the launching screen (the "key_selected_promo" category, else the
   * look with the ARG_SELECTED_LOOK id), or the first look of the catalog when none was chosen.
   */
  fun setCatalogAndPopulate(catalog: PrivotorResponse) {
    lookCatalog = catalog
    // The catalog's top categories are also stored on the application instance.
    FendeniaApp.getInstance().stores = catalog.categories
    // Looks are the subcategories of the first category typed LOOKS. If there is no such category,
    // the list is empty.
    val looks = catalog.categories.firstOrNull { it.type == PrivotorCategoryType.LOOKS }?.categories.orEmpty()
    val selectedId = intent.getStringExtra("ARG_SELECTED_LOOK")
    // Example: with no promo extra and an ARG_SELECTED_LOOK id that is not in the list, the first
    // look is used. With no looks at all the method returns and nothing is shown, although the
    // spinner is already hidden.
    val category = intent.getSerializableExtra("key_selected_promo") as? PrivotorCategory
      ?: looks.firstOrNull { it.id == selectedId }
      ?: looks.firstOrNull()
      ?: return
    // The feature comes from the first render asset of the category's first look. If it cannot be
    // resolved, nothing is shown.
    val feature = FeatureType.LOOKUP.resolve(category.looks?.firstOrNull()?.renderAssets?.firstOrNull()) ?: return
    // The lookup runs on IO. lookProductCoroutine switches to Main before it touches any views.
    lifecycleScope.launch(Dispatchers.IO) {
      lookProductCoroutine(this@SelverelActivity, feature, category)
    }
  }

  /** Shows the product the look [category] uses for [feature], with its related products from [catalog]. */
  fun showLookProduct(catalog: PrivotorResponse?, feature: FeatureType, category: PrivotorCategory) {
    // The product comes from the first of the category's looks whose first render asset resolves
    // to the same feature. A look without a product stops here.
    val product = category.looks
      ?.firstOrNull { FeatureType.LOOKUP.resolve(it.renderAssets.firstOrNull()) == feature }
      ?.product
      ?: return
    showProduct(product)
    if (catalog != null) {
      // The old related items are cleared before RelatedItemsLoader starts with the catalog's
      // related entries for this product and feature.
      productAdapter.items.clear()
      RelatedItemsLoader(catalog.getProductWithRelated(product, feature), this, product).load()
    }
  }

  /** Shows [product]'s name at once; the shop product, its price and the basket count follow. */
  private fun showProduct(product: PrivotorProduct) {
    // The basket button stays disabled until ProductLabelUpdater enables it. This keeps a click
    // from adding the previous product, which cartProduct still holds.
    shownProduct = product
    findViewById<ImageButton>(ViewIds.addToCartButton).isEnabled = false
    findViewById<TextView>(ViewIds.productLabel).text = product.description
    // If no controller is returned, the label stays as the bare description and the button stays
    // disabled.
    FendeniaApp.controllerFor(this)
      ?.getProduct2(product.id, false, ProductFetchCallback(ProductLabelUpdater(product, this), product))
    // The basket is loaded too, so that the count shows this product's quantity.
    cartPresenter.loadCart()
  }

  /** Adds the fetched shop product to the basket; without a signed-in customer, asks to sign in. */
  private fun onAddToCartClick() {
    // Nothing happens until a fetch has stored a shop product. A failed fetch stores null, so the
    // enabled button then does nothing.
    val product = cartProduct as? Product ?: return
    // Sign-in is checked before the spinner appears, so cancelling the dialog leaves the screen
    // unchanged.
    if (FendeniaApp.controllerFor(this)?.getCustomer() == null) {
      showLoginDialog(this)
      return
    }
    findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
    // The callback hides the spinner on both outcomes. Only a success reloads the basket, which
    // updates the count through the cart listener.
    addToCart(this, cartPresenter, product) { success ->
      findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
      if (success) {
        cartPresenter.loadCart()
      }
      Snackbar.make(
        findViewById(android.R.id.content),
        if (success) R.string.items_added_to_cart else R.string.error_title,
        Snackbar.LENGTH_SHORT
      ).show()
    }
  }

  /**
   * These static helpers, exposed through JvmStatic, handle sign-in, the basket, navigation and
   * the catalog download. The private suspend functions run the steps of onCreate's catalog flow.
   */
  companion object LoginActivityCompanion {
    /** Asks the user to sign in; "OK" opens the login screen. */
    @JvmStatic
    fun showLoginDialog(activity: Activity) {
      AlertDialog.Builder(activity)
        .setTitle(R.string.login_title)
        .setMessage(R.string.login_alert_message)
        .setPositiveButton(android.R.string.ok) { _, _ -> startLogin(activity) }
        .setNegativeButton(android.R.string.cancel, null)
        .show()
    }

    @JvmStatic
    fun startLogin(activity: Activity) {
      LoginActivity.start(activity, true)
    }

    /** Adds one unit of [product] to the basket; [callback] gets whether it was added. */
    @JvmStatic
    fun addToCart(activity: Activity, cartPresenter: CartPresenter, product: Product, callback: ((Boolean) -> Unit)?) {
      // The quantity of one matches the quantity that AddToBasketCallback reports to analytics.
      cartPresenter.addToCart(product.code, 1, AddToBasketCallback(activity, product, callback), false)
    }

    @JvmStatic
    fun openCart(context: Context) {
      // The basket is a web page. Its title is the basket title in upper case, with Locale.ROOT so
      // the casing does not depend on the device language. Its URL comes from app config, and
      // DetailActivity hosts the fragment.
      val fragment = WebViewFragment.newInstance(
        context.getString(R.string.basket_title).uppercase(Locale.ROOT),
        FendeniaApp.getAppConfig<String>(context, ConfigKey.CartUrl)
      )
      context.startActivity(DetailActivity.createIntent(context, fragment))
    }

    @JvmStatic
    fun openProduct(activity: Activity, product: Product) {
      activity.startActivity(ProductDetailActivityNew.createIntent(activity, product))
    }

    @JvmStatic
    fun openProductDetail(activity: Activity, product: Product) {
      openProduct(activity, product)
    }

    /** Fetches the try-on catalog JSON from the configured URL; fails when it cannot be read. */
    @JvmStatic
    fun createPendingSource(context: Context): Deferred<String> = GlobalScope.async {
      // Under GlobalScope the download is not tied to any activity's lifecycle. A null result,
      // from a missing URL, no body or a failed call, becomes an IOException that is thrown when
      // the Deferred is awaited.
      getPrivotorRequest(FendeniaApp.getAppConfig<String>(context, ConfigKey.MakeupPrivotorConfigURL))
        ?: throw IOException("Makeup catalog not available")
    }

    private suspend fun urlCheckCoroutine(url: String): Unit? {
      return withContext(Dispatchers.IO) {
        val request = okhttp3.Request.Builder().url(url).build()
        try {
          val response = okhttp3.OkHttpClient().newCall(request).execute()
          response.body?.string()?.let { Unit }
        } catch (e: Exception) {
          e.printStackTrace()
          null
        }
      }
    }

    private suspend fun initActivityCoroutine(activity: SelverelActivity) {
      activity.initActivity()
    }

    /**
     * Only called after onCreate has found the catalog non-null, which the non-null assertion
     * relies on.
     */
    private suspend fun hideProgressCoroutine(activity: SelverelActivity) {
      activity.findViewById<android.widget.ProgressBar>(ViewIds.progressBar)?.visibility = android.view.View.GONE
      val catalog = activity.lookCatalog!!
      activity.setCatalogAndPopulate(catalog)
    }

    /**
     * Runs on IO from setCatalogAndPopulate. It loads the catalog again through
     * CategoryRepository, replaces lookCatalog with the result, which may be null, and then shows
     * the look's product on Main. With a null catalog the product is still shown, but the related
     * list is left as it is.
     */
    private suspend fun lookProductCoroutine(
      activity: SelverelActivity,
      feature: FeatureType,
      category: PrivotorCategory
    ) {
      val appVersion = activity.intent.getStringExtra("ARG_APP_VERSION") ?: "1.0"
      val catalog = CategoryRepository.load(
        activity,
        appVersion,
        activity.privotorConfigProvider
      )
      activity.lookCatalog = catalog
      withContext(Dispatchers.Main) {
        activity.showLookProduct(
          activity.lookCatalog,
          feature,
          category
        )
      }
    }

    /**
     * The blocking OkHttp call runs on the IO dispatcher. A null URL gives null, and any exception
     * is printed and gives null. A reply with an error status still returns its body text.
     */
    suspend fun getPrivotorRequest(url: String?): String? {
      return withContext(Dispatchers.IO) {
        if (url == null) null
        else {
          val request = okhttp3.Request.Builder().url(url).build()
          try {
            val response = okhttp3.OkHttpClient().newCall(request).execute()
            response.body?.string()
          } catch (e: Exception) {
            e.printStackTrace()
            null
          }
        }
      }
    }

  }

  object ScopeProvider : Function0<Deferred<String>> {
      override fun invoke(): Deferred<String> {
          return MakeUpSettingsManager.getToken()!!
      }
    }

    /**
     * Wraps an optional callback so that it can be passed where a non-null function is needed.
     * When there is no callback, the result is dropped.
     */
    class BooleanResultCallback(
      private val callback: ((Boolean) -> Unit)?
    ) : (Boolean) -> Unit {
      override fun invoke(result: Boolean) {
        notifySuccess(result)
      }

      private fun notifySuccess(result: Boolean) {
        callback?.invoke(result)
      }
    }

    /**
     * Fills the product label from a fetch reply and enables the basket button. The text joins the
     * brand, the try-on description, the current price and any regular price before markdown, each
     * set in its own typeface.
     */
    class ProductLabelUpdater(
      private val privotorProduct: PrivotorProduct,
      private val activity: SelverelActivity
    ) : (String, Any?, String?) -> Unit {
      override fun invoke(productId: String, product: Any?, formattedPrice: String?) {
        updateLabel(productId, product, formattedPrice)
      }

      private fun updateLabel(productId: String, product: Any?, formattedPrice: String?) {
        // Replies for any other id are ignored. ProductFetchCallback reports the shop product's
        // code, so a shop code that differs from the try-on id leaves the button disabled.
        if (productId == privotorProduct.id) {
          activity.findViewById<ImageButton>(ViewIds.addToCartButton).apply {
            visibility = View.VISIBLE
            isEnabled = true
          }
          // This is also set on a failed fetch, where it becomes null.
          activity.cartProduct = product
          val mdfProduct = product as? Product
          val finalPlainText = mutableListOf<String>()
          mdfProduct?.brand?.let { finalPlainText.add(it) }
          finalPlainText.add(privotorProduct.description)
          var formattedPriceNow = mdfProduct?.price?.formattedValue
          var formattedPriceBeforeMarkdown: String? = null
          // With a markdown price, it becomes the current price and the regular price is shown struck through
          val markdownPrice = mdfProduct?.markdownPrice
          if (markdownPrice != null) {
            formattedPriceBeforeMarkdown = formattedPriceNow
            formattedPriceNow = markdownPrice.formattedValue
          }
          formattedPriceNow?.let { finalPlainText.add(it) }
          formattedPriceBeforeMarkdown?.let { finalPlainText.add(it) }
          // Example: brand "Ab", description "Rouge" and price "10 €" with no markdown join to "Ab
          // • Rouge • 10 €".
          val finalPlainTextString = finalPlainText.joinToString(" \u2022 ")
          val futuraMedium = ResourcesCompat.getFont(activity, R.font.futura_medium)
          val futuraLight = ResourcesCompat.getFont(activity, R.font.futura_lig)
          val spannableString = SpannableString(finalPlainTextString)
          // The whole text is set light first; the spans below override the brand and the prices
          // with medium.
          spannableString.setSpan(CustomTypefaceSpan(futuraLight), 0, finalPlainTextString.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

          // Example: in "Ab • Rouge • 10 €" the brand span covers 0 to 2 and the price span 13 to
          // 17. Each start is the first occurrence that indexOf finds.
          mdfProduct?.brand?.let { brand ->
            val indexBrand = finalPlainTextString.indexOf(brand)
            spannableString.setSpan(
              CustomTypefaceSpan(futuraMedium),
              indexBrand,
              indexBrand + brand.length,
              Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
          }

          formattedPriceNow?.let { price ->
            val indexBrand = finalPlainTextString.indexOf(price)
            spannableString.setSpan(
              CustomTypefaceSpan(futuraMedium),
              indexBrand,
              indexBrand + price.length,
              Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
          }
          // The regular price before markdown is set in medium, struck through and drawn in the
          // markdown colour.
          formattedPriceBeforeMarkdown?.let { price ->
            val indexBrand = finalPlainTextString.indexOf(price)
            spannableString.setSpan(
              CustomTypefaceSpan(futuraMedium),
              indexBrand,
              indexBrand + price.length,
              Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            spannableString.setSpan(
              StrikethroughSpan(),
              indexBrand,
              indexBrand + price.length,
              Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            spannableString.setSpan(
              ForegroundColorSpan(
                ContextCompat.getColor(
                  activity,
                  R.color.textColorMarkdown
                )
              ),
              indexBrand,
              indexBrand + price.length,
              Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
          }
          activity.findViewById<TextView>(ViewIds.productLabel).text = spannableString
        }
      }
    }

    /**
     * Adapts a Retrofit product fetch to the (id, product, price) callback. A failure or an empty
     * body reports the try-on product's own id with nulls. A success reports the shop product's
     * code, the product and its formatted price, which is null when the product has no price.
     */
    class ProductFetchCallback(
      private val callback: (String, Any?, String?) -> Unit,
      private val privotorProduct: PrivotorProduct
    ) : Callback<Product> {
      override fun onFailure(call: Call<Product>, t: Throwable) {
        callback(privotorProduct.id, null, null)
      }

      override fun onResponse(call: Call<Product>, response: Response<Product>) {
        val product = response.body()
        if (product == null) {
          callback(privotorProduct.id, null, null)
          return
        }
        val key = product.code
        val formattedPrice = product.price?.formattedValue
        callback(key, product, formattedPrice)
      }
    }

    /**
     * A new instance is built for each cart load and writes the matched quantity into the count
     * view. Example: an entry whose base product equals the try-on id with quantity 2 shows "2".
     */
    class CartCountUpdater(
      private val privotorProduct: PrivotorProduct,
      private val activity: SelverelActivity
    ) : (Cart?) -> Unit {
      override fun invoke(cart: Cart?) {
        updateCount(cart)
      }

      private fun updateCount(cart: Cart?) {
        // Quantity falls back to 0 when there is no cart or no entry for this product (its own code
        // or, for a shade, its base product's).
        val count = cart?.entries?.find { it.product.code == privotorProduct.id || it.product.baseProduct == privotorProduct.id }?.quantity ?: 0
        activity.findViewById<TextView>(ViewIds.cartCount).text = count.toString()
      }
    }

    /**
     * Opens the detail screen of the first search result. The success flag is not read, so an
     * empty or missing result opens nothing.
     */
    class SearchResultHandler(
      private val activity: SelverelActivity
    ) : (Boolean, ProductsSearchResult?) -> Unit {
      override fun invoke(success: Boolean, results: ProductsSearchResult?) {
        openFirstProduct(success, results)
      }

      private fun openFirstProduct(success: Boolean, results: ProductsSearchResult?) {
        results?.products?.firstOrNull()?.let { product ->
          SelverelActivity.openProduct(activity, product)
        }
      }
    }

    /**
     * Only an HTTP success counts as added. It then logs an Adjust add-to-basket event with the
     * product code and first category, if any, plus add-to-cart analytics with quantity one, and
     * reports true. A failed call or an error status reports false.
     */
    class AddToBasketCallback(
      private val context: Context,
      private val product: Product,
      private val callback: ((Boolean) -> Unit)?
    ) : Callback<okhttp3.ResponseBody> {
      override fun onFailure(call: Call<okhttp3.ResponseBody>, t: Throwable) {
        callback?.invoke(false)
      }

      override fun onResponse(call: Call<okhttp3.ResponseBody>, response: Response<okhttp3.ResponseBody>) {
        if (response.isSuccessful) {
          val adjustEvent = AdjustEvent(AnalyticsEvent.Add_to_Basket.value).apply {
            addCallbackParameter("product_id", product.code)
            product.categories?.firstOrNull()?.let { addCallbackParameter("category_id", it) }
          }
          Adjust.trackEvent(adjustEvent)
          AnalyticsTracker.trackAddToCartWithSource(context, product, 1)
        }
        callback?.invoke(response.isSuccessful)
      }
    }
  }
