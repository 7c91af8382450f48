/*
 * Hosts the product page fragment for the product and optional variant code carried in the intent.
 * The activity only checks the product and adds the fragment, and the fragment handles the rest.
 */
package com.fendenia.marionnaudfrance.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.ui.fragment.ProductDetailFragmentNew
import com.fendenia.marionnaudfrance.R
import com.gartetra.consumeraswatson.model.Product

/**
 * Hosts the native product page for the product in the intent. The product may carry only its
 * code (as from a link); the page loads the rest. The page draws its own collapsing toolbar.
 */
class ProductDetailActivityNew : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_detail)
        // A missing product, or an extra of the wrong type, closes the screen before any fragment
        // is added.
        val product = intent.getSerializableExtra(EXTRA_PRODUCT) as? Product
        if (product == null) {
            finish()
            return
        }
        // On a recreation the restored fragment is already in place.
        if (savedInstanceState == null) {
            // The variant code may be null, in which case no variant is preselected.
            val fragment = ProductDetailFragmentNew.newInstance(product, intent.getStringExtra(EXTRA_VARIANT_CODE))
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
        }
    }

    companion object {
        private const val EXTRA_PRODUCT = "product_key"
        private const val EXTRA_VARIANT_CODE = "variant_code_key"

        /** Opens [product]'s page, with the variant [code] chosen when given and the product has it. */
        @JvmStatic
        @JvmOverloads
        fun createIntent(context: Context?, product: Product, code: String? = null): Intent =
            Intent(context, ProductDetailActivityNew::class.java)
                .putExtra(EXTRA_PRODUCT, product)
                .putExtra(EXTRA_VARIANT_CODE, code)
    }
}
