/*
 * Shows the current customer's details as a list built from a JSON form definition, and opens an
 * edit screen for a tapped row. On each resume it parses the form from assets and fills empty
 * items from the customer by calling the getter named after each item's submit key. The result is
 * bound to the list through SignupFormAdapter. The click listener set in onViewCreated reads
 * signupFormItems, which onResume assigns only when both a customer and a form are available.
 */
package app.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.fendenia.marionnaudfrance.R.id as ResIds
import app.ui.adapter.SignupFormAdapter
import app.util.ScreenName
import com.google.gson.Gson
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.application.FendeniaApp
import com.fendenia.marionnaudfrance.form.FormLayoutFendenia
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity
import com.gartetra.consumeraswatson.model.Address
import com.gartetra.consumeraswatson.model.Customer
import com.gartetra.consumeraswatson.model.SignupForm
import com.gartetra.consumeraswatson.model.SignupFormItem
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale

class CustomerInfoFragment: ToolbarFragment() {

    /**
     * Assigned in onResume only when a customer and a parsed form exist; the row click listener
     * indexes into it by list position.
     */
    lateinit var signupFormItems: ArrayList<SignupFormItem>
    lateinit var adapter: SignupFormAdapter

    /**
     * Parses form/customer_info_form.json with Gson; on IOException it prints the trace and
     * returns null, so onResume binds nothing.
     */
    private fun loadSignupForm(): SignupForm? {
        return try {
            val inputStream = requireContext().assets.open("form/customer_info_form.json")
            Gson().fromJson(InputStreamReader(inputStream),
                SignupForm::class.java)
        } catch (ex: IOException) {
            ex.printStackTrace()
            null
        }
    }

    /**
     * Returns a new list of the same item objects in the same order, with values set in place;
     * sections and items that already have a localized value are left as they are.
     */
    private fun buildFormItems(context: Context,
                               list: ArrayList<SignupFormItem>,
                               customer: Customer?): ArrayList<SignupFormItem> {
        val mutableList = ArrayList<SignupFormItem>()
        list.forEach {
            if (it.type != SignupFormItem.Type.section &&
                customer != null && TextUtils.isEmpty(it.getLocalizedValue(context))) {

                try {
                    // Read the customer value through the getter matching the item's submit key
                    val submitKey = it.getSubmitKey()
                    // Builds a getter name from the submit key by uppercasing its first letter,
                    // e.g. "firstName" gives "getFirstName"; a key with no such getter throws and
                    // is logged below.
                    val getterName = "get${submitKey.substring(0, 1).uppercase(Locale.getDefault())}${submitKey.substring(1)}"
                    var field = customer.javaClass.getMethod(getterName).invoke(customer)
                    if (field != null) {
                        // Map the title code to a label
                        if (getterName == "getTitleCode") {
                            // title_keys and title_values are parallel arrays, so the label at the
                            // code's index is shown; a code not found gives index -1, which throws
                            // into the catch.
                            val valueMap = context.resources.getStringArray(R.array.title_keys)
                            val labelsList = context.resources.getStringArray(R.array.title_values)
                            val index = valueMap.toList().indexOf(customer.titleCode)
                            it.setValue(labelsList[index])
                        } else {
                            field = customer.javaClass.getMethod(getterName).invoke(customer)
                            if (field is Address.PhoneContact) {
                                // Shown as the country prefix, a space, then the number; an empty
                                // number gives an empty value.
                                it.setValue(if (TextUtils.isEmpty(field.phoneNumber)) "" else FormLayoutFendenia.loader.getPrefixForCountry(context, field.countryIso) + " " + field.phoneNumber)
                            } else if (!TextUtils.isEmpty(field.toString()))
                                it.setValue(field.toString())
                        }
                    }
                } catch (e: Exception) {
                    // A failed lookup only logs under "CUSTOMER"; the item is still added with its
                    // existing value.
                    Log.d("CUSTOMER", e.message?:"null")
                }
            }
            mutableList.add(it)
        }
        return mutableList
    }

    override fun getAnalyticsScreen(): ScreenName {
        return ScreenName.CustomerInfo
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.setTitle(R.string.personal_info)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_create_new_account, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the rows come from a freshly parsed form and the customer the
        // controller returns now.
        context?.let { ctx ->
            val customer = FendeniaApp.controllerFor(ctx)?.getCustomer()
            val form = loadSignupForm()
            if (customer != null && form != null) {
                val list = form.getItemsList()
                signupFormItems = buildFormItems(ctx, list, customer)
                adapter = SignupFormAdapter(activity, signupFormItems)
                requireView().findViewById<ListView>(ResIds.formListView).run {
                    // Inside run, a bare adapter would mean the ListView's own property, so the
                    // fragment's field is named through its label.
                    adapter = this@CustomerInfoFragment.adapter
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // "email" opens ChangeEmailFragment, "pwd" opens PasswordEditFragment, and any other key
        // opens SignupFormItemFragment, all hosted by DetailActivity.
        requireView().findViewById<ListView>(ResIds.formListView).setOnItemClickListener { parent, view, position, id ->
            val item = signupFormItems[position]
            val intent = Intent(activity, DetailActivity::class.java)
            var fragment: ToolbarFragment
            if (item.getSubmitKey() == "email") {
                fragment = ChangeEmailFragment.FACTORY.newInstance(getString(R.string.form_email))
            } else {
                // Strips asterisks and uppercases the placeholder, e.g. "Last name*" becomes "LAST
                // NAME".
                val title = item.getPlaceholder(context).replace("*", "").uppercase(Locale.getDefault())
                if (item.getSubmitKey() == "pwd") {
                    fragment = PasswordEditFragment.newInstance2(item, title)
                } else {
                    fragment = SignupFormItemFragment.newInstance(item, title)
                }
            }
            DetailActivity.putFragmentExtras(fragment, intent)
            startActivity(intent)
        }
    }
}
