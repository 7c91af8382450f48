/*
 * Lays out products in a RecyclerView, grouped under section titles with two products per row.
 * setProductSections flattens a map of titles to products into one list that mixes title strings
 * and ProductCouple wrappers. getItemViewType reports 0 for titles and 1 for couples,
 * onCreateViewHolder picks the matching layout, and onBindViewHolder routes each item to a
 * SectionViewHolder or a CoupleViewHolder. A couple holder fills its two halves through
 * ProductViewHolder. That holder wires taps on the cell and on its add-to-cart button to the two
 * callbacks the adapter holds.
 */
package app.ui.adapter

import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.application.AppHelper
import com.gartetra.consumeraswatson.model.Product

class SelverelProductsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is an inner class so that its click handlers read the adapter's current onProductClick
     * and addToCartListener at the moment of the tap.
     */
    private inner class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(product: Product?) {
            if (product != null) {
                brandView.text = product.brand
                descriptionView.text = product.shortName
                subtitleView.text = product.name
                // Only the first entry of the variant matrix sets the prices. A missing matrix, an
                // empty one or a missing option gives null and takes the clearing branch below.
                val variantOption = product.variantMatrix?.firstOrNull()?.variantOption
                // When the first variant has no option, the price views are cleared so a recycled
                // row does not show the prices it held before.
                variantOption?.apply {
                    // With a markdown price, priceView shows the reduced price and
                    // markdownPriceView shows the regular one, which is later struck through. For
                    // example, a markdown of 19,99 with a regular price of 24,99 gives "19,99" and
                    // a struck "24,99".
                    if (this.markDownPrice != null) {
                        priceView.text = this.markDownPrice.formattedValue
                        markdownPriceView.text = this.priceData.formattedValue

                        priceView.setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.textColor
                            )
                        )
                        markdownPriceView.setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.textColorMarkdown
                            )
                        )

                    } else {
                        // The color is set in this branch too, so a recycled row always gets the
                        // regular text color for its price.
                        priceView.setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.textColor
                            )
                        )
                        priceView.text = this.priceData.formattedValue
                        markdownPriceView.text = null
                    }
                } ?: run {
                    priceView.text = null
                    markdownPriceView.text = null
                }

                // The flag is OR-ed in on every bind and never cleared, so this view always draws
                // struck text. It shows nothing only when its text is null.
                markdownPriceView.paintFlags =
                    markdownPriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

                // Load the image.
                Glide.with(itemView.context)
                    .load(AppHelper.resolveImageUrl(itemView.context, product.prodImageUrl))
                    .addListener(object : RequestListener<Drawable?> {
                        // Both callbacks return false, so Glide goes on to handle the failure or
                        // place the image in the target itself.
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable?>,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable?>?,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }
                    })
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageView)


                val promoImageUrl = AppHelper.resolveImageUrl(itemView.context, product.promoBadgeImageURL)
                Glide.with(itemView.context)
                    .load(promoImageUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(promoImageView)

                // The listeners are replaced on each bind and capture this product, so a recycled
                // cell reports the product it currently shows.
                itemView.setOnClickListener {
                    onProductClick?.invoke(product)
                }
                addToCartButton.setOnClickListener {
                    addToCartListener?.invoke(product)
                }
            }
        }

        /**
         * These views are looked up once, when the holder is created, and belong to one product
         * half of a couple row.
         */
        private val imageView: ImageView = itemView.findViewById(R.id.imageView)
        private val brandView: TextView = itemView.findViewById(R.id.brand)
        private val descriptionView: TextView = itemView.findViewById(R.id.description)
        private val priceView: TextView = itemView.findViewById(R.id.price)
        private val promoImageView: ImageView = itemView.findViewById(R.id.promoImage)
        private val markdownPriceView: TextView = itemView.findViewById(R.id.markdownPrice)
        private val subtitleView: TextView = itemView.findViewById(R.id.subtitle)
        private val addToCartButton: View = itemView.findViewById(R.id.bAddProdToCart)
    }

    /**
     * Holds the one or two products that share a row. Its type is what getItemViewType checks to
     * pick view type 1.
     */
    private inner class ProductCouple(val products: List<Product>)

    private inner class SectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setTitle(title: String) {
            titleView.text = title
        }

        private val titleView: TextView

        init {
            titleView = itemView.findViewById(R.id.title)
        }
    }

    private inner class CoupleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(productCouple: ProductCouple) {
            // Fresh helper holders are built on every bind, so their view lookups run each time.
            // RecyclerView does not manage them; they only fill the two halves.
            val firstProductViewHolder = ProductViewHolder(firstProductView)
            val secondProductViewHolder = ProductViewHolder(secondProductView)
            // Both halves start hidden and are shown only when a product exists for them. So the
            // last row of an odd-sized section shows just the first half.
            firstProductView.visibility = View.GONE
            secondProductView.visibility = View.GONE

            val products = productCouple.products
            if (products.size > 0) {
                firstProductView.visibility = View.VISIBLE
                firstProductViewHolder.bind(products.first())
            }
            if (products.size > 1) {
                secondProductView.visibility = View.VISIBLE
                secondProductViewHolder.bind(products[1])
            }
        }

        private val firstProductView: View = itemView.findViewById(R.id.product0)
        private val secondProductView: View = itemView.findViewById(R.id.product1)
    }

    /**
     * The callback which is called when a product cell is clicked.
     */
    private var onProductClick: ((Product) -> Unit)? = null

    /**
     * This callback is read when the button is tapped, and while it is null the tap does nothing.
     */
    var addToCartListener: ((Product) -> Unit)? = null

    fun setOnProductClick(onProductClick: (Product) -> Unit) {
        this.onProductClick = onProductClick
    }

    /**
     * Stays null until setProductSections runs, and until then the adapter reports zero items.
     */
    private var items: MutableList<Any>? = null

    /**
     * Sections follow the map's key iteration order. For a key with five products, the loop visits
     * indices 0, 2 and 4 and adds the title and then the couples [0,1], [2,3] and [4], four items
     * in all. Keys with null or empty lists add nothing, not even a title.
     */
    fun setProductSections(content: Map<String, List<Product>>) {
        val list = mutableListOf<Any>()
        content.keys.forEach { key ->
            val products = content[key]
            if (!products.isNullOrEmpty()) {
                list.add(key)
                for (i in products.indices step 2) {
                    val productCouple = mutableListOf<Product>().apply {
                        // This check always holds inside the indices. The second check is the one
                        // that keeps the odd tail from reading past the end.
                        if (products.size > i) add(products[i])
                        if (products.size > i + 1) add(products[i + 1])
                    }
                    list.add(ProductCouple(productCouple))
                }
            }
        }
        items = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // Items are either title strings (type 0) or couples (type 1), and onCreateViewHolder uses
        // the same numbers to choose a layout.
        return if (items?.get(position) is ProductCouple) 1 else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Both the holder and the item are type-checked, so a holder paired with an item of the
        // other kind is left unbound instead of failing.
        if (holder is CoupleViewHolder) {
            items?.get(position)?.let { item ->
                if (item is ProductCouple) {
                    holder.bind(item)
                }
            }
        }
        if (holder is SectionViewHolder) {
            items?.get(position)?.let { item ->
                if (item is String) {
                    holder.setTitle(item)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than 0 gets the couple layout.
        return if (viewType == 0) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_list_section_product_selverel, parent, false)
            SectionViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_selverel_item_product_couple, parent, false)
            CoupleViewHolder(view)
        }
    }
}
