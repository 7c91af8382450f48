/*
 * Shows a form for creating or editing an address, and sends the result to the presenter.
 * onViewCreated picks a JSON form definition, and when an address was passed it pre-fills the form
 * and wires the delete button. On submit, onSubmitClick splits phone fields, resolves locality and
 * street ids, and copies the address-role flags into the submitted map. It then asks the presenter
 * either to add the address or to update it. The presenter's answer arrives in onAddressChanged,
 * which closes the activity on success or shows an error alert.
 */
package app.address.form

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import app.account.fragments.AbsFormFragment
import app.util.ErrorMessages
import app.util.ScreenName
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.application.AppHelper
import com.fendenia.marionnaudfrance.application.config.ConfigKey
import com.fendenia.marionnaudfrance.form.FormLayoutFendenia
import com.fendenia.marionnaudfrance.form.RegistrationFormController
import com.fendenia.marionnaudfrance.utils.AppHelpers
import com.gartetra.common.form.listener.OnFormActions
import com.gartetra.common.form.model.FormItem
import com.gartetra.common.form.viewholder.VHFormItem
import com.gartetra.common.form.viewholder.VHFormItemPickerLabel
import com.gartetra.consumeraswatson.model.Address
import retrofit2.Response

class AddressFormFragment : AbsFormFragment(), OnFormActions, RegistrationFormController.ResultCallback,
    RegistrationFormController.AddressChangeCallback {


    /**
     * Null while creating a new address; set from the ARG_ADDRESS argument in onViewCreated when
     * editing, which decides between add and update on submit.
     */
    private var address: Address? = null
    /**
     * Defaults to BILLING, is changed only through setAddressType, and is read at submit time by
     * putAddressTypeFlags.
     */
    private var addressType: AddressType = AddressType.BILLING

    enum class AddressType {
        BILLING, SHIPPING, DEFAULT
    }

    companion object Factory {

        /**
         * Every argument key written here is read back in onViewCreated or getScreenTitle, so a
         * renamed key must change in both places.
         */
        fun create(address: Address?, title: String, canBeDeleted: Boolean, isContactAddress: Boolean): AddressFormFragment {
            return AddressFormFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("ARG_ADDRESS", address)
                    putBoolean("ARG_CAN_BE_DELETED", canBeDeleted)
                    putBoolean("ARG_IS_CONTACT_ADDRESS", isContactAddress)
                    putString("ARG_TITLE", title)
                }
            }
        }
    }


    /**
     * Sets the two flags as opposite string values, e.g. SHIPPING gives shippingAddress "1" and
     * billingAddress "0"; DEFAULT leaves the map untouched, and a null map returns null.
     */
    private fun putAddressTypeFlags(map: HashMap<String, Any?>?): HashMap<String, Any?>? {
        when (addressType) {
            AddressType.BILLING -> {
                map?.put("billingAddress", "1")
                map?.put("shippingAddress", "0")
            }
            AddressType.SHIPPING -> {
                map?.put("shippingAddress", "1")
                map?.put("billingAddress", "0")
            }
            else -> {}
        }
        return map
    }

    private fun submitForm(view: View) {
        val submitFormButton = requireView().findViewById<FormLayoutFendenia>(R.id.formLayoutCreateAccount)

        submitFormButton.submit()
    }

    /**
     * Wired to the delete button. An address that is both shipping and billing keeps one role: a
     * contact address loses shipping, any other loses billing, and it is updated rather than
     * removed; an address with a single role is deleted.
     */
    private fun onDefaultAddressClick(itAddress: Address, isContactAddress: Boolean, view: View) {
        if (itAddress.shippingAddress && itAddress.billingAddress) {
            if (isContactAddress) {
              itAddress.setIsShippingAddress(false)
            } else {
                itAddress.setIsBillingAddress(false)
            }
            presenter?.updateAddress(itAddress)
        } else {
            presenter?.deleteAddress(itAddress)
        }

    }

    /**
     * Resolved on each access through requireView, so it may only be read after the view exists.
     */
    override val formLayout: FormLayoutFendenia get() {
        return  requireView().findViewById<FormLayoutFendenia>(R.id.formLayoutCreateAccount)
    }

    override val layoutResId: Int get() {
        return R.layout.address_fragment_form
    }

    override fun onSubmitClick(map: HashMap<String, Any?>?) {
        if (activity != null && map != null) {
            //update phone number fields
            val formLayout = requireView().findViewById<FormLayoutFendenia>(R.id.formLayoutCreateAccount)
            // Only visible international phone items are split, each under its own submit key, in
            // place in the same map the rest of this method fills.
            formLayout.adapter.viewHolders
                ?.filter { it.formItem?.type == "phone_international" && it.isVisible }
                ?.map { it.formItem?.submitKey }?.apply {
                    forEach { key ->
                        AppHelpers.splitPhoneNumber(key, map as HashMap<String, Any>)
                    }
                }

            // Both ids start empty, so an id is sent only when one of the matches below succeeds
            // for the current postcode, city and street.
            map["localityId"] = ""
            map["streetId"] = ""
            // A picked locality counts only if both its postal code and its locality still equal
            // the typed values, e.g. a pick of 75001 and Paris is dropped once the city is edited.
            if (selectedLocality?.postalCode != null && selectedLocality?.postalCode == map["postcode"] && selectedLocality?.locality != null && selectedLocality?.locality == map["city"]) {
                map["localityId"] = selectedLocality!!.localityId
            }
            if (selectedStreet?.streetName != null && selectedStreet?.streetName == map["streetName"]) {
                map["streetId"] = selectedStreet!!.streetId
            }

            // Suggestion lookup ignores case, so a typed city "paris" matches a suggestion "Paris"
            // with the same postcode, and it can replace the id set just above.
            map.takeIf { it["postcode"] != null && it["city"] != null }?.apply {
                localityResponse?.getSuggestions()?.find { it.postalCode.equals(map["postcode"].toString(), true) && it.locality.equals(map["city"].toString(), true)}?.let { map["localityId"] = it.localityId }
            }

            map.takeIf { it["streetName"] != null }?.apply {
                streetResponse?.getSuggestions()?.find { it.streetName.equals(map["streetName"].toString(), true) }?.let { map["streetId"] = it.streetId }
            }

            // Runs after the suggestion lookup so that a still-matching picked locality takes
            // priority over a suggestion's id.
            if (selectedLocality?.postalCode != null && selectedLocality?.postalCode == map["postcode"] && selectedLocality?.locality != null && selectedLocality?.locality == map["city"]) {
                map["localityId"] = selectedLocality!!.localityId
            }

            if (address == null) {
                // For a new address the role flags come from the customer's contact address, or
                // from a blank Address when there is none.
                val defaultAddress = (session?.getCustomer()?.contactAddress ?: Address()).clone()
                defaultAddress.setIsShoppingAddress()
                defaultAddress.serializedProperties().let {

                    // A missing key turns into the string "null" through toString, which is not
                    // empty, so the key is still copied into the map with a null value.
                    it?.takeIf { !TextUtils.isEmpty(it["shippingAddress"].toString()) }?.apply {
                        map["shippingAddress"] = it["shippingAddress"]
                    }
                    it?.takeIf { !TextUtils.isEmpty(it["billingAddress"].toString()) }?.apply {
                        map["billingAddress"] = it["billingAddress"]
                    }
                    it?.takeIf { !TextUtils.isEmpty(it["contactAddress"].toString()) }?.apply {
                        map["contactAddress"] = it["contactAddress"]
                    }
                    it?.takeIf { !TextUtils.isEmpty(it["defaultAddress"].toString()) }?.apply {
                        map["defaultAddress"] = it["defaultAddress"]
                    }
                }
                // Runs after the copied flags, so for BILLING or SHIPPING the chosen type
                // overrides the billing and shipping values taken from the contact address.
                putAddressTypeFlags(map)
                AppHelper.applyAddressFields(address, map)
                presenter?.addAddressFields(map)
            } else {
                // The country code is written onto the edited address itself before its properties
                // are serialized.
                if (map.containsKey("countryIso")) {
                    address!!.country.isocode = map["countryIso"] as String
                }
                address!!.serializedProperties().let { its ->
                    val withShipping = its?.takeIf {
                        !TextUtils.isEmpty(it["shippingAddress"].toString())
                    }
                    if (withShipping != null) {
                        map["shippingAddress"] = its["shippingAddress"]
                    }
                    val withBilling = its?.takeIf {
                        !TextUtils.isEmpty(it["billingAddress"].toString())
                    }
                    if (withBilling != null) {
                        map["billingAddress"] = its["billingAddress"]
                    }
                    val withContact = its?.takeIf { !TextUtils.isEmpty(it["contactAddress"].toString()) }
                    if (withContact != null) {
                        map["contactAddress"] = its["contactAddress"]
                    }
                    // Whenever the edited address carries a non-empty defaultAddress property, the
                    // update sends defaultAddress as "0".
                    its?.takeIf { !TextUtils.isEmpty(it["defaultAddress"].toString()) }?.apply {
                        if (!(session?.getCustomer()?.contactAddress != null && session?.getCustomer()?.contactAddress?.id == address!!.id)) {
                        }
                        map["defaultAddress"] = "0"
                    }
                }
                AppHelper.applyAddressFields(address, map)
                presenter?.updateAddressFields(address!!, map)
            }
        }
    }

    override fun <T> onValueChanged(
        viewHolder: VHFormItem<*, *>?,
        item: FormItem?,
        value: T?,
        valid: Boolean,
    ) {
        // Reacts only to the country picker item; every change still reaches the base class below.
        if (item?.id == "eu_country") {
            address?.let { addr ->
                if (addr.shippingAddress && viewHolder is VHFormItemPickerLabel) {
                }
            }
        }

        super.onValueChanged(viewHolder, item, value, valid)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (context != null) {
            // Arguments are read here rather than in the factory, so the form path is only known
            // once the view exists.
            val address = arguments?.getSerializable("ARG_ADDRESS")
            val path: String
            if (address != null) {
                this.address = address as Address
                // Editing uses the edit form only when the UseNewEditAddress setting is on;
                // creating always uses the standard form.
                path = if ( AppHelper.getBooleanSetting(
                        context, ConfigKey.UseNewEditAddress)
                ) {
                    "forms/address_form_edit.json"
                } else {
                    "forms/address_form.json"
                }
            } else {
                path = "forms/address_form.json"
            }

            requireView().findViewById<FormLayoutFendenia>(R.id.formLayoutCreateAccount).setFormPath(path)

            val canBeDeleted = arguments?.getBoolean("ARG_CAN_BE_DELETED", false) ?: false
            // Holds the ARG_IS_CONTACT_ADDRESS flag and is passed as the contact-address flag to
            // the delete handler.
            val defaultAddress = arguments?.getBoolean("ARG_IS_CONTACT_ADDRESS", false) ?: false

            requireView().findViewById<AppCompatButton>(R.id.deleteButton).visibility = if (canBeDeleted) View.VISIBLE else View.GONE
            requireView().findViewById<AppCompatButton>(R.id.submitButton).setOnClickListener { view ->
                submitForm(view)
            }
            // The delete handler and the form pre-fill are set up only when an address is being
            // edited.
            this.address?.let { itAddress ->
                requireView().findViewById<AppCompatButton>(R.id.deleteButton).setOnClickListener {
                    onDefaultAddressClick(itAddress, defaultAddress, it)
                }
                requireView().findViewById<FormLayoutFendenia>(R.id.formLayoutCreateAccount).setFillObject(itAddress)
            }
            requireView().findViewById<FormLayoutFendenia>(R.id.formLayoutCreateAccount).setEnableAnimations(false);
        }
        // The base class is called after the form path and fill object are set on the layout.
        super.onViewCreated(view, savedInstanceState)
        // Registers this fragment to receive add, update and delete results in onAddressChanged.
        presenter?.addressChangeCallback = this
    }

    override fun getAnalyticsScreen(): ScreenName {
        return ScreenName.Signup
    }

    /**
     * Needs the view to exist when UseNewEditAddress is on. With that setting, the country picker
     * is reset to its first entry and can be changed only for billing addresses.
     */
    fun setAddressType(addressType: AddressType) {
        if (AppHelper.getBooleanSetting(
                context, ConfigKey.UseNewEditAddress)
        ) {
            val countryView =
                requireView().findViewById<FormLayoutFendenia>(R.id.formLayoutCreateAccount)
                    .getViewHolderFromId("eu_country")

            if (countryView is VHFormItemPickerLabel) {
                countryView.selectedPosition = 0
                countryView.setEnabled(addressType == AddressType.BILLING)
            }

        }
        this.addressType = addressType
    }

    /**
     * Runs only while attached to an activity. Success finishes the whole activity, and a failure
     * with a result shows an alert built from it.
     */
    override fun onAddressChanged(success: Boolean, result: Any?, action: RegistrationFormController.ChangeType) {
        activity?.let {
            AppHelper.hideKeyboard(it)
            if (success) {
                it.finish()
            } else {
                if (result != null) {
                    // The result must be a Retrofit Response here; any other non-null type fails
                    // the cast.
                    ErrorMessages.showErrorAlert(it, result as Response<*>)
                }
            }
        }

    }

    override fun getScreenTitle(): String {

        // Falls back to the new-delivery-address string when no title argument was given.
        return arguments?.getString("ARG_TITLE")?:getString(R.string.new_delivery_address)
    }

    /**
     * Required by RegistrationFormController.ResultCallback; address results come through
     * onAddressChanged instead.
     */
    override fun onResult(success: Boolean, result: Any?) {
        // do nothing
    }

    override fun onLoginResult(success: Boolean, result: Any?) {
        // do nothing
    }

}
