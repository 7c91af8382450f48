/*
 * Shows the customer's shipping and billing addresses as one sectioned list and opens a detail
 * screen to edit one or add a new one. Each time the fragment resumes it shows the progress bar
 * and asks the customer to load its addresses. The callback hides the bar and, on success,
 * rebuilds sectionItems as a header followed by that group's addresses, then hands the list to the
 * adapter. Row clicks index straight into sectionItems, so the field and the adapter's items must
 * stay in the same order. Opening a detail puts one of two edit fragments, chosen by a config
 * setting, into a DetailActivity intent.
 */
package app.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.fragments.AddressEditFragment
import app.address.form.AddressFragment
import app.home.holders.ClickableHolder
import app.network.ApiController
import app.ui.adapter.AddressListAdapter
import app.ui.adapter.StoreDetailAdapter
import app.util.ScreenName
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.application.AppHelper
import com.fendenia.marionnaudfrance.application.FendeniaApp
import com.fendenia.marionnaudfrance.application.config.ConfigKey
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity
import com.gartetra.consumeraswatson.model.Address
import retrofit2.Response

class AddressesFragment : ToolbarFragment() {

    /**
     * Created in onCreateView; the private setter keeps replacement inside this fragment.
     */
    var adapter: AddressListAdapter? = null
        private set

    /**
     * Mixed list of SectionItem headers and Address rows, shared by the adapter and the click
     * handler; adapter positions are used directly as indexes into it.
     */
    var sectionItems: ArrayList<Any> = ArrayList<Any>()

    /**
     * Passes no address, so the form starts empty and both address flags computed in
     * openAddressDetail come out false.
     */
    private fun onAddNewAddressClick(fragment: AddressesFragment, view: View) {
        val title = fragment.getString(R.string.new_delivery_address)
        openAddressDetail(null, title)
    }

    private fun onAddressesLoaded(
        controller: ApiController,
        activity: FragmentActivity,
        success: Boolean,
        response: Response<*>?,
        error: Throwable?
    ) {
        // The progress bar is hidden whether or not the load succeeded.
        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE

        if (success) {
            // A new list is built instead of clearing the old one, so the adapter is handed a
            // fresh reference.
            sectionItems = ArrayList<Any>()
            // With no customer the new list stays empty and the adapter is given no rows.
            controller.getCustomer()?.let { cust ->
                if (cust.shippingAddresses.size > 0) {
                    // Example: two shipping and one billing address give five items: header, two
                    // addresses, header, one address; an empty group gets no header at all.
                    sectionItems.add(StoreDetailAdapter.SectionItem(activity.getString(R.string.delively_address_label)))
                    sectionItems.addAll(cust.shippingAddresses)
                }
                if (cust.billingAddresses.size > 0) {
                    sectionItems.add(StoreDetailAdapter.SectionItem(activity.getString(R.string.billing_address_label)))
                    sectionItems.addAll(cust.billingAddresses)
                }
            }
            adapter?.setItems(sectionItems)
        }
    }

    private fun openAddressDetail(address: Address?, title: String?) {
        val detailIntent = Intent(activity, DetailActivity::class.java)

        // Takes the address's own contactAddress flag, or false when adding a new address.
        val isContactAddress =
            address?.let { it.contactAddress } ?: false

        // The UseNewEditAddress setting picks which form fragment handles the edit; both receive
        // the same four arguments.
        val detailFragment = if (AppHelper.getBooleanSetting(context, ConfigKey.UseNewEditAddress)) {
            AddressFragment.newInstance(
                address,
                title,
                isNonContactAddress(address),
                isContactAddress
            )
        } else {
            AddressEditFragment.newInstance(address, title, isNonContactAddress(address), isContactAddress)
        }

        // The fragment is stored as intent extras so DetailActivity can host it.
        DetailActivity.putFragmentExtras(detailFragment, detailIntent)
        startActivity(detailIntent)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.setTitle(R.string.addresses)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_addresses, container, false)
        // Force-unwrapped, so the view must only be created while the fragment is attached to an
        // activity.
        adapter = AddressListAdapter(activity!!)

        val recyclerView = view.findViewById<RecyclerView>(R.id.listView)
        recyclerView.setLayoutManager(LinearLayoutManager(context))
        // Header rows ignore clicks; an address row takes its title from the nearest header above
        // it, so a billing address opens under the billing label.
        adapter?.setOnItemClickListener(object : ClickableHolder.OnItemClickListener {
            override fun onClick(pos: Int, v: View) {
                if (sectionItems.get(pos) is Address) {
                    val a = sectionItems.get(pos) as Address
                    val title = findSectionTitle(sectionItems, pos)
                    openAddressDetail(a, title)
                }
            }
        })

        recyclerView.setAdapter(adapter)
        val divider = DividerItemDecoration(activity!!, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(activity!!, R.drawable.list_divider)
        // The divider is added only when the drawable resolves; otherwise the list has none.
        drawable?.let {
            divider.setDrawable(it)
            recyclerView.addItemDecoration(divider)
        }

        // The add button's caption uses the same string that onAddNewAddressClick passes as the
        // new form's title.
        view.findViewById<View>(R.id.addNewAddressButton)
            .setOnClickListener { v -> onAddNewAddressClick(this@AddressesFragment, v) }
        (view.findViewById<TextView>(R.id.buttonTitle))
            .setText(R.string.new_delivery_address)

        return view
    }

    /**
     * Loading here rather than once in onCreateView refreshes the list after coming back from an
     * edit screen.
     */
    override fun onResume() {
        super.onResume()
        activity?.let { activity ->
            val controller: ApiController? = FendeniaApp.controllerFor(activity)
            view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            // Loading starts only when both a controller and a customer exist.
            val customer = controller?.getCustomer() ?: return
            customer.loadAddresses(controller.getApiService()) { success, response, error ->
                onAddressesLoaded(controller, activity, success, response, error)
            }
        }
    }

    override fun getAnalyticsScreen(): ScreenName {
        return ScreenName.Addresses
    }

    companion object {
        // Walks back from the position to the nearest section header
        private fun findSectionTitle(items: ArrayList<*>, position: Int): String {
            var i = position
            while (i >= 0) {
                if (items[i] is StoreDetailAdapter.SectionItem) {
                    return (items[i] as StoreDetailAdapter.SectionItem).text
                }
                i--
            }
            // Reached only when no header sits at or before the position.
            return ""
        }
    }

    /**
     * True only for an existing address whose id differs from the customer's contact address; a
     * null address, or a missing activity, controller, customer or contact address, all give
     * false.
     */
    private fun isNonContactAddress(addr: Address?): Boolean {
        if (addr == null) return false
        val api = activity?.let { act ->
            FendeniaApp.controllerFor(act)
        }
        val customer = api?.getCustomer() ?: return false
        val contact = customer.contactAddress ?: return false
        return addr.id != contact.id
    }
}
