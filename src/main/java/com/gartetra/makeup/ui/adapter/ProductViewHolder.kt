/*
 * Binds one row of a makeup picker list that can stand for a bare makeup type, a category or a
 * product. Which of the close, color and try images is shown depends on whether a product is
 * present. The companion factory supplies the layout, the constructor and the Model class to the
 * base holder. onBind fills the name and images from the Model and sends each tap, with the row's
 * current position, to the Model's callback.
 */
package com.gartetra.makeup.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.model.FeatureType
import app.privotor.catalog.PrivotorCategory as MakeupCategory
import app.privotor.catalog.PrivotorProduct as MakeupProduct
import app.ui2.ViewUtilsKt.loadImage
import app.ui2.ViewUtilsKt.setVisible
import app.permissions.MakeupTypeMapper.toResourceId
import com.fendenia.marionnaudfrance.R.layout as LayoutIds
import com.fendenia.marionnaudfrance.R.id as ViewIds
import com.gartetra.makeup.ui.adapter2.BaseViewHolder
import com.gartetra.makeup.ui.adapter2.UiExtensionsKt.getStringResource
import com.gartetra.makeup.ui.adapter2.UiExtensionsKt.loadImage

class ProductViewHolder(itemView: View) : BaseViewHolder<ProductViewHolder.Model>(itemView) {
    /**
     * Product and category default to null, and which of them is set selects one of three bind
     * branches. The callback receives all three values plus the row's position.
     */
    data class Model(val product: MakeupProduct? = null,
                     val category: MakeupCategory? = null,
                     val makeupType: FeatureType?,
                     val baseUrl: String?,
                     val onItemClicked: (adapterPosition:Int, product: MakeupProduct?, category: MakeupCategory?, makeupType:FeatureType?) -> Unit)

    companion object : BaseViewHolder.ViewHolderFactory<ProductViewHolder, Model>() {
        override fun getLayoutRes(): Int = LayoutIds.item_product

        override fun newViewHolder(layout: View) = ProductViewHolder(layout)

        override fun getItemClass(): Class<Model> = Model::class.java
    }

    override fun onBind(item: Model) {
        with(itemView) {
            // isCategory is true exactly when a product is present. With a product, the try image
            // is shown and the close and color images are hidden; without one, the reverse holds.
            val isCategory = item.product != null
            val isProduct = item.category != null
            setVisible(findViewById<ImageView>(ViewIds.imageClose), !isCategory, View.GONE)

            setVisible(findViewById<TextView>(ViewIds.textName), true, View.GONE)
            setVisible(findViewById<ImageView>(ViewIds.imageColor), !isCategory, View.GONE)
            setVisible(findViewById<ImageView>(ViewIds.imageTry), isCategory, View.GONE)

            //no product and no category: show the makeup type itself
            if(item.product == null && item.category == null) {

                findViewById<TextView>(ViewIds.textName)?.text = item.makeupType?.name?.uppercase()
                loadImage(findViewById<ImageView>(ViewIds.imageColor), item.makeupType?.let { toResourceId(it) })

            }else if(item.category != null) {
                // The name comes from a string resource looked up by localizationKey, with the
                // title also passed in, and is then upper-cased. The color image is loaded by the
                // name "makeup_" plus the category id, so id 3 gives "makeup_3".
                findViewById<TextView>(ViewIds.textName)?.text = getStringResource(context, item.category.localizationKey, item.category.title).uppercase()
                loadImage(findViewById<ImageView>(ViewIds.imageColor), "makeup_"+item.category.id, true)

                val imageUrl = ImageUrls.resolve(item.product?.image, item.baseUrl)
                loadImage(findViewById<ImageView>(ViewIds.imageTry), imageUrl)
            }else{
                //product only, load its image from url

                val imageUrl = ImageUrls.resolve(item.product?.image, item.baseUrl)
                loadImage(findViewById<ImageView>(ViewIds.imageTry), imageUrl)
                findViewById<TextView>(ViewIds.textName)?.text = item.product?.title?.uppercase()
            }


            // The lambda reads adapterPosition when the row is tapped, not at bind time, so a row
            // that moved after binding reports its new position. Each bind replaces the previous
            // listener.
            setOnClickListener { item.onItemClicked(adapterPosition, item.product, item.category, item.makeupType) }
        }
    }
}
