/*
 * Shows one product and keeps it current. onCreate takes the product and an optional variant code
 * from the arguments, and onViewCreated wires every view and draws that product at once.
 * loadProduct then fetches the full product by code; on success it replaces the field, redraws,
 * and starts the promotions and PayPal financing requests. bindProduct is the single redraw path,
 * shared by the first draw, the loaded product and refreshView; it needs bindVariants to settle
 * selectedVariantCode before updatePriceAndStock reads it. Network replies check that the view
 * still exists, and the companion's gift-card helpers work on the form view alone, reaching back
 * to the hosting fragment through FragmentManager.findFragment.
 */
package app.ui.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Base64
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.navigation.menu.StoreStockFragment
import app.presenter.CartPresenter
import app.ui.adapter.ProductImagePagerAdapter
import app.ui.adapter.PromotionsAdapter
import app.ui.adapter.VariantAdapter
import app.util.DialogUtils
import app.util.ScreenName
import com.bumptech.glide.Glide
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.R.id as ViewIds
import com.fendenia.marionnaudfrance.application.AppHelper
import com.fendenia.marionnaudfrance.application.FendeniaApp
import com.fendenia.marionnaudfrance.application.config.ConfigKey
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity
import com.fendenia.marionnaudfrance.ui.activity.DetailStoreStockActivity
import com.fendenia.marionnaudfrance.ui.activity.ProductDetailActivityNew
import com.fendenia.marionnaudfrance.ui.widget.CustomDescriptionWebView
import com.fendenia.marionnaudfrance.ui.widget.ProductDetailHeaderScroll
import com.fendenia.marionnaudfrance.utils.AppHelpers
import com.gartetra.consumeraswatson.model.EgiftCardRequest
import com.gartetra.consumeraswatson.model.PaypalTokenResponse
import com.gartetra.consumeraswatson.model.Price
import com.gartetra.consumeraswatson.model.Product
import com.gartetra.consumeraswatson.model.ProductPromotionsResponse
import com.gartetra.consumeraswatson.model.Stock
import com.gartetra.consumeraswatson.ui.widget.ViewPagerSelectorIndicator
import com.google.android.material.snackbar.Snackbar
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The native product page. It shows the product it was opened with at once, then loads the full
 * product by code and redraws: header images, name, brand, price (with the markdown price), the
 * variant picker, stock, add to basket, the e-gift-card form, PayPal financing, promotions and
 * the description.
 */
