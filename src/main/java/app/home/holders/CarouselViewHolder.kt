/*
 * Binds a horizontally scrolling product carousel inside a list row and keeps a row of page dots
 * in step with it. bind installs the adapter, sizes pages so neighbours show at the edges, jumps
 * to the adapter's start position and redraws the dots on every page change. updateDots rebuilds
 * the dot views from scratch each time, using the adapter's real count and its mapping from pager
 * positions.
 */
package app.home.holders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.ui.adapter.ProductCarouselAdapter
import app.util.AppUtils
import com.fendenia.marionnaudfrance.R

class CarouselViewHolder(val context: Context, view: View) : RecyclerView.ViewHolder(view) {
    fun bind(items: List<Any>, onClick: (Any) -> Unit) {

        itemView.findViewById<ViewPager>(R.id.carouselPager).adapter = ProductCarouselAdapter(context, items, object : ProductCarouselAdapter.CarouselItemListener {
            override fun onItemSelected(item: Any?) {
                if (item != null)
                    // Null selections are dropped, so onClick only ever receives an item.
                    onClick.invoke(item)
            }
        })

        // Each page takes 80% of the screen width so the neighbouring pages peek in
        itemView.findViewById<ViewPager>(R.id.carouselPager).setPageTransformer(false) { page,_ ->
            page.layoutParams.width = AppUtils.getScreenWidth(context)*8/10
        }
        // A margin of minus 20% of the screen width draws the 80%-wide pages closer together; on a
        // 1080 px screen each page is 864 px and the margin is -216 px.
        itemView.findViewById<ViewPager>(R.id.carouselPager).pageMargin = -AppUtils.getScreenWidth(context)*2/10


        // Jumps without animation so the row opens directly on the adapter's start page.
        itemView.findViewById<ViewPager>(R.id.carouselPager).setCurrentItem((itemView.findViewById<ViewPager>(R.id.carouselPager).adapter as ProductCarouselAdapter).getStartPosition(), false)

        itemView.findViewById<ViewPager>(R.id.carouselPager).addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) { }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }

            override fun onPageSelected(position: Int) {
                updateDots(context)
            }
        })

        updateDots(context)
    }

    private fun getPagerAdapter(): ProductCarouselAdapter?{
        return itemView.findViewById<ViewPager>(R.id.carouselPager).adapter as? ProductCarouselAdapter
    }

    private fun clearDots(){
        itemView.findViewById<LinearLayout>(R.id.dotsContainer).removeAllViews()
    }

    /**
     * Removes all dots and adds getRealCount of them, marking as active the one whose index equals
     * toRealPosition of the current pager item; with no adapter or a count of zero the container
     * is left empty.
     */
    fun updateDots(context: Context) {
        clearDots()
        getPagerAdapter()?.let {
            val size = it.getRealCount()
            if (size > 0) {
                var position = 0
                while (position < size) {
                    val maskImage = LayoutInflater.from(context).inflate(R.layout.item_list_pagerdot, itemView.findViewById<LinearLayout>(R.id.dotsContainer), false) as ImageView
                    itemView.findViewById<LinearLayout>(R.id.dotsContainer).addView(maskImage)
                    // position++ compares the current index before advancing, so dot 0 is checked
                    // against the first real position.
                    maskImage.setImageResource(if (it.toRealPosition(itemView.findViewById<ViewPager>(R.id.carouselPager).currentItem) == position++) R.drawable.dot_active_search else R.drawable.dot_inactive_search)
                }
            }
        }
    }
}
