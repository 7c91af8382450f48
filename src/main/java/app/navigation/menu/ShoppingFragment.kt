/*
 * Shows a tappable grid of navigation menu entries: the top-level menu when no category is in the
 * arguments, otherwise that category's subtree. On each resume that has no loaded data, loadMenu
 * shows progress and asks the app controller for the menu. menuCallback clears the old entries,
 * pending steps and views, then either redirects for a single component or fills the entries list
 * and starts animateEntriesFrom, which adds one entry view to the FlexboxLayout every 50 ms. The
 * companion builds entry views and sends taps to a category, subcategory or link screen. The
 * search bar opens a SearchFragment, and the scan button starts ScannerActivity, whose barcode
 * result is also sent to a SearchFragment.
 */
package app.navigation.menu

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.flexbox.FlexboxLayout
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.application.AppHelper
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity
import com.fendenia.marionnaudfrance.ui.activity.ScannerActivity
import com.fendenia.marionnaudfrance.ui.widget.BoldTextView
import com.fendenia.marionnaudfrance.ui.widget.ConnectionErrorDialogFragment
import com.fendenia.marionnaudfrance.utils.UriRouter
import com.gartetra.consumeraswatson.model.navigationmenu.NavigationMenuResponse
import com.gartetra.consumeraswatson.model.navigationmenu.NavigationMenuResponse.Component
import com.gartetra.consumeraswatson.model.navigationmenu.NavigationMenuResponse.ComponentType
import com.fendenia.marionnaudfrance.application.FendeniaApp
import app.ui.fragment.SearchFragment
import app.util.AppUtils
import app.util.NetworkUtils
import app.util.ScreenName
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.Serializable
import java.util.Locale

class ShoppingFragment : BasketFragment() {
    /**
     * Set true only by a menu response and reset in onPause, so a resume reloads the menu unless
     * data arrived since the last pause.
     */
    private var dataLoaded = false
    /**
     * This instance's entries; a menu response clears it before refilling, and drops the entries
     * still waiting to be animated.
     */
    private val entries: MutableList<ComponentEntry> = mutableListOf()
    /**
     * Main-looper handler that runs the delayed per-entry steps; the response handler removes all
     * its pending callbacks before refilling.
     */
    private val animationHandler = Handler(Looper.getMainLooper())

    /**
     * Returns the live list itself, so changes a caller makes alter what animateEntriesFrom adds
     * next.
     */
    fun getEntries() = entries

    override fun getMenuResId(): Int {
        return R.menu.menu_basket
    }

