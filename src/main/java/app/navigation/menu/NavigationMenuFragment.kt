/*
 * Shows a shopping category menu as an expandable list, with a banner header, loaded through a
 * Retrofit callback. Each onResume requests the menu unless a response has arrived since the last
 * onPause. The category passed to newInstance picks which request is made. The callback then hides
 * the progress bar, fills the header banner and hands the components to the adapter, so
 * onViewCreated must have built the adapter and header first. Taps on children, or on groups with
 * no filtered children, navigate through ShoppingFragment; other groups expand.
 */
package app.navigation.menu

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar

import com.bumptech.glide.Glide
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.application.AppHelper
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity
import com.fendenia.marionnaudfrance.ui.activity.ScannerActivity
import com.fendenia.marionnaudfrance.ui.widget.ConnectionErrorDialogFragment
import com.gartetra.consumeraswatson.model.navigationmenu.NavigationMenuResponse

import com.fendenia.marionnaudfrance.application.FendeniaApp
import app.ui.adapter.NavigationExpandableAdapter
import app.ui.fragment.SearchFragment
import app.util.AppUtils
import app.util.NetworkUtils
import app.util.ScreenName

import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NavigationMenuFragment : BasketFragment() {

    /**
     * Set to true only in onResponse and reset in onPause, so each resume after a pause requests
     * again; a failure leaves it false so the next resume retries.
     */
    private var responseReceived = false

    private val callback: Callback<NavigationMenuResponse> = object : Callback<NavigationMenuResponse> {
        override fun onResponse(call: Call<NavigationMenuResponse>, response: Response<NavigationMenuResponse>) {
            // If the fragment's view is gone by the time the response arrives, it returns before
            // touching the adapter or header.
            val rootView = view ?: return
            hideProgress(rootView.findViewById<ProgressBar>(R.id.progressBar))
            responseReceived = true
            // Retrofit returns a null body for unsuccessful HTTP responses, which falls through to
            // the empty-list branch below.
            val navigationMenuResponse = response.body()
            if (navigationMenuResponse != null) {
                val mobileBanner = navigationMenuResponse.mobileBanner

                if (mobileBanner != null) {
                    // Show mobile banner
                    if (!TextUtils.isEmpty(mobileBanner.media?.url)) {
                        Glide.with(rootView)
                                .load(AppHelper.resolveImageUrl(context, mobileBanner.media!!.url))//media is non-null here, its url was checked above
                                .into(headerView.findViewById<ImageView>(R.id.bannerImage))
                    }
                    if (!TextUtils.isEmpty(mobileBanner.link)) {
                        // The click listener is only attached when a link is present; a null
                        // screen title is passed as an empty string.
                        headerView.setOnClickListener { ShoppingFragment.openLink(activity, mobileBanner.link, getScreenTitle() ?: "") }
                    }
                }


                adapter.setGroups(navigationMenuResponse.getComponents())
            } else {
                // Clearing to an empty list removes groups left from an earlier load.
                adapter.setGroups(listOf<NavigationMenuResponse.Component>())
            }
        }

        // responseReceived is not set here, so the menu is requested again on the next onResume.
        override fun onFailure(call: Call<NavigationMenuResponse>, t: Throwable) {
            hideProgress(view?.findViewById<ProgressBar>(R.id.progressBar))
        }
    }

    lateinit var adapter: NavigationExpandableAdapter

    private lateinit var headerView: View

    /**
     * Read from the arguments on every access; null both when there are no arguments and when
     * newInstance stored a null category.
     */
    private val selectedComponent: NavigationMenuResponse.Component?
        get() = if (arguments != null) requireArguments().getSerializable(ARG_PRODUCT_CATEGORY) as NavigationMenuResponse.Component? else null

    override fun getMenuResId(): Int {
        return R.menu.menu_basket
    }

    override fun isBasketVisible(): Boolean {
        return true
    }

    override fun getAnalyticsScreen(): ScreenName {
        return ScreenName.Shopping
    }

    override fun getScreenTitle(): String? {
        // With no category, the shopping label is uppercased with Locale.ROOT; otherwise the
        // category name is uppercased with the default locale.
        return if (selectedComponent == null) getString(R.string.shopping_label).uppercase(Locale.ROOT) else selectedComponent?.name?.uppercase()
    }

    companion object Factory {

        private const val ARG_PRODUCT_CATEGORY = "ARG_PRODUCT_CATEGORY"

        /**
         * Arguments are always set, even for a null category; null means the top-level menu.
         */
        fun newInstance(component: NavigationMenuResponse.Component?): NavigationMenuFragment {
            val fragment = NavigationMenuFragment()

            val args = Bundle()
            args.putSerializable(ARG_PRODUCT_CATEGORY, component)
            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_navigation_detail_menu, container, false)
    }

    override fun onPause() {
        super.onPause()
        responseReceived = false
    }

    override fun onResume() {
        super.onResume()
        // When offline inside MainTabActivity, the offline dialog fetches on dismiss without
        // checking the connection again; other hosts request nothing while offline.
        if (!responseReceived) {
            if (NetworkUtils.isConnected(context)) {
                fetchMenu()
            } else if (activity != null && activity is MainTabActivity) {
                (activity as MainTabActivity).showOfflineDialog(object : ConnectionErrorDialogFragment.DismissListener {
                    override fun onDismiss() {
                        fetchMenu()
                    }
                })
            }
        }
        // Runs on every resume, whether or not a request is made.
        if (activity is MainTabActivity) {
            (activity as MainTabActivity).findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
        }
    }

    private fun fetchMenu() {

        val rootView = view

        // The progress bar is shown before the request, and hidden again in both callback paths.
        showProgress(rootView?.findViewById<ProgressBar>(R.id.progressBar))

        val component = selectedComponent
        if (component == null) {
            // No category requests the general menu; a category requests the menu for its uid. If
            // controllerFor returns null, no request is made.
            FendeniaApp.controllerFor(context)?.getNavigationMenu(callback)
        } else {
            FendeniaApp.controllerFor(context)?.getNavigationMenuForUser(component.uid, callback)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.searchBar)?.findViewById<AppCompatImageView>(R.id.scanButton)?.visibility = View.VISIBLE
        view.findViewById<View>(R.id.searchBar)?.findViewById<AppCompatImageView>(R.id.searchIcon)?.visibility = View.GONE
        // Making the field unfocusable means a tap opens SearchFragment with an empty query
        // instead of starting text entry.
        view.findViewById<View>(R.id.searchBar)?.findViewById<AppCompatEditText>(R.id.searchInput)?.isFocusable = false
        view.findViewById<View>(R.id.searchBar)?.findViewById<AppCompatEditText>(R.id.searchInput)?.setOnClickListener {
            val fragment = SearchFragment.newInstance("")
            if (activity is MainTabActivity) {
                (activity as MainTabActivity).pushFragment(fragment)
            } else {
                startActivity(DetailActivity.createIntent(context, fragment))
            }
        }

        // Looked up on the root view rather than inside searchBar, and the scanner is started for
        // a result.
        view.findViewById<AppCompatImageView>(R.id.scanButton)?.setOnClickListener {
            val scannerIntent = Intent(context, ScannerActivity::class.java)
            startActivityForResult(scannerIntent, 124)
        }

        // The adapter and header exist only when a context is available here; the callback and the
        // click listeners below rely on both.
        var context = context
        if (context != null) {
            adapter = NavigationExpandableAdapter(context)
            view.findViewById<ExpandableListView>(R.id.navigationList).setAdapter(adapter)

            headerView = LayoutInflater.from(context).inflate(R.layout.navigation_header, null) as View
            view.findViewById<ExpandableListView>(R.id.navigationList).addHeaderView(headerView)

            // Puts the group indicator near the right edge. For example, with a 1080 px screen,
            // padding_4x of 64 and padding_normal of 16, it spans 1016 to 1064.
            view.findViewById<ExpandableListView>(R.id.navigationList).setIndicatorBounds(AppUtils.getScreenWidth(context) - resources.getDimensionPixelSize(R.dimen.padding_4x), AppUtils.getScreenWidth(context) - resources.getDimensionPixelSize(R.dimen.padding_normal))

            // Positions here are group and child indexes, not flat list positions, so the header
            // does not shift them; a null filtered list means no navigation. Returning true marks
            // the click handled.
            view.findViewById<ExpandableListView>(R.id.navigationList).setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
                val subComponent = (adapter.getGroups().get(groupPosition) as NavigationMenuResponse.Component).getFilteredComponents()?.get(childPosition)
                if (subComponent != null) {
                    activity?.let { ShoppingFragment.navigateTo(it, subComponent) }
                }
                true
            }

            // A group whose filtered children are null or empty navigates directly and consumes
            // the click, so it never expands. Returning false lets the list expand or collapse the
            // group as usual.
            view.findViewById<ExpandableListView>(R.id.navigationList).setOnGroupClickListener { expandableListView, view, i, l ->
                val component = adapter.getGroups().get(i) as NavigationMenuResponse.Component

                if (component.getFilteredComponents().orEmpty().isEmpty()) {
                    activity?.let { ShoppingFragment.navigateTo(it, component) }
                    return@setOnGroupClickListener true
                }
                return@setOnGroupClickListener false
            }
        }
    }
}