class ProductDetailFragmentNew : ToolbarFragment(), VariantAdapter.OnVariantSelectedListener,
    ProductImagePagerAdapter.OnImageLoadedListener, ProductDetailHeaderScroll.HeaderCollapseListener {

    /**
     * Assigned in onViewCreated. loadPaypalFinancing hides paypalContainer before each request and
     * again when the token step fails or errors.
     */
    lateinit var paypalContainer: View
    lateinit var paypalInfo: View
    lateinit var paypalMessage: TextView

    /**
     * Starts as the product from the arguments and is replaced by the full product once
     * loadProduct succeeds. Every bind step and click handler reads this field, so reviews and
     * store stock open with whichever product is current at click time.
     */
    private lateinit var product: Product
    /** Code of the chosen variant; null when the product has none to choose. */
    private var selectedVariantCode: String? = null
    private lateinit var cartPresenter: CartPresenter
    private lateinit var imageAdapter: ProductImagePagerAdapter
    private lateinit var variantAdapter: VariantAdapter
    private lateinit var promotionsAdapter: PromotionsAdapter
    /**
     * Exists only between onStart and onStop.
     */
    private var uriObserver: UriChangeObserver? = null
    /**
     * Kept so onDestroyView can cancel it.
     */
    private var productCall: Call<Product>? = null
    private var promotionsCall: Call<ProductPromotionsResponse>? = null
    /**
     * Pairs each gift-card field with the watcher attached to it, so bindGiftCard can remove
     * exactly those listeners. Without this, each redraw would stack another set of watchers on
     * the same fields.
     */
    private val giftCardWatchers = ArrayList<Pair<EditText, TextWatcher>>()

    override fun getAnalyticsScreen(): ScreenName = ScreenName.ProductDetail

    /**
     * Guards against the title being asked for before onCreate has set the product.
     */
    override fun getScreenTitle(): String? = if (::product.isInitialized) product.name else null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or null product argument makes this cast throw, so the fragment must be built
        // through newInstance.
        product = requireArguments().getSerializable(ARG_PRODUCT) as Product
        // May be null or name a variant the product lacks; bindVariants replaces it in either case
        // whenever the product has variants.
        selectedVariantCode = requireArguments().getString(ARG_VARIANT_CODE)
        cartPresenter = CartPresenter(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_product_detail_new, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        paypalContainer = view.findViewById(ViewIds.paypalContainer)
        paypalInfo = view.findViewById(ViewIds.paypalInfo)
        paypalMessage = view.findViewById(ViewIds.paypalMessage)

        val pager = view.findViewById<ViewPager>(ViewIds.imagePager)
        val dots = view.findViewById<ViewPagerSelectorIndicator>(ViewIds.pagerDots)
        imageAdapter = ProductImagePagerAdapter(requireActivity())
        // The listener must be in place before the pager instantiates any page.
        imageAdapter.setListener(this)
        // Tapping a dot moves the pager to that page; the opposite direction, pages moving the
        // dots, is wired by attachTo in bindProduct.
        dots.setPageListener { index -> pager.currentItem = index }

        variantAdapter = VariantAdapter().setOnVariantSelectedListener(this)
        view.findViewById<RecyclerView>(ViewIds.variantsList).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = variantAdapter
        }
        promotionsAdapter = PromotionsAdapter(requireContext())
        view.findViewById<RecyclerView>(ViewIds.promotionsList).apply {
            layoutManager = LinearLayoutManager(context)
            // The list sits inside the page's scroll view, so it scrolls with the page instead of
            // on its own.
            isNestedScrollingEnabled = false
            adapter = promotionsAdapter
        }

        // The collapsing header is driven by the page's scroll view, and this fragment, as its
        // listener, receives onCollapse.
        ProductDetailHeaderScroll()
            .setHeaderView(view.findViewById(ViewIds.productHeader))
            .setContainer(view.findViewById(ViewIds.detailContainer))
            .setViewPager(pager)
            .setSelectorIndicator(dots)
            .setHeroImage(view.findViewById(ViewIds.heroImage))
            .setThumbnailImage(view.findViewById(ViewIds.thumbnailImage))
            .setBadgeImage(view.findViewById(ViewIds.promoBadgeImage))
            .setNavigationIcon(view.findViewById(ViewIds.navigationIcon))
            .setTitleText(view.findViewById(ViewIds.brandText))
            .setInfoLayout(view.findViewById(ViewIds.productInfo))
            .setOverlayView(view.findViewById(ViewIds.overlay))
            .setToolbarContainer(view.findViewById(ViewIds.toolbarContainer))
            .setListener(this)
            .setScrollView(view.findViewById(ViewIds.scrollView))

        view.findViewById<View>(ViewIds.navigationIcon).setOnClickListener { activity?.onBackPressed() }
        view.findViewById<View>(ViewIds.toolbarBack).setOnClickListener { activity?.onBackPressed() }
        view.findViewById<View>(ViewIds.addToCartButton).setOnClickListener { addToBasket() }
        // The product's reviews, and its stock by store, open from the page.
        view.findViewById<View>(ViewIds.reviewsButton).setOnClickListener {
            startActivity(DetailActivity.createIntent(context, ShowAllReviewsFragment.newInstance(product)))
        }
        view.findViewById<View>(ViewIds.storeStockButton).setOnClickListener {
            startActivity(DetailActivity.putFragmentExtras(StoreStockFragment.newInstance(product),
                Intent(context, DetailStoreStockActivity::class.java)))
        }

        val giftCardForm = view.findViewById<View>(ViewIds.giftcardContainer)
        // Typing is capped at GIFT_CARD_MESSAGE_MAX_LENGTH. isGiftCardFormValid checks the same
        // limit again before a purchase.
        giftCardForm.findViewById<EditText>(ViewIds.giftcardMessage).filters =
            arrayOf(InputFilter.LengthFilter(GIFT_CARD_MESSAGE_MAX_LENGTH))
        giftCardForm.findViewById<View>(ViewIds.handDeliveryTab)
            .setOnTouchListener(SwipeLeftListener(giftCardForm, view.context))
        giftCardForm.findViewById<View>(ViewIds.directDeliveryTab)
            .setOnTouchListener(SwipeRightListener(giftCardForm, view.context))
        giftCardForm.findViewById<View>(ViewIds.giftcardButton).setOnClickListener { purchaseGiftCard(giftCardForm) }
        // The form starts in hand delivery, so the recipient email is hidden and not required.
        selectDelivery(giftCardForm, true)

        // The argument product is drawn first so the page is filled while the full product loads.
        bindProduct()
        loadProduct()
    }

    override fun onStart() {
        super.onStart()
        // Redraws the page whenever this product's content URI is notified as changed.
        val ctx = context ?: return
        val observer = UriChangeObserver(this, Handler(Looper.getMainLooper()), ctx)
        // Keyed on the product code held when onStart runs.
        observer.register(Uri.parse("content://${ctx.packageName}/product/${product.code}"))
        // Kept so onStop can unregister it. Each onStart registers a fresh observer, so start and
        // stop pairs never leave two observers registered.
        uriObserver = observer
    }

    override fun onStop() {
        uriObserver?.unregister()
        uriObserver = null
        super.onStop()
    }

    override fun onDestroyView() {
        // A cancelled call reports onFailure with isCanceled set, which loadProduct's callback
        // ignores, so leaving the page shows no error.
        productCall?.cancel()
        promotionsCall?.cancel()
        productCall = null
        promotionsCall = null
        super.onDestroyView()
    }

    /** Draws the current product again in every section. */
    fun refreshView() {
        // Only redraws from the product already held; it does not fetch the product again.
        bindProduct()
    }

    /**
     * Enables the gift-card button only for a purchasable card with an amount and a valid form:
     * recipient and sender names filled, the message within its length and, when the card is
     * sent to the recipient, a valid recipient email.
     */
    fun updateGiftCardButton(view: View, product: Product) {
        // A null from isPurchasable counts as purchasable; only an explicit false disables the
        // button. If the form has no button, nothing changes.
        view.findViewById<View>(ViewIds.giftcardButton)?.isEnabled =
            product.isPurchasable() != false && giftCardAmount(product) != null && isGiftCardFormValid(view)
    }

    override fun onVariantSelected(key: String) {
        // Only the price, stock and basket button are redrawn; the variant list is left as it is.
        selectedVariantCode = key
        updatePriceAndStock()
    }

    /** The first gallery image has loaded (or failed): the thumbnail placeholder is no longer needed. */
    override fun onLoadFinished() {
        // bindProduct makes the thumbnail visible again on every redraw.
        view?.findViewById<View>(ViewIds.thumbnailImage)?.visibility = View.GONE
    }

    /** The content is too short for the header to collapse fully: pads it by the missing amount. */
    override fun onCollapse(amount: Int) {
        view?.findViewById<View>(ViewIds.detailContainer)?.let {
            // Padding accumulates: calls with 40 and then 30 leave the bottom padding 70 above
            // where it started.
            it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, it.paddingBottom + amount)
        }
    }

    private fun loadProduct() {
        // Any missing piece returns silently, before the progress bar is shown.
        val ctx = context ?: return
        val code = product.code ?: return
        val controller = FendeniaApp.controllerFor(ctx) ?: return
        // Both callbacks hide the progress bar again, unless the view is already gone.
        setProgressVisible(true)
        productCall = controller.getProduct2(code, false, object : Callback<Product> {
            override fun onResponse(call: Call<Product>, response: Response<Product>) {
                // A reply arriving after the view is destroyed is dropped.
                if (view == null) return
                setProgressVisible(false)
                val loaded = response.body()
                if (response.isSuccessful && loaded != null) {
                    // Promotions and PayPal financing load only after the full product arrives,
                    // because they use its code and price.
                    product = loaded
                    bindProduct()
                    loadPromotions()
                    loadPaypalFinancing()
                } else {
                    // The argument product stays on screen.
                    showMessage(R.string.product_not_found)
                }
            }

            override fun onFailure(call: Call<Product>, t: Throwable) {
                if (view == null || call.isCanceled) return
                setProgressVisible(false)
                showMessage(R.string.defaultErrorMessage)
            }
        })
    }

    private fun loadPromotions() {
        val ctx = context ?: return
        val code = product.code ?: return
        val controller = FendeniaApp.controllerFor(ctx) ?: return
        promotionsCall = controller.getProductPromotions(code, object : Callback<ProductPromotionsResponse> {
            override fun onResponse(call: Call<ProductPromotionsResponse>, response: Response<ProductPromotionsResponse>) {
                val body = response.body()
                // Normal promotion first, then the gift-with-purchase one; missing ones are
                // dropped. An error reply has no body, so the list comes out empty and the section
                // is hidden.
                showPromotions(listOfNotNull(body?.normalPromotion, body?.gwpPromotion))
            }

            override fun onFailure(call: Call<ProductPromotionsResponse>, t: Throwable) {
                showPromotions(emptyList())
            }
        })
    }

    private fun showPromotions(promotions: List<ProductPromotionsResponse.Promotion>) {
        // Returns before touching the adapter when the view is gone.
        val list = view?.findViewById<View>(ViewIds.promotionsList) ?: return
        promotionsAdapter.setPromotions(promotions)
        list.visibility = if (promotions.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Asks PayPal for a financing offer on the shown price: a client-credentials token first, then
     * the offer, handled by PaypalFinancingCallback. The section stays hidden without the PayPal
     * settings, without a price, or when the token is refused.
     */
    private fun loadPaypalFinancing() {
        val ctx = context ?: return
        // Hidden up front so an earlier offer is not left showing; this method itself only ever
        // hides the section.
        paypalContainer.visibility = View.GONE
        // A config value that is not a String counts as missing.
        val clientId = FendeniaApp.getAppConfig<Any?>(ctx, ConfigKey.PayPalClientId) as? String
        val clientSecret = FendeniaApp.getAppConfig<Any?>(ctx, ConfigKey.PayPalClientSecret) as? String
        val oauthUrl = FendeniaApp.getAppConfig<Any?>(ctx, ConfigKey.PayPalOauthUrl) as? String
        val presentmentUrl = FendeniaApp.getAppConfig<Any?>(ctx, ConfigKey.PayPalPresentment) as? String
        val price = shownPrice()
        val controller = FendeniaApp.controllerFor(ctx)
        if (clientId == null || clientSecret == null || oauthUrl == null || presentmentUrl == null
            || price?.value == null || price.currencyIso == null || controller == null) {
            return
        }
        // The id and secret are joined with a colon and Base64 encoded; NO_WRAP keeps the result
        // on one line with no trailing newline.
        val credentials = Base64.encodeToString("$clientId:$clientSecret".toByteArray(), Base64.NO_WRAP)
        controller.createPaypalToken(credentials, oauthUrl, object : Callback<PaypalTokenResponse> {
            override fun onResponse(call: Call<PaypalTokenResponse>, response: Response<PaypalTokenResponse>) {
                if (view == null) return
                val token = response.body()?.token
                if (!response.isSuccessful || token == null) {
                    paypalContainer.visibility = View.GONE
                } else {
                    // The offer is requested for the price captured before the token request was
                    // sent.
                    controller.createPaypalFinancing(price, token, presentmentUrl,
                        PaypalFinancingCallback(this@ProductDetailFragmentNew))
                }
            }

            override fun onFailure(call: Call<PaypalTokenResponse>, t: Throwable) {
                if (view == null) return
                paypalContainer.visibility = View.GONE
            }
        })
    }

    private fun bindProduct() {
        // Does nothing before the view exists.
        val root = view ?: return
        val name = AppHelper.stripHtml(product.name)
        root.findViewById<TextView>(ViewIds.productNameText).text = name
        root.findViewById<TextView>(ViewIds.toolbar_title).text = name
        val brandText = root.findViewById<TextView>(ViewIds.brandText)
        brandText.text = AppHelper.stripHtml(product.brand)
        brandText.visibility = if (TextUtils.isEmpty(product.brand)) View.GONE else View.VISIBLE
        activity?.title = product.name

        // loadImage hides this view when the brand has no small logo URL.
        loadImage(root.findViewById(ViewIds.heroImage), product.getBrandData()?.smallLogoUrl)
        // The daily offer's badge wins, then the gift-with-purchase badge, then the normal
        // promotion badge; with none of them the view is hidden.
        loadImage(root.findViewById(ViewIds.promoBadgeImage),
            product.dailyOffer?.promoBadge ?: product.gwpPromotionBadge ?: product.normalPromotionBadge)
        // The product image stands in the header until a gallery image has loaded.
        root.findViewById<View>(ViewIds.thumbnailImage).visibility = View.VISIBLE
        loadImage(root.findViewById(ViewIds.thumbnailImage), product.prodImageUrl)

        val pager = root.findViewById<ViewPager>(ViewIds.imagePager)
        // The image list must be set before the adapter is reassigned, so the pager builds its
        // pages from the new list.
        imageAdapter.setImages(product.images)
        // Setting the adapter again drops the pages made for the previous image list.
        pager.adapter = imageAdapter
        // attachTo adds the indicator as a page listener, so the previous registration goes first.
        pager.clearOnPageChangeListeners()
        root.findViewById<ViewPagerSelectorIndicator>(ViewIds.pagerDots).attachTo(pager, imageAdapter)

        // bindVariants must run first: it can change selectedVariantCode, which
        // updatePriceAndStock reads.
        bindVariants(root)
        updatePriceAndStock()

        val description = root.findViewById<CustomDescriptionWebView>(ViewIds.description)
        // A null or empty description hides the view.
        if (TextUtils.isEmpty(product.description)) {
            description.visibility = View.GONE
        } else {
            description.visibility = View.VISIBLE
            description.setText(product.description)
        }

        bindGiftCard(root)
    }

    private fun bindVariants(root: View) {
        // A null map becomes an empty one, so the product simply shows no variant list.
        val variants = AppHelpers.getVariantsMap(product) ?: LinkedHashMap()
        variantAdapter.setVariants(variants)
        // Example: with variant keys A and B and a chosen code Z, a default code of B selects B,
        // while a default code of C, which is not in the map, falls back to A.
        if (variants.isNotEmpty() && !variants.containsKey(selectedVariantCode)) {
            // The code asked for by the caller wins, then the product's default variant, then the
            // first one listed.
            selectedVariantCode = product.defaultVariantCode?.takeIf { variants.containsKey(it) }
                ?: variants.keys.first()
        }
        variantAdapter.notifyDataSetChanged()
        if (variants.isNotEmpty()) {
            // With no variants, selectedVariantCode is left untouched and nothing is marked.
            variantAdapter.setSelectedKey(selectedVariantCode)
        }
        root.findViewById<View>(ViewIds.variantsList).visibility = if (variants.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun selectedOption(): Product.VariantOption? =
        product.variantOptions.firstOrNull { it.code != null && it.code == selectedVariantCode }

    /** The price the customer pays: the markdown price when there is one, else the regular price. */
    private fun shownPrice(): Price? {
        val option = selectedOption()
        // Example: an option with no markdown price and a priceData of 20 gives 20. An option with
        // neither falls back to product.price, never to product.markdownPrice.
        return if (option != null) option.markDownPrice ?: option.priceData ?: product.price
        else product.markdownPrice ?: product.price
    }

    /**
     * Shows the price of the chosen variant (or of the product), with the regular price struck
     * through next to a markdown price unless the brand hides it, and enables adding to the basket
     * only for a purchasable, available choice.
     */
    private fun updatePriceAndStock() {
        val root = view ?: return
        val ctx = root.context
        val option = selectedOption()
        // With an option, the regular price falls back to the product price, but the markdown
        // price comes only from the option.
        val regularPrice = option?.priceData ?: product.price
        val markdownPrice = if (option != null) option.markDownPrice else product.markdownPrice

        val priceView = root.findViewById<TextView>(ViewIds.price)
        val markdownView = root.findViewById<TextView>(ViewIds.markdownPrice)
        val hideMarkdown = AppHelper.isPriceHiddenForBrand(ctx, product.brand)
        // markdownView holds the struck-through regular price, while priceView shows the markdown
        // price. For example, a markdown of 15 and a regular price of 20 show 15, with 20 struck
        // through beside it.
        if (markdownPrice != null) {
            priceView.text = markdownPrice.formattedValue
            if (hideMarkdown || regularPrice == null) {
                markdownView.text = null
                markdownView.visibility = View.GONE
            } else {
                markdownView.text = regularPrice.formattedValue
                markdownView.paintFlags = markdownView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                markdownView.visibility = View.VISIBLE
            }
        } else {
            priceView.text = if (regularPrice == null) "" else product.getFormattedPrice(regularPrice, ctx)
            markdownView.text = null
            markdownView.visibility = View.GONE
        }

        // For the product itself, a null stock also counts as available; only an out-of-stock
        // status blocks it.
        val available = if (option != null) isAvailable(option.stock)
        else product.stock?.stockLevelStatus != Stock.OUT_STOCK
        root.findViewById<View>(ViewIds.stockText).visibility = if (available) View.GONE else View.VISIBLE
        val addButton = root.findViewById<View>(ViewIds.addToCartButton)
        // Gift cards are bought through their form, so the basket button is hidden for them.
        addButton.visibility = if (isGiftCard(product)) View.GONE else View.VISIBLE
        addButton.isEnabled = available && product.isPurchasable() != false
    }

    private fun addToBasket() {
        val ctx = context ?: return
        // A missing controller is treated like a signed-out customer.
        if (FendeniaApp.controllerFor(ctx)?.getCustomer() == null) {
            showLoginAlert()
            return
        }
        // Uses the chosen variant, then the default variant, then the product code; if all are
        // null, nothing is added.
        val code = selectedVariantCode ?: product.defaultVariantCode ?: product.code ?: return
        val addButton = view?.findViewById<View>(ViewIds.addToCartButton)
        // Disabled to block repeat taps; both callbacks re-enable it through updatePriceAndStock,
        // which applies the availability rules again.
        addButton?.isEnabled = false
        setProgressVisible(true)
        cartPresenter.addToCartForced(code, 1, object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (view == null) return
                setProgressVisible(false)
                updatePriceAndStock()
                showMessage(if (response.isSuccessful) R.string.items_added_to_cart else R.string.defaultErrorMessage)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (view == null) return
                setProgressVisible(false)
                updatePriceAndStock()
                showMessage(R.string.defaultErrorMessage)
            }
        })
    }

    private fun bindGiftCard(root: View) {
        val form = root.findViewById<View>(ViewIds.giftcardContainer)
        // Earlier watchers are always removed first, even when the new product turns out not to be
        // a gift card.
        for ((field, watcher) in giftCardWatchers) {
            field.removeTextChangedListener(watcher)
        }
        giftCardWatchers.clear()
        if (!isGiftCard(product)) {
            form.visibility = View.GONE
            return
        }
        form.visibility = View.VISIBLE
        // The watchers are made for the current product, so they are replaced on each redraw.
        watch(form, ViewIds.giftcardRecipientName, RecipientNameWatcher(form, this, product))
        watch(form, ViewIds.giftcardRecipientEmail, EmailWatcher(form, this, product))
        watch(form, ViewIds.giftcardSenderName, SenderNameWatcher(form, this, product))
        watch(form, ViewIds.giftcardMessage, MessageLengthWatcher(form, GIFT_CARD_MESSAGE_MAX_LENGTH, this, product))
        // Example: a message already 35 characters long shows 165 characters left.
        val messageLength = form.findViewById<EditText>(ViewIds.giftcardMessage).text?.length ?: 0
        form.findViewById<TextView>(ViewIds.giftcardCharactersLeft).text =
            getString(R.string.giftcard_message_characterleft_pattern, GIFT_CARD_MESSAGE_MAX_LENGTH - messageLength)
        // Checked now, because the watchers react only to later edits.
        updateGiftCardButton(form, product)
    }

    private fun watch(form: View, fieldId: Int, watcher: TextWatcher) {
        val field = form.findViewById<EditText>(fieldId)
        field.addTextChangedListener(watcher)
        giftCardWatchers.add(Pair(field, watcher))
    }

    /** Adds the e-gift card, as filled in on the form, to the signed-in customer's basket. */
    private fun purchaseGiftCard(form: View) {
        val ctx = context ?: return
        val controller = FendeniaApp.controllerFor(ctx)
        // A null controller also lands here, so controller is non-null below.
        if (controller?.getCustomer() == null) {
            showLoginAlert()
            return
        }
        val amount = giftCardAmount(product)
        // Returns silently; in that state the button is normally already disabled by
        // updateGiftCardButton.
        if (amount == null || !isGiftCardFormValid(form)) return
        val handDelivery = isHandDelivery(form)
        val message = fieldText(form, ViewIds.giftcardMessage)
        val request = EgiftCardRequest(
            amount,
            if (handDelivery) null else fieldText(form, ViewIds.giftcardRecipientEmail).trim(),
            null,
            product.getEGiftCard()?.egiftCardSku ?: product.code,
            if (message.isEmpty()) null else message,
            fieldText(form, ViewIds.giftcardRecipientName),
            handDelivery,
            fieldText(form, ViewIds.giftcardSenderName)
        )
        // Both callbacks re-check the form through updateGiftCardButton instead of simply
        // re-enabling the button.
        val button = form.findViewById<View>(ViewIds.giftcardButton)
        button.isEnabled = false
        setProgressVisible(true)
        controller.purchaseEgiftCard(request, object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (view == null) return
                setProgressVisible(false)
                updateGiftCardButton(form, product)
                showMessage(if (response.isSuccessful) R.string.items_added_to_cart else R.string.defaultErrorMessage)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (view == null) return
                setProgressVisible(false)
                updateGiftCardButton(form, product)
                showMessage(R.string.defaultErrorMessage)
            }
        })
    }

    private fun loadImage(imageView: ImageView, url: String?) {
        // A URL that cannot be resolved clears any earlier load and hides the view.
        // Glide.with(this) ties the load to this fragment's lifecycle.
        val resolved = AppHelper.resolveImageUrl(imageView.context, url)
        if (resolved == null) {
            Glide.with(this).clear(imageView)
            imageView.visibility = View.GONE
        } else {
            imageView.visibility = View.VISIBLE
            Glide.with(this).load(resolved).into(imageView)
        }
    }

    private fun setProgressVisible(visible: Boolean) {
        // With no view, null is passed on to showProgress and hideProgress.
        val progressBar = view?.findViewById<ProgressBar>(ViewIds.progressBar)
        if (visible) showProgress(progressBar) else hideProgress(progressBar)
    }

    private fun showMessage(messageRes: Int) {
        val root = view ?: return
        Snackbar.make(root, messageRes, Snackbar.LENGTH_SHORT).show()
    }

    private fun showLoginAlert() {
        val ctx = context ?: return
        DialogUtils.showThemedDialog(ctx, getString(R.string.error_title), getString(R.string.login_alert_message),
            R.style.AlertDialogStyle)
    }

    companion object {
        private const val ARG_PRODUCT = "product_key"
        private const val ARG_VARIANT_CODE = "variant_code_key"
        /**
         * Shared by the input filter, the message watcher, the characters-left counter and the
         * form check.
         */
        private const val GIFT_CARD_MESSAGE_MAX_LENGTH = 200

        /** The page for [product], with the variant [variantCode] chosen when the product has it. */
        @JvmStatic
        fun newInstance(product: Product, variantCode: String?): ProductDetailFragmentNew {
            val fragment = ProductDetailFragmentNew()
            val arguments = Bundle()
            arguments.putSerializable(ARG_PRODUCT, product)
            // A null code is stored too; bindVariants then picks the default or first variant.
            arguments.putString(ARG_VARIANT_CODE, variantCode)
            fragment.arguments = arguments
            return fragment
        }

        /** Opens the product page for [product]. */
        @JvmStatic
        fun openProduct(activity: Activity, product: Product) {
            activity.startActivity(ProductDetailActivityNew.createIntent(activity, product))
        }

        /** Gift-card form [view]: the buyer receives the card and hands it over; no recipient email. */
        @JvmStatic
        fun showHandDeliveryOptions(view: View) {
            selectDelivery(view, true)
        }

        /** Gift-card form [view]: the card is emailed to the recipient, whose email is asked for. */
        @JvmStatic
        fun showDirectDeliveryOptions(view: View) {
            selectDelivery(view, false)
        }

        private fun selectDelivery(form: View, handDelivery: Boolean) {
            form.findViewById<View>(ViewIds.handDeliveryTab)?.let {
                it.isSelected = handDelivery
                // The tab not in use is dimmed to half opacity; isSelected is what isHandDelivery
                // reads back.
                it.alpha = if (handDelivery) 1f else 0.5f
            }
            form.findViewById<View>(ViewIds.directDeliveryTab)?.let {
                it.isSelected = !handDelivery
                it.alpha = if (handDelivery) 0.5f else 1f
            }
            form.findViewById<View>(ViewIds.giftcardRecipientEmail)?.visibility =
                if (handDelivery) View.GONE else View.VISIBLE
            // Whether the email is required changed, so the page hosting the form checks it again.
            val fragment = try {
                // Throws IllegalStateException when the form is not inside a fragment's view; that
                // case is caught and skips the re-check.
                FragmentManager.findFragment<Fragment>(form) as? ProductDetailFragmentNew
            } catch (e: IllegalStateException) {
                null
            }
            // The product may not be set yet when the form is switched, and checking the button
            // needs it.
            if (fragment != null && fragment::product.isInitialized) {
                fragment.updateGiftCardButton(form, fragment.product)
            }
        }

        /**
         * A missing or unselected hand-delivery tab means direct delivery, so the email becomes
         * required.
         */
        private fun isHandDelivery(form: View): Boolean =
            form.findViewById<View>(ViewIds.handDeliveryTab)?.isSelected == true

        /**
         * A missing field reads as empty, so it fails the required-field checks.
         */
        private fun fieldText(form: View, fieldId: Int): String =
            form.findViewById<EditText>(fieldId)?.text?.toString() ?: ""

        private fun isGiftCardFormValid(form: View): Boolean {
            // Example: in hand delivery, recipient "Ann", sender "Bo" and an empty message pass;
            // in direct delivery, an email of "ann@" fails.
            val emailValid = isHandDelivery(form) ||
                Patterns.EMAIL_ADDRESS.matcher(fieldText(form, ViewIds.giftcardRecipientEmail)).matches()
            return fieldText(form, ViewIds.giftcardRecipientName).isNotEmpty() &&
                fieldText(form, ViewIds.giftcardSenderName).isNotEmpty() &&
                fieldText(form, ViewIds.giftcardMessage).length <= GIFT_CARD_MESSAGE_MAX_LENGTH &&
                emailValid
        }

        private fun isGiftCard(product: Product): Boolean =
            product.getIsEgiftCard() == true || product.getEGiftCard() != null

        /** A fixed card amount when the card has one, else the product's price. */
        private fun giftCardAmount(product: Product): Double? =
            product.getEGiftCard()?.fixedAmount ?: product.price?.value

        /** A variant with no stock data is taken as available; only "outOfStock" blocks it. */
        private fun isAvailable(stock: Stock?): Boolean =
            stock == null || stock.stockLevelStatus != Stock.OUT_STOCK
    }
}