    override fun isBasketVisible(): Boolean {
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The superclass's returned view is discarded; the layout inflated below is the one
        // returned.
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_navigation_menu, container, false)
        return view
    }

    /**
     * Chooses full or half width by position; inside a category, positions 0, 3 and 6 are full and
     * 1, 2, 4 and 5 are half, giving one wide row followed by a row of two.
     */
    private fun isRowStart(itemPos: Int): Boolean {
        return if (mProductCategory == null) {
            itemPos == 0                                                // only the first entry spans the full width
        } else {
            itemPos % 3 == 0                                            // every third entry spans the full width
        }
    }

    private fun loadMenu() {
        // The spinner shown here is hidden by onResponse or onFailure of menuCallback.
        showProgress(view?.findViewById<ProgressBar>(R.id.progress_bar))
        if (mProductCategory == null) {
            // With a null controller the safe call skips the request entirely.
            FendeniaApp.controllerFor(context)?.getNavigationMenu(menuCallback)
        } else {
            // Retrieve the product category subcategory tree
            FendeniaApp.controllerFor(context)?.getNavigationMenuForUser(mProductCategory!!.uid, menuCallback)
        }
    }

    override fun onPause() {
        super.onPause()
        // Clearing the flag makes the next onResume reload and rebuild the whole menu.
        dataLoaded = false
    }

    override fun onResume() {
        super.onResume()

        if (!dataLoaded) {
            // When offline, only a MainTabActivity host offers a retry, which loads once its
            // dialog is dismissed; other hosts load nothing until a later resume finds a
            // connection.
            if (!NetworkUtils.isConnected(context)) {
                if (activity != null && activity is MainTabActivity) {
                    (activity as MainTabActivity).showOfflineDialog(object : ConnectionErrorDialogFragment.DismissListener {
                        override fun onDismiss() {
                            loadMenu()
                        }
                    })
                }
            } else {
                loadMenu()
            }
        }

        if (activity is MainTabActivity) {
            (activity as MainTabActivity).findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Inside the search bar the scan icon is shown and the magnifier hidden.
        view.findViewById<View>(R.id.search_bar)?.findViewById<AppCompatImageView>(R.id.action_scan)?.visibility = View.VISIBLE
        view.findViewById<View>(R.id.search_bar)?.findViewById<AppCompatImageView>(R.id.imageMagnify)?.visibility = View.GONE
        // Not focusable, so a tap fires the click listener below instead of starting text entry
        // here.
        view.findViewById<View>(R.id.search_bar)?.findViewById<AppCompatEditText>(R.id.searchBox)?.apply {
            isFocusable = false
        }
        view.findViewById<View>(R.id.search_bar)?.findViewById<AppCompatEditText>(R.id.searchBox)?.setOnClickListener {
            // Opens search with an empty query, pushed in the tab when possible, else in a
            // DetailActivity.
            val searchFragment = SearchFragment.newInstance("")

            if (activity is MainTabActivity) {
                (activity as MainTabActivity).pushFragment(searchFragment)
            } else {
                startActivity(DetailActivity.createIntent(context, searchFragment))
            }
        }
        view.findViewById<AppCompatImageView>(R.id.action_scan)?.setOnClickListener {
            // Request code 124 is the one onActivityResult checks for a scanned barcode.
            startActivityForResult(
                Intent(context, ScannerActivity::class.java),
                124
            )
        }
    }

    /**
     * A menu entry and whether it spans the full width of the container.
     */
    class ComponentEntry(val component: Component?, val fullWidth: Boolean) : Serializable

    /**
     * Retrieve the component data if there is any of this subcategory.
     *
     * @return Component
     */
    private val mProductCategory: Component?
        get() {
            // Null means the top-level menu; this happens with no arguments (createFragment) and
            // also with newInstance(null), since the stored value is then null.
            return if (arguments != null) {
                 requireArguments().getSerializable(ARG_PRODUCT_CATEGORY) as Component?
            } else null
        }

    /**
     * Adds and animates the menu entries one after another, starting at the given position.
     */
    fun animateEntriesFrom(position: Int = 0) {
        // Each step adds its own view and only then schedules the next, so entries appear in order
        // 50 ms apart; six entries take about 300 ms. The chain stops when the fragment has no
        // activity or the position reaches the end of the list.
        activity?.apply {
            if (position < entries.size) {
                animationHandler.postDelayed(Runnable {
                    // Any exception ends the chain silently and no further entries are added.
                    try {
                        val item: ComponentEntry? = entries.get(position)
                        if (item == null) {
                            return@Runnable
                        }
                        val view: View? = createEntryView(this, item.component, item.fullWidth)
                        // The container is looked up on every step; if the fragment's view is
                        // gone, that entry is skipped but the chain goes on.
                        val vw = this@ShoppingFragment.view?.findViewById<FlexboxLayout>(R.id.containerLayout)
                        if (vw != null) {
                            vw.addView(view)
                        }
                        view?.startAnimation(AnimationUtils.loadAnimation(this, R.anim.views_transition_in_right))
                        animateEntriesFrom(position + 1)
                    } catch (ignored: Exception) {
                    }
                }, 50)
                return
            }
        }
    }

    companion object {
        private const val ARG_PRODUCT_CATEGORY = "ARG_PRODUCT_CATEGORY"

        /**
         * Stores the category even when it is null; each screen reads it back through
         * mProductCategory.
         */
        fun newInstance(category: Component?): ShoppingFragment {
            val fragment = ShoppingFragment()
            val args = Bundle()
            args.putSerializable(ARG_PRODUCT_CATEGORY, category)
            fragment.arguments = args
            return fragment
        }

        /**
         * Creates an instance of ShoppingFragment showing the top level navigation menu.
         * @return The newly created ShoppingFragment.
         */
        fun createFragment(): ShoppingFragment {
            return ShoppingFragment()
        }

        /**
         * Builds the entry view corresponding to the passed component's data.
         * @param category the Component that will generate the View.
         * @param fullWidth  indicates if the View should span the full width of the parent, or half of it.
         * @return The inflated view, or null.
         */
        fun createEntryView(context: Activity?, category: Component?, fullWidth: Boolean): View? {
            context?.apply {
                if (category == null) {
                    return null
                }

                val vw = this
                // Example: a 1080 px screen with 32 px normal padding gives width 1048 and height
                // 524, so a half entry is 524 by 524 and a full entry 1048 by 524.
                val width: Int = AppUtils.getScreenWidth(vw) - resources.getDimensionPixelSize(R.dimen.padding_normal)
                val height = (width / 2)
                val actualWidth: Int = if (!fullWidth) {
                    width / 2
                } else {
                    width
                }
                // Inflated without a parent, so the size comes only from the layout params set
                // next.
                val entry: View = LayoutInflater.from(vw).inflate(R.layout.entry_navigation_menu, null)
                entry.layoutParams = ViewGroup.LayoutParams(actualWidth, height)

                // These two uids show a placeholder when the image is empty; any other component
                // loads an image only when its image is non-null.
                if (category.uid == "DailyOffersLink" || category.uid == "DailyOfferBarComponent") {
                    Glide.with(this).load(if (TextUtils.isEmpty(category.image)) R.drawable.flashdeal_placeholder else AppHelper.resolveImageUrl(vw, category.image)).apply(RequestOptions().transform(RoundedCorners(resources.getDimensionPixelSize(R.dimen.navigation_corners)))).into(entry.findViewById<ImageView>(R.id.imageEntry))
                } else {
                    category.image?.let {
                        Glide.with((vw)).load(AppHelper.resolveImageUrl(vw, it)).apply(RequestOptions().transform(RoundedCorners(resources.getDimensionPixelSize(R.dimen.navigation_corners)))).into(entry.findViewById<ImageView>(R.id.imageEntry))
                    }
                }
                entry.findViewById<BoldTextView>(R.id.entryTitle).setText(category.name)
                entry.findViewById<CardView>(R.id.cardEntry).setOnClickListener {
                    // A component with a first level opens another ShoppingFragment; an advanced
                    // navigation bar type or either named uid opens a NavigationMenuFragment;
                    // anything else follows its link.
                    if (category.hasFirstLevel()) {
                        openCategory(vw, category)
                    } else {
                        // navigate to sub menu components when componentType == MrnAdvancedNavigationBarComponent  or category.uid == "InstitutsBarComponent" or category.uid == "MarquesBarComponent"
                        if (category.componentType != null && (category.componentType == ComponentType.MrnAdvancedNavigationBarComponent || category.uid == "InstitutsBarComponent" || category.uid == "MarquesBarComponent")) openSubcategory(vw, category)
                        else navigateTo(vw, category)
                    }
                }
                return entry
            }
            // Reached only when no activity was passed.
            return null
        }

        /**
         * Opens the menu of the passed category, in the tab if possible, else in a new screen.
         */
        fun openCategory(context: Activity?, component: Component?) {
            // Inside the tab activity the tab shows the category; any other host gets a
            // DetailActivity holding a new ShoppingFragment for the component.
            if (context is MainTabActivity) {
                context.showCategory(component)
            } else {
                val intent = Intent(context, DetailActivity::class.java)
                val fragment = newInstance(component)
                DetailActivity.putFragmentExtras(fragment, intent)
                context?.startActivity(intent)
            }
        }

        /**
         * Opens the sub menu components of the passed component, in the tab if possible, else in a new screen.
         */
        fun openSubcategory(context: Activity?, component: Component?) {
            if (context is MainTabActivity) {
                context.showSubcategory(component)
            } else {
                val intent = Intent(context, DetailActivity::class.java)
                val fragment = NavigationMenuFragment.newInstance(component)
                DetailActivity.putFragmentExtras(fragment, intent)
                context?.startActivity(intent)
            }
        }

        /**
         * Use the passed component URL to open the required screen.
         * @param component The Component object containing the required URL.
         */
        fun navigateTo(context: Activity?, component: Component?) {
            // Falls back to the link of the first original component when the component has none
            // of its own.
            val componentLink = component?.link ?: component?.originalComponents?.firstOrNull()?.link
            val componentLabel =
                if (TextUtils.isEmpty(component?.name)) context?.getString(R.string.shopping_label) else component?.name?.uppercase(Locale.ROOT)

            openLink(context, componentLink, componentLabel!!)
        }

        /**
         * Use the passed URL to open the required screen.
         * @param link The URL of the screen to open.
         * @param componentLabel The title of the opened screen.
         */
        fun openLink(context: Activity?, link: String?, componentLabel: String) {
            context?.apply {
                // A null link makes the tap do nothing.
                if (link != null) {
                    UriRouter.openUrl(this, null, link, componentLabel)
                }
            }
        }
    }

    private val menuCallback: Callback<NavigationMenuResponse> = object : Callback<NavigationMenuResponse> {

        override fun onResponse(
            call: Call<NavigationMenuResponse>,
            response: Response<NavigationMenuResponse>
        ) {
            // If the fragment has no view, the response is ignored and dataLoaded stays false, so
            // the next resume reloads.
            view?.apply {
                hideProgress(findViewById<ProgressBar>(R.id.progress_bar))
                dataLoaded = true
                // The list, the pending animation steps and the container are all emptied so a
                // reload after resume does not duplicate entries.
                animationHandler.removeCallbacksAndMessages(null)
                getEntries().clear()
                findViewById<FlexboxLayout>(R.id.containerLayout).removeAllViews()
                response.body()?.apply {
                    val components = getComponents()
                    // A single component is not shown: a link component with a link is opened and
                    // the host finished, and any other type becomes the current category and is
                    // loaded in place, skipping that one-child level. The return also skips the
                    // animation.
                    if (components.size == 1) {
                        val component = components[0]
                        if (component.componentType == ComponentType.CMSLinkComponent) {
                            activity?.apply {
                                if (component.link != null) {
                                    navigateTo(this, component)
                                    finish()
                                }
                            }
                        } else {
                            val bundle = if (arguments != null) requireArguments() else Bundle()

                            // Writing into the existing arguments makes getScreenTitle and later
                            // loads use the new category.
                            bundle.putSerializable(ARG_PRODUCT_CATEGORY, component)
                            arguments = bundle
                            loadMenu()
                        }
                        return
                    } else {
                        // Each index takes its width from isRowStart; an empty list adds nothing
                        // and the animation then does nothing.
                        for (i in 0..components.size - 1) {
                            getEntries().add(ComponentEntry(components.get(i), isRowStart(i)))
                        }
                    }
                }
                animateEntriesFrom()
            }
        }

        override fun onFailure(call: Call<NavigationMenuResponse>, error: Throwable) {
            // Only the spinner is cleared; dataLoaded stays false, so the next resume retries.
            hideProgress(view?.findViewById<ProgressBar>(R.id.progress_bar))
        }
    }

    override fun getAnalyticsScreen(): ScreenName? {
        return ScreenName.Shopping
    }

    /**
     * Retrieve the title of the header of the screen.
     * Will vary regarding user's navigation through the menu.
     */
    override fun getScreenTitle(): String? {

        // The top level uses the shopping label and a category uses its name; either is
        // uppercased, and a category without a name gives a null title.
        val title: String? = if (mProductCategory == null) {
            getString(R.string.shopping_label)
        } else {
            mProductCategory?.name
        }

        if (title != null) {
            return title.uppercase(Locale.ROOT)
        }
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result with a non-null result extra opens search for that barcode; a cancel
        // or a missing extra does nothing, and other request codes go to the superclass.
        if (requestCode == 124) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    data.getStringExtra("result")?.let {
                        val searchFragment = SearchFragment.newInstance(barcode = it)

                        if (activity is MainTabActivity) {
                            (activity as MainTabActivity).pushFragment(searchFragment)
                        } else {
                            startActivity(DetailActivity.createIntent(context, searchFragment))
                        }
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
