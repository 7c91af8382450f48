/*
 * Shows promotions in a RecyclerView, one row per promotion with its text and an optional image.
 * Callers pass a list to setPromotions, which triggers a full rebind. onCreateViewHolder inflates
 * the row layout with the inflater built at construction, and onBindViewHolder hands each
 * promotion to its holder's bind.
 */
package app.ui.adapter

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendenia.marionnaudfrance.R.id as ViewIds
import com.bumptech.glide.Glide
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.application.AppHelper
import com.gartetra.consumeraswatson.model.ProductPromotionsResponse

class PromotionsAdapter(context: Context) :
    RecyclerView.Adapter<PromotionsAdapter.PromotionViewHolder>() {

    private var promotions: List<ProductPromotionsResponse.Promotion> = ArrayList()
    private val inflater: LayoutInflater

    class PromotionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(promotion: ProductPromotionsResponse.Promotion) {
            val textView = itemView.findViewById<TextView>(ViewIds.promotionText)
            // Enrichment content is used whenever it is non-null, and the description only as the
            // fallback. The text is parsed as HTML so tags do not show up as literal text.
            val promoTxt = Html.fromHtml(promotion.enrichmentContent ?: promotion.description)

            // toString keeps the plain characters and drops the styling spans, and trim removes
            // the whitespace that block tags leave at either end.
            textView.text = promoTxt.toString().trim()
            if (!TextUtils.isEmpty(promotion.imageUrl)) {
                itemView.findViewById<ImageView>(ViewIds.promotionImage).visibility = View.VISIBLE
                Glide.with(itemView.context)
                    .load(AppHelper.resolveImageUrl(itemView.context, promotion.imageUrl))
                    .into(itemView.findViewById<ImageView>(ViewIds.promotionImage))
            } else {
                // Holders are recycled, so a row that showed an image before would keep it visible
                // unless it is hidden here.
                itemView.findViewById<ImageView>(ViewIds.promotionImage).visibility = View.GONE
            }
        }

    }

    override fun onBindViewHolder(viewHolder: PromotionViewHolder, i: Int) {
        viewHolder.bind(promotions[i])
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): PromotionViewHolder {
        val view = inflater.inflate(R.layout.item_list_promotion, parent, false)
        return PromotionViewHolder(view)
    }

    fun setPromotions(value: List<ProductPromotionsResponse.Promotion>) {
        promotions = value
        // Every row is redrawn, because the new list is not compared with the old one.
        notifyDataSetChanged()
    }

    init {
        // The inflater is created once here and reused for every row that onCreateViewHolder
        // inflates.
        inflater = LayoutInflater.from(context)
    }

    override fun getItemCount(): Int {
        return promotions.size
    }
}
