package com.gartetra.makeup.ui

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.fendenia.marionnaudfrance.R.id as ViewIds
import app.assets.CategoryRepository
import app.assets.MakeUpSettingsManager
import app.model.FeatureType
import app.core.makeup.model.catalog.CatalogProduct
import app.core.makeup.model.catalog.CatalogResponse
import com.gartetra.makeup.ui.adapter.ColorViewHolder
import com.gartetra.makeup.ui.adapter2.MakeupUtils
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainMakeUpActivity : Activity() {

    /** Supplies the settings manager's deferred value. */
    private object DeferredStringSupplier :
        () -> Deferred<String> by {
            MakeUpSettingsManager.loadSettingsAsync()
        }

    /**
     * Callback that, when [productCode] matches [product], stores the extra data
     * and shows the product button and name.
     */
    private inner class ProductSelectionHandler(
        private val product: CatalogProduct
    ) : (String, Any?, String?) -> Unit {
        override fun invoke(productCode: String, extraData: Any?, displayName: String?) {
            // Calls for any other product code are ignored, so one handler reacts only to its own
            // product.
            if (productCode == product.id) {
                setExtraData(extraData)
                findViewById<ImageButton>(ViewIds.productButton)?.visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.productNameText)?.text = displayName
            }
        }
    }

    /** Stores [bitmap] as the current capture, saves it, then updates the preview on the main thread. */
    private suspend fun captureReady(bitmap: Bitmap) {
        currentCapture = bitmap
        // The bitmap is saved before any view changes, so the photo file is set when the preview
        // shows.
        setPhotoFile(MakeupUtils.saveBitmap(currentCapture, this@MainMakeUpActivity))
        withContext(Dispatchers.Main) {
            findViewById<ImageView>(ViewIds.captureImage)?.setImageBitmap(currentCapture)
            // Unlike other lookups, this one has no safe call, so a missing content group throws
            // here.
            findViewById<Group>(ViewIds.contentGroup).visibility = View.GONE
            refreshActionBarTitleFor()
        }
        // The editor opens in a second main-thread block, only after the preview, the hidden
        // content and the title are done.
        withContext(Dispatchers.Main) {
            showBitmapEditorFor(currentCapture)
        }
    }

    /** Restores the previous selections. */
    private suspend fun reloadContent() {
        restoreSelectionsFor()
    }

    /** Hides the loading UI, shows the content group and populates it from [model]. */
    private suspend fun revealContent(model: CatalogResponse?) {
        findViewById<ProgressBar?>(ViewIds.loadingProgress)?.visibility = View.GONE
        findViewById<Group?>(ViewIds.contentGroup)?.visibility = View.VISIBLE
        populatePrimaryTabsFor(model)
    }

    /**
     * Loads the catalog, then on the main thread stores the category and group found
     * for [feature] and populates the view.
     */
    private suspend fun lookProduct(feature: FeatureType?) {
        // Without the ARG_APP_VERSION extra, the catalog is loaded for version "1.0".
        val jsonVersion = intent.getStringExtra("ARG_APP_VERSION") ?: "1.0"
        val content = CategoryRepository.loadCatalog(this, jsonVersion, lookProvider)

        // The catalog loads on the calling dispatcher; only the state updates and view population
        // switch to the main thread.
        withContext(Dispatchers.Main) {
            // A null catalog or null feature leaves the pending category, the sub-category and the
            // tabs unchanged.
            if (content != null && feature != null) {
                val result = content.findCategoryByType(feature)
                // A missing match sets both pending values to null while the tabs are still
                // populated.
                setPendingCategory(result?.first)
                setPendingSubCategory(result?.second)
                populatePrimaryTabsFor(content)
            }
        }
    }

    /**
     * Wraps [listItems] in [ColorViewHolder.ColorModel]s, appends them to [categoryAdapter],
     * highlights [selectedProduct], and makes the products panel visible.
     */
    private fun showRelated(listItems: List<CatalogProduct>, selectedProduct: CatalogProduct) {
        // Items are appended, not replaced, so anything already in the adapter stays ahead of the
        // new models.
        categoryAdapter.items.addAll(listItems.map { ColorViewHolder.Model(it, productUpdateCallback) })
        // indexOfFirst yields -1 when selectedProduct is not among the items, and that -1 goes
        // straight to setSelectedPosition.
        val position = categoryAdapter.items.indexOfFirst { it.product == selectedProduct }
        categoryAdapter.setSelectedPosition(position)

        findViewById<RecyclerView?>(ViewIds.relatedProductsList)?.visibility = View.VISIBLE
    }
}
