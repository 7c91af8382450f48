/*
 * Drives a live makeup try-on screen: background coroutines load a product catalog, and the screen
 * builds a row of main-group tabs, then subcategory tabs, then up to three lists for the chosen
 * products, shape variants and related colors. User choices build up in selections, and every
 * change is rendered by mapping the whole list to MakeupLook items and passing them to the base
 * class's applyLook. The pendingCategory, pendingSubCategory and pendingProduct fields carry a
 * requested target across asynchronous catalog loads and are dropped once the tab or list code has
 * used them. Each tab rebuild detaches its listener while tabs are added, clears the selection,
 * reattaches the listener and then selects the target, so only that deliberate selection fires.
 * The retake countdown, bitmap callback and selfie result dialog switch between a home state and
 * an edit state, and photoFile records which state is active.
 */
package com.gartetra.makeup.ui

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.fendenia.marionnaudfrance.R
import app.assets.CategoryRepository
import app.assets.MakeUpSettingsManager
import app.model.FeatureType
import app.model.MakeUpSelection
import app.privotor.catalog.PrivotorCategory
import app.privotor.catalog.PrivotorCategoryType
import app.privotor.catalog.PrivotorLook
import app.privotor.catalog.PrivotorCategoryGroup as PrivotorMainCategory
import app.privotor.catalog.PrivotorProduct
import app.privotor.catalog.PrivotorResponse
import app.looks.MakeupActivity
import app.looks.MakeupColor
import app.looks.MakeupLook
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.tabs.TabLayout
import com.gartetra.makeup.ui.adapter.ColorAdapter
import com.gartetra.makeup.ui.adapter.ColorViewHolder
import com.gartetra.makeup.ui.adapter.LooksAdapter
import com.gartetra.makeup.ui.adapter.ProductAdapter
import com.gartetra.makeup.ui.adapter.ProductViewHolder
import com.gartetra.makeup.ui.adapter.TextureViewHolder
import com.gartetra.makeup.ui.adapter2.MakeupResponseParser
import com.gartetra.makeup.ui.adapter2.MakeupUtils
import com.gartetra.makeup.ui.adapter2.UiExtensionsKt.getStringResource
import com.gartetra.makeup.ui.views.CountDownView
import com.gartetra.makeup.ui.views.SelfieResultDialogFragment
import com.gartetra.makeup.ui.views.VerticalSplitterView
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class MainMakeUpActivity : MakeupActivity() {
    /**
     * Both menu items stay null until onCreateOptionsMenu inflates the menu, and the shown code
     * uses them only there to set icons.
     */
    private var primaryMenuItem: MenuItem? = null
    private var resetMenuItem: MenuItem? = null
    /**
     * Set in onActivityResult for request code 1 and cleared in the next onResume, so
     * notifyEditorResumed runs once per such result.
     */
    private var pendingCameraReturn: Boolean = false

    /**
     * The looks category currently rendered as a template; showBitmapEditor hands it to the dialog
     * whenever currentLook is not the user-defined sentinel.
     */
    private var selectedTemplate: PrivotorCategory? = null
    /**
     * The selection that the shape list and the related-color list edit; it is normally also an
     * element of selections and is set to null when its product is removed.
     */
    private var currentSelection: MakeUpSelection? = null
    /**
     * Holds whatever queryPrice last returned, and onProductButtonClick passes it to purchase.
     */
    private var extraData: Any? = null

    /**
     * One-shot targets: populatePrimaryTabs and populateSecondaryTabs use the two category fields
     * and null them, and loadLooks uses and nulls pendingProduct.
     */
    private var pendingCategory: PrivotorMainCategory? = null
    private var pendingSubCategory: PrivotorCategory? = null
    private var pendingProduct: PrivotorProduct? = null

    /**
     * The last captured frame; onBitmapReady2 and captureReady overwrite it.
     */
    private var sourceBitmap: Bitmap? = null
    private var photoFile: File? = null

    /**
     * The main list: it holds the products of a subcategory, the looks of a template, or one slot
     * per FeatureType for the user's own selection, and every path that fills it adds
     * ProductViewHolder.Model items.
     */
    private val looksAdapter = LooksAdapter()

    /**
     * The related-color list; loadRelated always puts a null-product entry at position 0, which
     * onProductUpdated treats as removing the product.
     */
    private val categoryAdapter = ColorAdapter()

    /**
     * The sentinel "USER_DEFINED_LOOK" means the user is assembling their own selections; any
     * other value is the id of a looks category whose tab should be selected.
     */
    private var currentLook: String = "USER_DEFINED_LOOK"

    /**
     * Shape variants for the current selection's feature type, filled by populateSubProducts.
     */
    private val subProductAdapter = ProductAdapter()

    /**
     * The makeup the user has built; onProductSelected and loadLooks replace any entry of the same
     * feature type before adding a new one.
     */
    private val selections: MutableList<MakeUpSelection> = mutableListOf()

    /**
     * This provider returns null, and it is the value passed to every CategoryRepository.load call
     * in this class.
     */
    private val lookProvider: () -> Deferred<String>? = { null }

    /**
     * Choosing a main group hides all three dependent panels and the product views, then rebuilds
     * the subcategory tabs; unselect and reselect do nothing.
     */
    private val primaryTabListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabUnselected(t: TabLayout.Tab?) {
        }

        override fun onTabReselected(t: TabLayout.Tab?) {
        }

        override fun onTabSelected(t: TabLayout.Tab?) {
            clearSubProducts()
            clearProducts()
            hideSelectionViews()
            (t?.tag as? PrivotorMainCategory)?.let { selected ->
                subProductAdapter.selectedPosition = -1
                populateSecondaryTabs(selected)
            }
        }
    }

    /**
     * The tab's tag decides what is shown: a category with looks is rendered as a template, a
     * category without looks lists its products, and an untagged tab shows the user's own
     * selections.
     */
    private val secondaryTabListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabUnselected(t: TabLayout.Tab?) {
        }

        override fun onTabReselected(t: TabLayout.Tab?) {
        }

        override fun onTabSelected(t: TabLayout.Tab?) {
            clearSubProducts()
            clearProducts()
            hideSelectionViews()
            // The let block yields Unit in every branch, so the run branch runs only when the tab
            // or its tag is null, which is the untagged selection tab that createCategoryTab
            // makes.
            t?.tag?.let {
                if (it is PrivotorCategory) {
                    if (it.looks != null) {
                        // Recording the template id lets populateSecondaryTabs reselect this tab
                        // later and makes showBitmapEditor pass the template instead of
                        // selections; a null id becomes the empty string.
                        currentLook = it.id ?: ""
                        showCategoryProducts(it)
                    } else {
                        loadLooks(it)
                    }
                }
            } ?: run {
                // clearSelections resets currentLook to the sentinel and rebuilds one slot per
                // feature type from selections.
                clearSelections()
                val title = getString(R.string.your_selection)
                // A null endpoint is passed, and updateProductsBar shows the bar only if at least
                // one selection exists.
                updateProductsBar(null, title, selections.map { it.product })
            }
        }
    }

    /**
     * Tapping the item that is already highlighted does nothing. Otherwise the entry of the same
     * feature type is replaced, the full list is re-rendered, and the shape list, related colors
     * and product detail are refreshed. The model!! means this callback needs a non-null product;
     * loadLooks only builds items that carry one.
     */
    private val onProductSelected: (position: Int, model: PrivotorProduct?, category: PrivotorCategory?, featureType: FeatureType?) -> Unit = { position, model, _, featureType ->
        if (looksAdapter.selectedPosition != position) {
            // Remove an existing selection for the same feature type, then add the new one
            selections.find { it.type == featureType }?.let {
                selections.remove(it)
            }

            // The shape starts as an empty string and only gets a name when a texture is picked in
            // onTextureSelected.
            val makeUp = MakeupUtils.withDefaultBaseUrl(MakeUpSelection(model!!, featureType, ""))
            currentSelection = makeUp
            selections.add(makeUp)
            // Every selection is sent, not just the new one, so the rendered face always matches
            // the whole list.
            super.applyLook(MakeupLook(selections.map { toDisplayItem(it) }))

            looksAdapter.selectedPosition = position
            val subProductsList = findViewById<RecyclerView>(R.id.subProductsList)
            // The shape list is rebuilt only when it is hidden; when it is already visible from an
            // earlier pick it keeps its items and highlight.
            if (subProductsList.isGone) {
                populateSubProducts(makeUp)
            }
            loadRelated(model, featureType)
            showProductDetail(model)
        }
    }

    /**
     * Slot models from toLookModel and restoreSelections call this; only a tap on an empty slot
     * (null product) acts, by steering the tabs to the subcategory for that slot's feature type.
     */
    private val onLookSelected: (position: Int, model: PrivotorProduct?, category: PrivotorCategory?, featureType: FeatureType?) -> Unit = { _, model, _, featureType ->
        if (model == null) {
            // The catalog is reloaded on IO; a null result ends the coroutine without any UI
            // change.
            lifecycleScope.launch(Dispatchers.IO) {
                // Opens the product category that matches the empty slot's feature type
                val catalog = CategoryRepository.load(
                    this@MainMakeUpActivity,
                    intent.getStringExtra("ARG_APP_VERSION") ?: "1.0",
                    lookProvider
                ) ?: return@launch
                // On the main thread, the target becomes the first CATEGORY group and, inside it,
                // the first subcategory whose first render asset resolves to the tapped slot's
                // feature type; rebuilding the tabs then selects both.
                withContext(Dispatchers.Main) {
                    pendingCategory = catalog.categories.firstOrNull { it.type == PrivotorCategoryType.CATEGORY }
                    pendingSubCategory = pendingCategory?.categories?.firstOrNull {
                        FeatureType.LOOKUP.resolve(it.renderAssets.firstOrNull()) == featureType
                    }
                    populatePrimaryTabs(catalog)
                }
            }
        }
    }

    /**
     * The tapped texture index is mapped to a landmark shape, the current selection's shape name
     * is replaced, the shape's color is stored in the settings manager, and the full look is
     * re-rendered.
     */
    private val onTextureSelected: (position: Int, imageTexture: String) -> Unit = { position, _ ->
        if (subProductAdapter.selectedPosition != position) {
            subProductAdapter.selectedPosition = position
            currentSelection?.let { selection ->
                val shape = findMatchingLook(selection.type, position)
                // If no selection has this feature type, or settings have no landmark group for
                // it, the highlight still moves but nothing is re-rendered.
                val modificationIndex = selections.indexOfFirst { selection.type == it.type }
                if (modificationIndex != -1 && shape != null) {
                    // copy keeps the product and feature type and swaps only the shape name, for
                    // example from the empty initial shape to the tapped shape's name.
                    val updatedSelection = selections[modificationIndex].let { it.copy(it.product, it.type, shape.name) }
                    selections[modificationIndex] = updatedSelection
                    currentSelection = updatedSelection

                    val displayItem = toDisplayItem(updatedSelection)
                    MakeUpSettingsManager.setShapeColor(displayItem.shape, displayItem.color.value)

                    super.applyLook(MakeupLook(selections.map { toDisplayItem(it) }))
                }
            }
        }
    }

    /**
     * Runs for the related-color list. A non-null model swaps the product of the current selection
     * but keeps its shape; a null model, the entry at position 0, drops the selection and hides
     * the dependent panels.
     */
    private val onProductUpdated: (position: Int, model: PrivotorProduct?) -> Unit = { position, model ->
        if (categoryAdapter.selectedPosition != position) {
            categoryAdapter.selectedPosition = position
            currentSelection?.let { selection ->
                selections.remove(currentSelection)
                if (model != null) {
                    currentSelection = selection.copy(model, selection.type, selection.shape)
                    selections.add(currentSelection!!)
                    currentSelection?.let {
                        val displayItem = toDisplayItem(it)
                        MakeUpSettingsManager.setShapeColor(displayItem.shape, displayItem.color.value)
                    }
                    // The cast holds because loadLooks, showCategoryProducts and restoreSelections
                    // all fill looksAdapter with ProductViewHolder.Model; indexOfFirst yields -1
                    // when the new product is not in the main list.
                    @Suppress("UNCHECKED_CAST")
                    looksAdapter.selectedPosition =
                        (looksAdapter.items as List<ProductViewHolder.Model>).indexOfFirst { it.product == model }
                    findViewById<RecyclerView>(R.id.looksList)?.scrollToPosition(looksAdapter.selectedPosition)
                    showProductDetail(model)
                } else {
                    // Clearing currentSelection here means later texture taps do nothing until a
                    // product is chosen again.
                    currentSelection = null
                    clearSubProducts()
                    clearProducts()
                    hideSelectionViews()
                    looksAdapter.selectedPosition = -1
                }
                // Re-rendering after either branch keeps the face in step with selections,
                // including when a product was just removed.
                super.applyLook(MakeupLook(selections.map { toDisplayItem(it) }))
            }
        }
    }

    /**
     * Registered through setOnBitmapReady after the retake countdown; an argument that is not a
     * Bitmap leaves sourceBitmap null, and then no editor is shown.
     */
    private val onBitmapReady2: (bitmap: Any) -> Unit = { bitmap ->
        lifecycleScope.launch(Dispatchers.IO) {
            sourceBitmap = bitmap as? Bitmap
            withContext(Dispatchers.Main) {
                sourceBitmap?.let { showBitmapEditor(it) }
            }
        }
    }

    /**
     * Registered in onCreate and removed in onDestroy; it overrides nothing, so it keeps the base
     * SettingsListener behavior.
     */
    private val dataListener = object : MakeUpSettingsManager.SettingsListener() {
    }

    /**
     * Subclasses can swap the layout, but several lookups here (categoryList, barCount,
     * productName, splitter, countDown, previewGroup) are dereferenced without a null check, so
     * any layout returned must contain those ids.
     */
    open fun getLayoutId(): Int = R.layout.main

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 is handled; it defers work to onResume through pendingCameraReturn.
        when (requestCode) {
            1 -> {
                pendingCameraReturn = true
            }
        }
    }

    override fun onBackPressed() {
        // apply returns its non-null receiver, so in the edit state back returns to the home
        // preview and super.onBackPressed runs only when photoFile is null.
        photoFile?.apply {
            photoFile = null
            findViewById<ImageView>(R.id.preview)?.setImageBitmap(null)
            findViewById<Group>(R.id.previewGroup).isVisible = true
            updateActionBarTitle()
        } ?: super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // The GL surface can only be looked up after setContentView has inflated the layout.
        super.initGlSurface(findViewById(R.id.surfaceview))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        updateActionBarTitle()
        findViewById<AppCompatImageButton>(R.id.splitterToggle)?.isSelected = false

        findViewById<AppCompatImageButton>(R.id.splitterToggle)?.setOnClickListener { onSplitterToggleClick(it) }
        findViewById<AppCompatImageButton>(R.id.retake)?.setOnClickListener { onRetakeClick(it) }

        // The preview stays hidden and the spinner shown until the catalog coroutine below
        // finishes.
        findViewById<Group>(R.id.previewGroup)?.isVisible = false
        findViewById<ProgressBar>(R.id.loading)?.isInvisible = false

        // The listener added here is the same instance that onDestroy removes.
        MakeUpSettingsManager.getInstance().load(this)
        MakeUpSettingsManager.getInstance().listeners.add(dataListener)

        // Split changes from the splitter view are forwarded to the base class, which also gets 0
        // from onRetakeClick.
        findViewById<VerticalSplitterView>(R.id.splitter)?.setOnSplitChange {
            super.onSplitPercentChanged(it)
        }

        findViewById<RecyclerView>(R.id.looksList)?.adapter = looksAdapter
        findViewById<RecyclerView>(R.id.categoryList).adapter = categoryAdapter

        MakeUpSettingsManager.connect()

        // populatePrimaryTabs and populateSecondaryTabs later detach and reattach these same
        // listeners around each rebuild.
        findViewById<TabLayout>(R.id.primaryTabs)?.addOnTabSelectedListener(primaryTabListener)
        findViewById<TabLayout>(R.id.tbSecondaryCategory)?.addOnTabSelectedListener(secondaryTabListener)

        // Load catalog and wait for the result
        lifecycleScope.launch(Dispatchers.IO) {
            // A null catalog ends the coroutine before the spinner is hidden, so the screen stays
            // in its loading state.
            val catalog = CategoryRepository.load(
                this@MainMakeUpActivity,
                intent.getStringExtra("ARG_APP_VERSION") ?: "1.0",
                lookProvider
            ) ?: return@launch

            // The extra is a pair of product id and feature type; findProductLocation's triple
            // supplies the group, subcategory and product targets that the tab code and loadLooks
            // consume in turn.
            @Suppress("UNCHECKED_CAST")
            val selected =
                intent.getSerializableExtra("ARG_SELECTED_PRODUCT") as? Pair<String, FeatureType>

            if (selected != null) {
                val match = catalog.findProductLocation(selected.first, selected.second)
                pendingCategory = match?.first
                pendingSubCategory = match?.second
                pendingProduct = match?.third
            }

            // A String result is taken as a look id, a List as ready-made selections; any other
            // result is ignored.
            intent.getStringExtra("BASE64_MAKEUP_KEY")
                ?.let { makeup ->
                    when (val parsed = MakeupResponseParser.INSTANCE.parseMakeupResponse(makeup, catalog)) {
                        is String -> {
                            currentLook = parsed
                        }

                        is List<*> -> {
                            @Suppress("UNCHECKED_CAST")
                            selections.addAll(parsed as List<MakeUpSelection>)
                            // clearSelections touches views, so it runs on the main thread; it
                            // rebuilds the slots and renders the parsed selections.
                            withContext(Dispatchers.Main) {
                                clearSelections()
                            }
                        }
                    }
                }

            // Only after the catalog and any incoming extras are handled is the spinner hidden and
            // the tab rebuild started, so pending targets are already set when the tabs select.
            withContext(Dispatchers.Main) {
                findViewById<ProgressBar>(R.id.loading)?.isVisible = false
                findViewById<Group>(R.id.previewGroup)?.isVisible = true
                populatePrimaryTabs(catalog)
            }
        }

        // This value decides which looks tab populateSecondaryTabs selects when a LOOKS group is
        // opened.
        currentLook =
            intent.getStringExtra("ARG_SELECTED_LOOK") ?: "USER_DEFINED_LOOK"

        // The selfie dialog reports back under this key, and onSelfieResult returns the screen to
        // the home state.
        supportFragmentManager.setFragmentResultListener("SELFIE_RESULT_KEY", this) { key, bundle ->
            onSelfieResult(key, bundle)
        }

        findViewById<RecyclerView>(R.id.subProductsList)?.adapter = subProductAdapter
    }

    /**
     * The two menu icons come from the settings manager's defaultShape and defaultColor.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(
            R.menu.main,
            menu
        )

        primaryMenuItem = menu.findItem(R.id.primaryMenu)
        primaryMenuItem?.setIcon(MakeUpSettingsManager.getInstance().defaultShape)

        resetMenuItem = menu.findItem(R.id.resetMenu)
        resetMenuItem?.setIcon(MakeUpSettingsManager.getInstance().defaultColor)

        return true
    }

    override fun onDestroy() {
        MakeUpSettingsManager.getInstance().listeners.remove(dataListener)
        super.onDestroy()
    }

    /**
     * Home closes the settings manager before going back, reset clears selections and panels, and
     * the primary item triggers sync; the base result is returned for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                MakeUpSettingsManager.close()
                onBackPressed()
            }

            R.id.resetMenu -> resetAll(true)
            R.id.primaryMenu -> MakeUpSettingsManager.sync()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Consumes the flag set in onActivityResult so the call happens once per returning result.
     */
    override fun onResume() {
        super.onResume()
        if (pendingCameraReturn) {
            pendingCameraReturn = false
            notifyEditorResumed()
        }
    }

    /**
     * A non-null photoFile means the edit state; updateActionBarTitle and onBackPressed both
     * branch on it.
     */
    fun setPhotoFile(file: File?) {
        photoFile = file
    }

    /**
     * The favorite button is disabled while a purchase check or favorite change is in flight.
     */
    fun setLoading(loading: Boolean) {
        findViewById<ImageView>(R.id.favorite)?.isEnabled = loading.not()
        findViewById<ProgressBar>(R.id.progress)?.isVisible = loading
    }

    /**
     * A selected position of -1 means nothing is highlighted; clearProducts resets the color list
     * the same way.
     */
    private fun clearSubProducts() {
        subProductAdapter.selectedPosition = -1
        subProductAdapter.items.clear()
        findViewById<RecyclerView>(R.id.subProductsList)?.isGone = true
    }

    private fun clearProducts() {
        categoryAdapter.selectedPosition = -1
        categoryAdapter.items.clear()
        findViewById<RecyclerView>(R.id.categoryList)?.isGone = true
    }

    private fun hideSelectionViews() {
        findViewById<View>(R.id.productInfo)?.isGone = true
        findViewById<View>(R.id.productBar)?.isGone = true
    }

    private fun notifyEditorResumed() {
        MakeUpSettingsManager.restorePurchases()
    }

    /**
     * The title is home when no photo file is set and edit otherwise.
     */
    private fun updateActionBarTitle() {
        supportActionBar?.setTitle(
            when (photoFile) {
                null -> R.string.home
                else -> R.string.edit
            }
        )
    }

    /**
     * With no category the tab is left untagged and titled your selection, which
     * secondaryTabListener reads as the user's own selection view; its icon then falls back to the
     * placeholder drawable.
     */
    private fun createCategoryTab(category: PrivotorCategory? = null, tabLayout: TabLayout): TabLayout.Tab {
        val tab = tabLayout.newTab().apply {
            setCustomView(R.layout.tab_layout)
            customView?.findViewById<ImageView>(R.id.tabIcon)?.let { icon ->
                Glide.with(icon)
                    .load(category?.previewImage ?: R.drawable.ic_placeholder)
                    .apply(
                        RequestOptions.bitmapTransform(
                            RoundedCorners(resources.getDimensionPixelSize(R.dimen.tab_icon_radius))
                        )
                    )
                    .into(icon)
            }
        }

        if (category != null) {
            // The text comes from getStringResource with the category's localization key and
            // title, and the tag is what secondaryTabListener inspects.
            tab.text = getStringResource(this, category.localizationKey, category.title)
            tab.tag = category
        } else {
            tab.setText(R.string.your_selection)
        }
        return tab
    }

    /**
     * Rebuilds the main-group tabs and selects either pendingCategory or the first tab; the
     * listener is detached while tabs are added so the automatic selection of the first added tab
     * fires nothing.
     */
    private fun populatePrimaryTabs(catalog: PrivotorResponse) {
        findViewById<TabLayout>(R.id.primaryTabs)?.removeAllTabs()
        findViewById<TabLayout>(R.id.primaryTabs)?.removeOnTabSelectedListener(primaryTabListener)

        catalog.categories.forEach {
            findViewById<TabLayout>(R.id.primaryTabs)?.addTab(
                findViewById<TabLayout>(R.id.primaryTabs).newTab().apply {
                    text = getStringResource(this@MainMakeUpActivity, it.localizationKey, it.title)
                    tag = it
                }
            )
        }

        // Clearing the selection before reattaching the listener makes the selectTab below count
        // as a new selection, so onTabSelected fires even when the target is tab 0.
        findViewById<TabLayout>(R.id.primaryTabs)?.selectTab(null)
        findViewById<TabLayout>(R.id.primaryTabs)?.addOnTabSelectedListener(primaryTabListener)

        // If no tab's tag equals pendingCategory, no tab is selected, but the pending value is
        // still dropped.
        if (pendingCategory != null) {
            val tabCount = findViewById<TabLayout>(R.id.primaryTabs)?.tabCount ?: 0
            for (j in 0 until tabCount) {
                if (findViewById<TabLayout>(R.id.primaryTabs)?.getTabAt(j)?.tag == pendingCategory) {
                    findViewById<TabLayout>(R.id.primaryTabs)
                        ?.selectTab(findViewById<TabLayout>(R.id.primaryTabs)?.getTabAt(j))
                    break
                }
            }
            pendingCategory = null
        } else {
            findViewById<TabLayout>(R.id.primaryTabs)
                ?.selectTab(findViewById<TabLayout>(R.id.primaryTabs)?.getTabAt(0))
        }

        findViewById<TabLayout>(R.id.primaryTabs)?.isVisible = true
    }

    /**
     * CATEGORY groups get plain subcategory tabs with pendingSubCategory or the first tab
     * selected; LOOKS groups get an untagged selection tab followed by one image tab per look,
     * with the tab for currentLook selected.
     */
    private fun populateSecondaryTabs(categoryFeature: PrivotorMainCategory) {
        findViewById<TabLayout>(R.id.tbSecondaryCategory)?.removeAllTabs()
        findViewById<TabLayout>(R.id.tbSecondaryCategory)?.removeOnTabSelectedListener(secondaryTabListener)

        when (categoryFeature.type) {
            PrivotorCategoryType.CATEGORY -> {
                findViewById<TabLayout>(R.id.tbSecondaryCategory)?.setSelectedTabIndicatorColor(
                    ContextCompat.getColor(
                        this, R.color.accent
                    )
                )
                // Opening a product group while a template look is active switches back to the
                // user's own selections.
                if (currentLook != "USER_DEFINED_LOOK") {
                    clearSelections()
                }

                categoryFeature.categories?.forEach { category ->
                    findViewById<TabLayout>(R.id.tbSecondaryCategory)?.addTab(
                        findViewById<TabLayout>(R.id.tbSecondaryCategory).newTab().apply {
                            text = getStringResource(this@MainMakeUpActivity, category.localizationKey, category.title)
                            tag = category
                        }
                    )
                }

                findViewById<TabLayout>(R.id.tbSecondaryCategory)?.selectTab(null)
                findViewById<TabLayout>(R.id.tbSecondaryCategory)?.addOnTabSelectedListener(
                    secondaryTabListener
                )
                // As with the main tabs, a pending subcategory with no matching tab selects
                // nothing and is still cleared.
                if (pendingSubCategory != null) {
                    val tabCount = findViewById<TabLayout>(R.id.tbSecondaryCategory)?.tabCount ?: 0
                    for (j in 0 until tabCount) {
                        if (findViewById<TabLayout>(R.id.tbSecondaryCategory)?.getTabAt(j)?.tag == pendingSubCategory) {
                            findViewById<TabLayout>(R.id.tbSecondaryCategory)
                                ?.selectTab(findViewById<TabLayout>(R.id.tbSecondaryCategory)?.getTabAt(j))
                            break
                        }
                    }
                    pendingSubCategory = null
                } else {
                    findViewById<TabLayout>(R.id.tbSecondaryCategory)
                        ?.selectTab(findViewById<TabLayout>(R.id.tbSecondaryCategory)?.getTabAt(0))
                }
            }

            PrivotorCategoryType.LOOKS -> {
                // Color 0 makes the tab indicator fully transparent for looks groups.
                findViewById<TabLayout>(R.id.tbSecondaryCategory)?.setSelectedTabIndicatorColor(0)

                findViewById<TabLayout>(R.id.tbSecondaryCategory)?.addTab(
                    createCategoryTab(tabLayout = findViewById(R.id.tbSecondaryCategory))
                )

                // Here the listener is reattached before the look tabs are added, so selecting the
                // tab whose id equals currentLook inside the loop fires showCategoryProducts at
                // once.
                findViewById<TabLayout>(R.id.tbSecondaryCategory)?.selectTab(null)
                findViewById<TabLayout>(R.id.tbSecondaryCategory)?.addOnTabSelectedListener(
                    secondaryTabListener
                )

                categoryFeature.categories?.forEach { category ->
                    val tab = createCategoryTab(category, findViewById(R.id.tbSecondaryCategory))
                    findViewById<TabLayout>(R.id.tbSecondaryCategory)?.addTab(tab)

                    if (currentLook == category.id) {
                        findViewById<TabLayout>(R.id.tbSecondaryCategory)?.selectTab(tab)
                    }
                }

                // For the sentinel value tab 0, the untagged selection tab, is selected, and the
                // listener then shows the user's selections.
                if (currentLook == "USER_DEFINED_LOOK") {
                    findViewById<TabLayout>(R.id.tbSecondaryCategory)
                        ?.selectTab(findViewById<TabLayout>(R.id.tbSecondaryCategory)?.getTabAt(0))
                }
            }

            else -> {
            }
        }
        findViewById<TabLayout>(R.id.tbSecondaryCategory)?.isVisible = true
    }

    /**
     * Finds the landmark group whose type equals the lowercased feature name and returns its shape
     * at position; a position past the end falls back to the last shape, for example position 5 of
     * three shapes gives the third. A missing group or feature type gives null.
     */
    private fun findMatchingLook(featureType: FeatureType?, position: Int) =
        MakeUpSettingsManager.getInstance().settings?.landmarks?.find { feature ->
            feature.type == featureType?.name?.lowercase(Locale.getDefault())
        }?.let { look ->
            look.shapes.getOrNull(position) ?: look.shapes.lastOrNull()
        }

    /**
     * The color gets a fixed factor of 1.0f here, and transparency is passed as a separate field.
     */
    private fun toDisplayItem(makeUp: MakeUpSelection): MakeupLook.Item {
        return MakeupLook.Item(
            makeUp.shape, MakeupColor(makeUp.product.color, 1.0f), makeUp.type, makeUp.product.transparency
        )
    }

    /**
     * The feature type comes from the look's first render asset; the shape falls back to the
     * type's label, and an unrecognized type is logged and returns null, which callers drop with
     * mapNotNull.
     */
    private fun toLookItem(look: PrivotorLook): MakeupLook.Item? {
        val featureType = FeatureType.LOOKUP.resolve(look.renderAssets.firstOrNull())
        return if (featureType != null) {
            MakeupLook.Item(
                look.renderShape ?: featureType.label,
                MakeupColor(look.product.color, 1.0f),
                featureType,
                look.product.transparency
            )
        } else {
            Log.w(look.javaClass.name, "Makeup type not recognized")
            null
        }
    }

    /**
     * The !! holds when called from showCategoryProducts, which filters out looks whose feature
     * type does not resolve.
     */
    private fun toLookModel(look: PrivotorLook): ProductViewHolder.Model {
        val featureType = FeatureType.LOOKUP.resolve(look.renderAssets.firstOrNull())!!
        return ProductViewHolder.Model(look.product, null, featureType, null, onLookSelected)
    }

    /**
     * Every call clears the rendered look and resets the settings manager; only done = true also
     * wipes selections and the panels, so restoreSelections and showCategoryProducts call it
     * without done to keep selections.
     */
    private fun resetAll(done: Boolean = false) {
        super.applyLook(MakeupLook(emptyList()))
        MakeUpSettingsManager.reset()

        if (done) {
            looksAdapter.selectedPosition = -1
            selections.clear()
            currentLook = "USER_DEFINED_LOOK"

            clearProducts()
            clearSubProducts()
            hideSelectionViews()
        }
    }

    /**
     * Builds at most one item per feature type, in enum order, taking the first matching
     * selection; unlike toDisplayItem, the color factor here is the product's transparency.
     */
    private fun clearSelections() {
        currentLook = "USER_DEFINED_LOOK"
        val items = FeatureType.values().mapNotNull {
            selections.find { s -> s.type == it }?.let {
                MakeupLook.Item(
                    it.shape,
                    MakeupColor(it.product.color, it.product.transparency.toFloat()),
                    it.type,
                    it.product.transparency
                )
            }
        }
        // restoreSelections calls resetAll, which applies an empty look, so the items must be
        // applied after it or they would be wiped.
        restoreSelections()
        super.applyLook(MakeupLook(items))
    }

    /**
     * Fills the main list with one slot per feature type, filled with the selected product or left
     * empty; every slot reports taps to onLookSelected, which acts only on empty ones.
     */
    private fun restoreSelections() {
        looksAdapter.items.clear()
        looksAdapter.selectedPosition = -1
        resetAll()

        val items = mutableListOf<Any>()
        for (featureType in FeatureType.values()) {
            selections.find { it.type == featureType }?.let {
                items.add(ProductViewHolder.Model(it.product, null, featureType, null, onLookSelected))
            } ?: items.add(ProductViewHolder.Model(makeupType = featureType, category = null, baseUrl = null, onItemClicked = onLookSelected))
        }
        looksAdapter.items.addAll(items)

        findViewById<RecyclerView>(R.id.looksList)?.isVisible = true
    }

    /**
     * Lists a subcategory's products under the feature type of its first render asset; if that
     * type does not resolve, the list stays empty.
     */
    private fun loadLooks(category: PrivotorCategory?) {
        looksAdapter.items.clear()
        val featureType = FeatureType.LOOKUP.resolve(category?.renderAssets?.firstOrNull())
        category?.products?.let { products ->
            looksAdapter.items.addAll(products.mapNotNull { product ->
                featureType?.let { ProductViewHolder.Model(product, null, it, "", onProductSelected) }
            })
        }

        // Selects the pending product, otherwise the first product that is already applied
        looksAdapter.selectedPosition = looksAdapter.items.indexOfFirst { item ->
            if (pendingProduct != null && (item as ProductViewHolder.Model).product == pendingProduct) {
                // A matching pending product becomes the current selection, replaces every
                // selection of the same type, is rendered, and is consumed.
                currentSelection = MakeupUtils.withDefaultBaseUrl(MakeUpSelection(item.product!!, item.makeupType, ""))
                selections.removeAll { it.type == item.makeupType }
                selections.add(currentSelection!!)
                pendingProduct = null
                super.applyLook(MakeupLook(selections.map { toDisplayItem(it) }))
                true
            } else {
                // The predicate runs item by item and stops at the first true, so currentSelection
                // ends as whichever item matched first, either as the pending product or as a
                // product already in selections.
                selections.any { selection ->
                    (selection.product == (item as ProductViewHolder.Model).product).also { found ->
                        if (found) {
                            currentSelection = selection
                        }
                    }
                }
            }
        }

        // A non-negative position means the predicate returned true and so set currentSelection,
        // which is why the !! below holds.
        if (looksAdapter.selectedPosition != -1) {
            populateSubProducts(currentSelection!!)
            if (featureType != null) {
                loadRelated(currentSelection?.product!!, featureType)
            }
            showProductDetail(currentSelection?.product!!)
        }

        findViewById<RecyclerView>(R.id.looksList)?.isVisible = true
    }

    /**
     * Shows the shape variants of the selection's feature type; with no landmark group it returns
     * before touching the list.
     */
    private fun populateSubProducts(makeUp: MakeUpSelection) {
        val shapeGroup = MakeUpSettingsManager.getInstance().settings?.landmarks?.find { feature ->
            feature.type == makeUp.type?.name?.lowercase(Locale.getDefault())
        } ?: return

        subProductAdapter.items.clear()
        // With one shape or none the list stays empty and its visibility is not changed; an empty
        // or unknown shape name gives index -1, so nothing is highlighted.
        if (shapeGroup.shapes.size > 1) {
            subProductAdapter.selectedPosition = shapeGroup.shapes.indexOfFirst { makeUp.shape == it.name }
            subProductAdapter.items.addAll(shapeGroup.shapes.map {
                TextureViewHolder.TextureModel(it.thumbnail, it.layers.firstOrNull()?.imageName, it, onTextureSelected)
            })
            findViewById<RecyclerView>(R.id.subProductsList)?.isVisible = true
        }
    }

    /**
     * Renders a template: every recognized look is applied at once, listed as slots, and
     * summarized in the products bar with the category id as endpoint; resetAll without done keeps
     * the user's selections for later.
     */
    private fun showCategoryProducts(category: PrivotorCategory) {
        looksAdapter.items.clear()
        looksAdapter.selectedPosition = -1
        selectedTemplate = null
        resetAll()

        category.looks?.let { looks ->
            selectedTemplate = category
            super.applyLook(MakeupLook(looks.mapNotNull { toLookItem(it) }))

            looksAdapter.items.addAll(looks.filter { FeatureType.LOOKUP.resolve(it.renderAssets.firstOrNull()) != null }.map { toLookModel(it) })
            findViewById<RecyclerView>(R.id.looksList)?.isVisible = true

            updateProductsBar(category.id, category.title, looks.map { it.product })
        }
    }

    /**
     * With no products the bar is left as it was, which after the tab listeners is hidden.
     */
    private fun updateProductsBar(endpoint: String?, title: String?, products: List<PrivotorProduct>) {
        val size = products.size
        if (size > 0) {
            findViewById<TextView>(R.id.barTitle)?.text = title
            findViewById<TextView>(R.id.barCount).text =
                resources.getQuantityString(R.plurals.products_count, size, size)

            // The click handler captures this call's endpoint and product list, so sharing always
            // uses the last bar shown.
            findViewById<TextView>(R.id.shareButton)?.setOnClickListener {
                onShareProductsClick(
                    endpoint, products, it
                )
            }
            findViewById<View>(R.id.productBar)?.isVisible = true
        }
    }

    /**
     * The endpoint and products go to applyProducts; the clicked view is not read.
     */
    private fun onShareProductsClick(endpoint: String?, products: List<PrivotorProduct>, view: View) {
        MakeUpSettingsManager.applyProducts(endpoint, products)
    }

    /**
     * Reloads the catalog on IO for every call and replaces the color list with a removal entry
     * followed by the product's related items; a null catalog leaves the list untouched.
     */
    private fun loadRelated(product: PrivotorProduct, featureType: FeatureType?) {
        lifecycleScope.launch(Dispatchers.IO) {
            val catalog = CategoryRepository.load(
                this@MainMakeUpActivity,
                intent.getStringExtra("ARG_APP_VERSION") ?: "1.0",
                lookProvider
            )
            if (catalog != null) {
                val related = catalog.getProductWithRelated(product, featureType)
                // The list is cleared, the removal entry added and the related products added on
                // Main.
                withContext(Dispatchers.Main) {
                    categoryAdapter.items.clear()
                    // The first entry removes the product from the selection
                    categoryAdapter.items.add(ColorViewHolder.Model(null, onProductUpdated))
                    categoryAdapter.items.addAll(related.map { ColorViewHolder.Model(it, onProductUpdated) })
                    findViewById<RecyclerView>(R.id.categoryList)?.isVisible = true
                }
            }
        }
    }

    /**
     * Binds the detail panel to product and starts two asynchronous queries: checkPurchased sets
     * the favorite state, and queryPrice stores extraData and shows the buy button only for a
     * non-null result.
     */
    private fun showProductDetail(product: PrivotorProduct) {
        findViewById<TextView>(R.id.productInfoButton)?.setOnClickListener { onProductInfoClick(product, it) }
        Glide.with(findViewById<ImageView>(R.id.productImage))
            .load(product.image)
            .into(findViewById<ImageView>(R.id.productImage))
        findViewById<ImageButton>(R.id.productButton)?.setOnClickListener { onProductButtonClick(product, it) }
        findViewById<ImageView>(R.id.favorite)?.setOnClickListener { onFavoriteToggle(product, it) }

        setLoading(true)
        MakeUpSettingsManager.checkPurchased(product) { favorite ->
            setLoading(false)
            findViewById<ImageView>(R.id.favorite)?.isSelected = favorite
        }
        // The button is hidden and the price cleared before the query, so nothing from the
        // previous product stays on screen.
        findViewById<ImageButton>(R.id.productButton)?.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.priceText)?.text = null
        MakeUpSettingsManager.queryPrice(product) { _, result, _ ->
            extraData = result
            findViewById<ImageButton>(R.id.productButton)?.visibility =
                if (result != null) View.VISIBLE else View.INVISIBLE
        }
        findViewById<TextView>(R.id.productName).text = product.title
        findViewById<View>(R.id.productInfo)?.isVisible = true
    }

    private fun onProductInfoClick(product: PrivotorProduct, view: View) {
        MakeUpSettingsManager.selectProduct(product)
    }

    /**
     * The button stays disabled until the purchase callback runs, which prevents a second tap from
     * starting another purchase.
     */
    private fun onProductButtonClick(product: PrivotorProduct, view: View) {
        findViewById<ImageButton>(R.id.productButton).isEnabled = false
        MakeUpSettingsManager.purchase(product, extraData) {
            findViewById<ImageButton>(R.id.productButton).isEnabled = true
        }
    }

    private fun onFavoriteToggle(product: PrivotorProduct, view: View) {
        setLoading(true)
        // The current selected state is sent, and the callback's value becomes the new state.
        MakeUpSettingsManager.applyProduct(product, findViewById<ImageView>(R.id.favorite)?.isSelected == true) { _, favorite ->
            findViewById<ImageView>(R.id.favorite)?.isSelected = favorite
            setLoading(false)
        }
    }

    /**
     * Disconnects the settings manager, collapses the splitter, resets the split to 0 and, once
     * the countdown ends, registers onBitmapReady2 for the next frame.
     */
    private fun onRetakeClick(view: View) {
        MakeUpSettingsManager.disconnect()
        findViewById<VerticalSplitterView>(R.id.splitter).collapse()
        findViewById<AppCompatImageButton>(R.id.splitterToggle).isSelected = false
        super.onSplitPercentChanged(0.0f)

        findViewById<CountDownView>(R.id.countDown).startCountDown {
            super.setOnBitmapReady(onBitmapReady2)
        }
    }

    /**
     * The dialog gets the user's selections when the sentinel look is active and the selected
     * template otherwise.
     */
    private fun showBitmapEditor(bitmap: Bitmap) {
        SelfieResultDialogFragment.newInstance(bitmap).apply {
            if (currentLook == "USER_DEFINED_LOOK") {
                setSelectedProducts(selections)
            } else {
                setSelection(selectedTemplate)
            }
        }.run {
            show(supportFragmentManager, "tag")
        }
    }

    /**
     * The splitter's enabled state decides whether it collapses or expands, the toggle's selected
     * state mirrors the result, and that state is passed to the settings manager.
     */
    private fun onSplitterToggleClick(view: View) {
        val enabled = findViewById<VerticalSplitterView>(R.id.splitter).isEnabled
        val splitter = findViewById<VerticalSplitterView>(R.id.splitter)
        if (enabled) {
            splitter.collapse()
            findViewById<AppCompatImageButton>(R.id.splitterToggle).isSelected = false
        } else {
            splitter.expand()
            findViewById<AppCompatImageButton>(R.id.splitterToggle).isSelected = true
        }
        MakeUpSettingsManager.setEnabled(findViewById<AppCompatImageButton>(R.id.splitterToggle).isSelected)
    }

    /**
     * Returns to the home state; a true "RETAKE SELFIE" flag then starts a new capture by clicking
     * the retake button.
     */
    private fun onSelfieResult(requestKey: String, bundle: Bundle) {
        setPhotoFile(null)

        findViewById<ImageView>(R.id.preview)
            ?.apply {
                setImageBitmap(null)
            }
        findViewById<Group>(R.id.previewGroup).isVisible = true
        updateActionBarTitle()

        if (bundle.getBoolean("RETAKE SELFIE", false)) {
            findViewById<AppCompatImageButton>(R.id.retake)?.performClick()
        }
    }

    /** Supplies the settings manager's deferred value. */
    private object DeferredStringSupplier :
        () -> Deferred<String> by {
            /**
             * The !! throws a NullPointerException at invocation if getToken returns null.
             */
            MakeUpSettingsManager.getToken()!!
        }

    /**
     * Callback that, when [productCode] matches [product], stores the extra data
     * and shows the product button and name.
     */
    private inner class ProductSelectionHandler(
        private val product: PrivotorProduct
    ) : (String, Any?, String?) -> Unit {
        /**
         * Answers whose code differs from product.id are ignored, so the handler only updates the
         * views for its own product.
         */
        override fun invoke(productCode: String, extraData: Any?, displayName: String?) {
            if (productCode == product.id) {
                this@MainMakeUpActivity.extraData = extraData
                findViewById<ImageButton>(R.id.productButton)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.productNameText)?.text = displayName
            }
        }
    }

    /** Stores [bitmap] as the current capture, saves it, then updates the preview on the main thread. */
    private suspend fun captureReady(bitmap: Bitmap) {
        // sourceBitmap and the saved file are set on the calling dispatcher; setting photoFile
        // switches the title and back behavior to the edit state.
        sourceBitmap = bitmap
        setPhotoFile(with(MakeupUtils) { bitmap.saveAsFile(this@MainMakeUpActivity) })
        // The two main-thread blocks run one after the other, so the editor dialog opens after the
        // content group is hidden.
        withContext(Dispatchers.Main) {
            findViewById<ImageView>(R.id.captureImage)?.setImageBitmap(sourceBitmap)
            findViewById<Group>(R.id.contentGroup).visibility = View.GONE
            updateActionBarTitle()
        }
        withContext(Dispatchers.Main) {
            showBitmapEditor(bitmap)
        }
    }

    /** Restores the previous selections. */
    private suspend fun reloadContent() {
        // restoreSelections changes adapters and view visibility, so callers must be on the main
        // thread.
        restoreSelections()
    }

    /** Hides the loading UI, shows the content group and populates it from [model]. */
    private suspend fun revealContent(model: PrivotorResponse?) {
        // A null model hides the loading UI and shows the content but leaves the tabs unchanged.
        findViewById<ProgressBar?>(R.id.loadingProgress)?.visibility = View.GONE
        findViewById<Group?>(R.id.contentGroup)?.visibility = View.VISIBLE
        model?.let { populatePrimaryTabs(it) }
    }

    /**
     * Loads the catalog, then on the main thread stores the category and group found
     * for [feature] and populates the view.
     */
    private suspend fun lookProduct(feature: FeatureType?) {
        // The tabs are rebuilt only when both the catalog and feature are non-null;
        // findCategoryByType's pair supplies the pending group and subcategory.
        val jsonVersion = intent.getStringExtra("ARG_APP_VERSION") ?: "1.0"
        val content = CategoryRepository.load(this, jsonVersion, lookProvider)

        withContext(Dispatchers.Main) {
            if (content != null && feature != null) {
                val result = content.findCategoryByType(feature)
                pendingCategory = result?.first
                pendingSubCategory = result?.second
                populatePrimaryTabs(content)
            }
        }
    }

    /**
     * Wraps [listItems] in [ColorViewHolder.Model]s, appends them to [categoryAdapter],
     * highlights [selectedProduct], and makes the products panel visible.
     */
    private fun showRelated(listItems: List<PrivotorProduct>, selectedProduct: PrivotorProduct) {
        // Items are appended without clearing first, and the cast expects every item to be a
        // ColorViewHolder.Model; a selectedProduct not in the list gives position -1, so nothing
        // is highlighted.
        categoryAdapter.items.addAll(listItems.map { ColorViewHolder.Model(it, onProductUpdated) })
        val position = categoryAdapter.items.indexOfFirst { (it as ColorViewHolder.Model).product == selectedProduct }
        categoryAdapter.setSelectedPosition(position)

        findViewById<RecyclerView?>(R.id.relatedProductsList)?.visibility = View.VISIBLE
    }
}
