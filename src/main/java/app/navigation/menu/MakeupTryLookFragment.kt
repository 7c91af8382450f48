/*
 * Shows a makeup try-a-look screen with a banner sized to the screen width, a disabled action
 * button and an endless pager of look categories. onViewCreated attaches the pager adapter first.
 * It then loads categories on the IO dispatcher and passes the subcategories of the LOOKS category
 * to the adapter on the main thread. Tapping a page calls back into the fragment, which scrolls to
 * that page, stores the category and enables the button. The button opens SelverelActivity with
 * the stored category and finishes the host activity.
 */
package app.navigation.menu

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.privotor.catalog.PrivotorCategory
import app.privotor.catalog.PrivotorCategoryType
import app.assets.CategoryRepository
import app.util.AppUtils
import app.util.ScreenName
import com.bumptech.glide.Glide
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.application.FendeniaApp
import com.fendenia.marionnaudfrance.ui.activity.SelverelActivity
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class MakeupTryLookFragment : BasketFragment() {

    /**
     * Written only by the adapter callback and read by onTryLookClick; stays null until a look is
     * tapped.
     */
    private var selectedCategory: PrivotorCategory? = null

    override fun getMenuResId(): Int {
        return R.menu.menu_empty
    }

    override fun isBasketVisible(): Boolean {
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_selverel_try_look, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The button starts faded and disabled; the adapter callback restores full alpha and
        // enables it once a look is chosen.
        view.findViewById<Button>(R.id.tryLookButton).alpha = .5f
        view.findViewById<Button>(R.id.tryLookButton).isEnabled = false

        // The banner is the screen width minus one normal padding, and half as tall. For example,
        // 1080 − 32 = 1048 px wide gives a height of 524 px.
        val width = AppUtils.getScreenWidth(context) - resources.getDimensionPixelSize(R.dimen.padding_normal)
        val container = view.findViewById<View>(R.id.lookContainer)
        container.layoutParams = LinearLayout.LayoutParams(width, width / 2)
        container.context?.let {
            Glide.with(it)
                .load(R.drawable.bg_makeup_try_a_look)
                .into(container.findViewById<ImageView>(R.id.lookImage))
        }

        container.findViewById<TextView>(R.id.lookTitle).setText(R.string.makeup_try_look)

        view.findViewById<Button>(R.id.tryLookButton).setOnClickListener { onTryLookClick(it) }

        val adapter = CategoryPagerAdapter(requireContext()) { category, position ->
            view.findViewById<ViewPager>(R.id.looksPager).setCurrentItem(position, true)
            selectedCategory = category

            view.findViewById<Button>(R.id.tryLookButton).alpha = 1f
            view.findViewById<Button>(R.id.tryLookButton).isEnabled = true
            view.findViewById<Button>(R.id.tryLookButton).text = getString(R.string.letsgo)
        }
        view.findViewById<ViewPager>(R.id.looksPager).adapter = adapter
        // A negative margin of half the screen width (−540 px on a 1080 px screen) pulls the
        // neighbouring pages into view. offscreenPageLimit keeps three pages on each side
        // instantiated.
        view.findViewById<ViewPager>(R.id.looksPager).pageMargin = -(AppUtils.getScreenWidth(context) * 5 / 10)
        view.findViewById<ViewPager>(R.id.looksPager).offscreenPageLimit = 3

        // The load runs off the main thread, and the adapter and pager are touched only after
        // switching back to Main. A null response or a missing LOOKS category gives the adapter an
        // empty list.
        lifecycleScope.launch(Dispatchers.IO) {
            val categoryResponse = CategoryRepository
                .load(requireContext(), "1.0", pendingSource)

            withContext(Dispatchers.Main) {
                adapter.setItems(
                    categoryResponse
                        ?.categories
                        ?.firstOrNull { it.type == PrivotorCategoryType.LOOKS }
                        ?.categories
                        ?: emptyList()
                )
                // startPosition depends on itemCount, so it must be read after setItems. With 4
                // items it is 200, and 200 % 4 = 0 shows the first look.
                view.findViewById<ViewPager>(R.id.looksPager).currentItem = adapter.startPosition
            }
        }
    }

    /**
     * With no selection, the intent is started without extras.
     */
    private fun onTryLookClick(view: View) {
        val intent = Intent(context, SelverelActivity::class.java)
        selectedCategory?.let {
            intent.putExtra("key_selected_promo", it)
            intent.putExtra("ARG_SELECTED_LOOK", it.id)
        }
        startActivity(intent)
        activity?.finish()
    }

    override fun getAnalyticsScreen(): ScreenName = ScreenName.Makeup

    override fun getScreenTitle(): String = getString(R.string.makeup_title).uppercase(Locale.ROOT)

    /**
     * Reports Int.MAX_VALUE pages and maps each raw position onto the loaded items. Taps are
     * reported through callBack with the raw pager position.
     */
    class CategoryPagerAdapter(
        private val context: Context,
        val callBack: (category: PrivotorCategory, position: Int) -> Unit
    ) : PagerAdapter() {

        // Stays null until setItems runs; pages created before then are inflated but left without
        // image or title.
        var items: List<PrivotorCategory>? = null
            private set

        // Tracks the highlighted frame and the raw pager position of the selection, not the item
        // index.
        var selectedView: View? = null
        var selectedIndex: Int? = null
            private set

        fun setItems(pItems: List<PrivotorCategory>) {
            items = pItems
            notifyDataSetChanged()
        }

        // Endless pager: positions wrap around the loaded items
        override fun getCount() = Int.MAX_VALUE

        val itemCount: Int
            get() = items?.size ?: 0

        // Maps a raw pager position to an item index, for example position 203 with 4 items gives
        // 3.
        fun getRealPosition(position: Int): Int {
            return if (position == 0) 0 else position % itemCount
        }

        // Middle of the endless range, so both directions can be scrolled
        val startPosition: Int
            get() = itemCount * 100 / 2

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val itemSize = AppUtils.getScreenWidth(context) / 2
            // Each page is half the screen width wide and one and a half screen widths tall, for
            // example 540 × 1620 px on a 1080 px screen.
            val itemHeight = AppUtils.getScreenWidth(context) * 3 / 2
            val itemView = LayoutInflater.from(context).inflate(R.layout.entry_makeup_look, container, false)
            itemView.findViewById<View>(R.id.lookItem).layoutParams = RelativeLayout.LayoutParams(itemSize, itemHeight)
            container.addView(itemView)
            // A click listener is attached only when there is an item to show.
            items?.takeIf { it.isNotEmpty() }?.get(getRealPosition(position))?.let { item ->
                Glide.with(itemView.context).load(item.previewImage)
                    .into(itemView.findViewById<ImageView>(R.id.lookImage))
                itemView.findViewById<TextView>(R.id.lookTitle).text = item.title
                itemView.findViewById<View>(R.id.lookItem).setOnClickListener { onItemClicked(position, item, itemView, it) }
            }
            return itemView
        }

        private fun onItemClicked(position: Int, item: PrivotorCategory, itemView: View, it: View) {
            // Tapping the already selected position does nothing, so the callback and highlight
            // are not repeated.
            if (selectedIndex == position)
                return

            callBack(item, position)


            // The new frame gets the violet border, then the previous frame's background is
            // cleared before the new frame is recorded.
            itemView.findViewById<View>(R.id.selectedFrame).background = AppCompatResources.getDrawable(itemView.context, R.drawable.borders_violet)
            selectedView?.background = null
            selectedView?.invalidate()
            selectedView = itemView.findViewById<View>(R.id.selectedFrame)
            selectedIndex = position
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Each page's object is its root view, which matches isViewFromObject.
            container.removeView(obj as View)
        }
    }

    companion object {
        fun createInstance(): MakeupTryLookFragment {
            return MakeupTryLookFragment()
        }
    }

    /**
     * Wrapped in a lambda so the pending source is created only when invoked, not when the
     * fragment is constructed.
     */
    private val pendingSource: () -> Deferred<String> = {
        SelverelActivity.createPendingSource(FendeniaApp.getInstance())
    }
}
