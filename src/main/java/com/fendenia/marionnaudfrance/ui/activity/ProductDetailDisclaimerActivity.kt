/*
 * Lets a customer choose a variant and add one unit of it to the basket. The screen first binds
 * the variants of the product it was given, then asks for the full product by code and binds again
 * when that arrives. A chosen variant survives the rebind if the loaded product still has it.
 * updateSelection turns the stock of the chosen variant into the state of the add button. Adding
 * requires a customer, and on success it returns RESULT_OK and closes the screen.
 */
package com.fendenia.marionnaudfrance.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.presenter.CartPresenter
import app.ui.adapter.VariantAdapter
import app.util.DialogUtils
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.R.id as ViewIds
import com.fendenia.marionnaudfrance.application.AppHelper
import com.fendenia.marionnaudfrance.application.FendeniaApp
import com.fendenia.marionnaudfrance.utils.AppHelpers
import com.gartetra.consumeraswatson.model.Product
import com.gartetra.consumeraswatson.model.Stock
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Variant picker opened from the product list for a product with several variants: shows the
 * variants, adds the chosen one to the basket and closes. The variants are read again from the
 * full product, loaded by code.
 */
class ProductDetailDisclaimerActivity : BaseActivity(), VariantAdapter.OnVariantSelectedListener {

    /**
     * Starts as the product from the intent and is replaced by the loaded one.
     */
    private lateinit var product: Product
    /**
     * The variant code the customer chose, which is also the key in the variants map.
     */
    private var selectedVariantCode: String? = null
    private lateinit var variantAdapter: VariantAdapter
    private lateinit var cartPresenter: CartPresenter
    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private var productCall: Call<Product>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_detail_disclaimer)
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Returning here leaves the lateinit fields unset, so nothing below runs for a missing
        // product.
        product = intent.getSerializableExtra(EXTRA_PRODUCT) as? Product ?: run {
            finish()
            return
        }
        cartPresenter = CartPresenter(this)
        variantAdapter = VariantAdapter().setOnVariantSelectedListener(this)
        findViewById<RecyclerView>(ViewIds.variantsList).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = variantAdapter
        }
        findViewById<View>(ViewIds.addToCartButton).setOnClickListener { addToBasket() }
        // Binding first shows the variants from the intent's product at once. The load then
        // replaces them.
        bindProduct()
        loadProduct()
    }

    override fun onDestroy() {
        // Cancelling keeps a late response from binding into a destroyed screen.
        productCall?.cancel()
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Closing this way sets no result, so the caller sees a cancel.
        finish()
        return true
    }

    override fun onVariantSelected(key: String) {
        selectedVariantCode = key
        updateSelection()
    }

    private fun loadProduct() {
        // Without a product code or a controller there is no load, and the intent's product stays.
        val code = product.code ?: return
        val controller = FendeniaApp.controllerFor(this) ?: return
        productCall = controller.getProduct2(code, false, object : Callback<Product> {
            override fun onResponse(call: Call<Product>, response: Response<Product>) {
                val loaded = response.body()
                // A failed, empty or late response is dropped, and the current product stays.
                if (response.isSuccessful && loaded != null && !isFinishing) {
                    product = loaded
                    bindProduct()
                }
            }

            override fun onFailure(call: Call<Product>, t: Throwable) {
                // The variants already shown from the list product stay.
            }
        })
    }

    private fun bindProduct() {
        val name = AppHelper.stripHtml(product.name)
        title = name
        findViewById<TextView>(ViewIds.productNameText).text = name
        // A product without variants gets an empty map, which leaves no selection to set.
        val variants = AppHelpers.getVariantsMap(product) ?: LinkedHashMap()
        variantAdapter.setVariants(variants)
        // A choice still present is kept. Otherwise the default variant is used if the map has it,
        // else the first key. For example, with variants A and B and no choice, a default of B
        // picks B, while a default of C picks A.
        if (variants.isNotEmpty() && !variants.containsKey(selectedVariantCode)) {
            selectedVariantCode = product.defaultVariantCode?.takeIf { variants.containsKey(it) }
                ?: variants.keys.first()
        }
        // Refreshes the list after the new variants are set, before the selection is marked.
        variantAdapter.notifyDataSetChanged()
        if (variants.isNotEmpty()) {
            variantAdapter.setSelectedKey(selectedVariantCode)
        }
        updateSelection()
    }

    /** Only a purchasable product whose chosen variant is not out of stock can be added. */
    private fun updateSelection() {
        // The code check keeps a null choice from matching an option whose code is null.
        val option = product.variantOptions.firstOrNull { it.code != null && it.code == selectedVariantCode }
        val stock = option?.stock
        // With a matching option, only an OUT_STOCK status blocks it, and an option without stock
        // counts as available. Without one, the product's own stock decides, and missing product
        // stock also counts as available.
        val available = if (option != null) stock == null || stock.stockLevelStatus != Stock.OUT_STOCK
        else product.stock?.stockLevelStatus != Stock.OUT_STOCK
        findViewById<View>(ViewIds.stockText).visibility = if (available) View.GONE else View.VISIBLE
        // Only an explicit false from isPurchasable blocks the button.
        findViewById<View>(ViewIds.addToCartButton).isEnabled = available && product.isPurchasable() != false
    }

    private fun addToBasket() {
        // Without a customer only a dialog opens, and no request is sent.
        if (FendeniaApp.controllerFor(this)?.getCustomer() == null) {
            DialogUtils.showThemedDialog(this, getString(R.string.error_title), getString(R.string.login_alert_message),
                R.style.AlertDialogStyle)
            return
        }
        // Falls back from the chosen variant to the default variant to the product code. If all
        // three are missing, nothing is added.
        val code = selectedVariantCode ?: product.defaultVariantCode ?: product.code ?: return
        val addButton = findViewById<View>(ViewIds.addToCartButton)
        val progressBar = findViewById<View>(ViewIds.progressBar)
        // Disabling the button while the request runs prevents a second add.
        addButton.isEnabled = false
        progressBar.visibility = View.VISIBLE
        cartPresenter.addToCartForced(code, 1, object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                progressBar.visibility = View.GONE
                // On an error, updateSelection enables the button again according to stock.
                if (!response.isSuccessful) {
                    updateSelection()
                    Toast.makeText(this@ProductDetailDisclaimerActivity, R.string.defaultErrorMessage, Toast.LENGTH_SHORT).show()
                    return
                }
                Toast.makeText(this@ProductDetailDisclaimerActivity, R.string.items_added_to_cart, Toast.LENGTH_SHORT).show()
                // RESULT_OK lets the caller know an item was added.
                setResult(RESULT_OK)
                finish()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progressBar.visibility = View.GONE
                // A network failure restores the button the same way as an error response.
                updateSelection()
                Toast.makeText(this@ProductDetailDisclaimerActivity, R.string.defaultErrorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    companion object {
        private const val EXTRA_PRODUCT = "product_key"

        @JvmStatic
        fun createIntent(context: Context, product: Product): Intent =
            Intent(context, ProductDetailDisclaimerActivity::class.java).putExtra(EXTRA_PRODUCT, product)
    }
}
