package com.fendenia.marionnaudfrance.ui.activity

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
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
import app.util.AnalyticsTracker
import app.shared.common.util.CustomTypefaceSpan
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SelverelActivity : AppCompatActivity() {

  companion object {
    private suspend fun urlCheckCoroutine(url: String): Unit? {
      return withContext(Dispatchers.IO) {
        val request = okhttp3.Request.Builder().url(url).build()
        try {
          val response = okhttp3.OkHttpClient().newCall(request).execute()
          // The body text is discarded; a non-null result only means a body could be read, and any
          // exception yields null.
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

    private suspend fun hideProgressCoroutine(activity: SelverelActivity) {
      activity.findViewById<android.widget.ProgressBar>(ViewIds.progressBar)?.visibility = android.view.View.GONE
      // Requires lookCatalog to be set beforehand, or this throws.
      val catalog = activity.lookCatalog!!
      activity.setCatalogAndPopulate(catalog)
    }

    private suspend fun lookProductCoroutine(
      activity: SelverelActivity,
      feature: FeatureType,
      category: PrivotorCategory
    ) {
      // Falls back to "1.0" when the launching intent carries no app version.
      val appVersion = activity.intent.getStringExtra("ARG_APP_VERSION") ?: "1.0"
      val catalog = CategoryRepository.fetchCatalog(
        activity,
        appVersion,
        activity.privotorConfigProvider
      )
      activity.lookCatalog = catalog
      // The catalog is fetched off the main thread, but the views are only touched on the main
      // dispatcher.
      withContext(Dispatchers.Main) {
        activity.showLookProduct(
          activity.lookCatalog,
          feature,
          category
        )
      }
    }

    /**
     * Runs on the IO dispatcher because execute() blocks; returns the body text or null on any
     * exception.
     */
    suspend fun getPrivotorRequest(url: String?): String? {
      return withContext(Dispatchers.IO) {
        // A null URL returns null without making a request.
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
          return MakeUpSettingsManager.scope
      }
    }

    class BooleanResultCallback(
      private val callback: ((Boolean) -> Unit)?
    ) : (Boolean) -> Unit {
      override fun invoke(result: Boolean) {
        notifySuccess(result)
      }

      private fun notifySuccess(result: Boolean) {
        callback?.invoke(true)
      }
    }

    class ProductLabelUpdater(
      private val privotorProduct: PrivotorProduct,
      private val activity: SelverelActivity
    ) : (String, Any?, String?) -> Unit {
      override fun invoke(productId: String, product: Any?, formattedPrice: String?) {
        updateLabel(productId, product, formattedPrice)
      }

      private fun updateLabel(productId: String, product: Any?, formattedPrice: String?) {
        // Responses for other products are ignored, so a late reply for a previously shown product
        // cannot overwrite the current label.
        if (productId == privotorProduct.id) {
          activity.findViewById<ImageButton>(ViewIds.addToCartButton).apply {
            visibility = View.VISIBLE
            isEnabled = true
          }
          // The raw product is stored even when it is null or not a Product, so the add-to-cart
          // path sees exactly what the fetch returned.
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
          // Parts are joined as "brand • description • current price • previous price"; absent
          // parts are skipped, so with no brand and no markdown the label is just "description •
          // price".
          val finalPlainTextString = finalPlainText.joinToString(" \u2022 ")
          val futuraMedium = ResourcesCompat.getFont(activity, R.font.futura_medium)
          val futuraLight = ResourcesCompat.getFont(activity, R.font.futura_lig)
          val spannableString = SpannableString(finalPlainTextString)
          // The light face covers the whole label first; the medium spans set afterwards override
          // it for the brand and prices.
          spannableString.setSpan(CustomTypefaceSpan(futuraLight), 0, finalPlainTextString.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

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
          // The regular price is both struck through and recoloured so it reads as the superseded
          // price next to the markdown price.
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

    class ProductFetchCallback(
      private val callback: (String, Any?, String?) -> Unit,
      private val privotorProduct: PrivotorProduct
    ) : Callback<Product> {
      override fun onFailure(call: Call<Product>, t: Throwable) {
        callback(privotorProduct.id, null, null)
      }

      override fun onResponse(call: Call<Product>, response: Response<Product>) {
        val product = response.body()
        // A missing body is reported like a failure, with the requested id and no product, so the
        // listener still gets exactly one call.
        if (product == null) {
          callback(privotorProduct.id, null, null)
          return
        }
        // The product's own code is passed as the key rather than the requested id, so the label
        // updater only accepts it when the two match.
        val key = product.code
        val formattedPrice = product.price?.formattedValue
        callback(key, product, formattedPrice)
      }
    }

    class CartCountUpdater(
      private val privotorProduct: PrivotorProduct,
      private val activity: SelverelActivity
    ) : (Cart?) -> Unit {
      override fun invoke(cart: Cart?) {
        updateCount(cart)
      }

      private fun updateCount(cart: Cart?) {
        // Quantity falls back to 0 when there is no cart or no entry whose product code matches
        // this product.
        val count = cart?.entries?.find { it.product.code == privotorProduct.id }?.quantity ?: 0
        activity.findViewById<TextView>(ViewIds.cartCount).text = ""
      }
    }

    class SearchResultHandler(
      private val activity: SelverelActivity
    ) : (Boolean, ProductsSearchResult?) -> Unit {
      override fun invoke(success: Boolean, results: ProductsSearchResult?) {
        openFirstProduct(success, results)
      }

      private fun openFirstProduct(success: Boolean, results: ProductsSearchResult?) {
        // Only the first search result is opened; an empty or failed search does nothing.
        results?.products?.firstOrNull()?.let { product ->
          SelverelActivity.openProduct(activity, product)
        }
      }
    }

    class AddToBasketCallback(
      private val context: Context,
      private val product: Product,
      private val callback: ((Boolean) -> Unit)?
    ) : Callback<okhttp3.ResponseBody> {
      override fun onFailure(call: Call<okhttp3.ResponseBody>, t: Throwable) {
        callback?.invoke(false)
      }

      override fun onResponse(call: Call<okhttp3.ResponseBody>, response: Response<okhttp3.ResponseBody>) {
        // Analytics events are sent only on a successful response; the callback is told the
        // outcome in every case.
        if (response.isSuccessful) {
          val adjustEvent = AdjustEvent(AnalyticsEvent.Add_to_Basket.value).apply {
            addCallbackParameter("product_id", product.code)
            // The category parameter is attached only when the product has at least one category;
            // the first one is used.
            product.categories?.firstOrNull()?.let { addCallbackParameter("category_id", it) }
          }
          Adjust.trackEvent(adjustEvent)
          // The quantity reported is always 1 per add.
          AnalyticsTracker.trackAddToCartWithSource(context, product, 1)
        }
        callback?.invoke(response.isSuccessful)
      }
    }
  }
