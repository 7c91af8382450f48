/*
 * Base fragment for a configurable form screen. Subclasses supply the layout resource and the form
 * layout. This class inflates the view, registers itself for form events, creates a
 * RegistrationFormController in onViewCreated and destroys it in onDestroyView. Most of the work
 * happens in onValueChanged, which reacts to each field edit: a country change swaps validation
 * rules, some fields reload the layout, and autocomplete fields start Retrofit lookups whose
 * callbacks push suggestion lists back into the view holder. A picked suggestion comes back as
 * JSON and is parsed to fill related fields, and the picked locality and street are kept so later
 * edits can tell a pick from typing.
 */
package app.account.fragments

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import com.google.common.base.CaseFormat
import com.google.gson.Gson
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.application.AppHelper
import com.fendenia.marionnaudfrance.application.FendeniaApp
import com.fendenia.marionnaudfrance.application.config.ConfigKey
import com.fendenia.marionnaudfrance.application.config.EBillingConfig
import com.fendenia.marionnaudfrance.application.config.ValRule
import com.fendenia.marionnaudfrance.form.FormLayoutFendenia
import com.fendenia.marionnaudfrance.form.RegistrationFormController
import com.fendenia.marionnaudfrance.ui.activity.DisclaimerActivity
import com.gartetra.common.form.listener.OnFormActions
import com.gartetra.common.form.model.FormItem
import com.gartetra.common.form.model.ValidationRule
import com.gartetra.common.form.viewholder.VHFormItem
import com.gartetra.common.form.viewholder.VHFormItemAutocompleteTextField
import com.gartetra.common.form.viewholder.VHFormItemInternationalPhoneNumber
import com.gartetra.common.form.viewholder.VHFormItemTextField
import com.gartetra.consumeraswatson.model.inputAssistence.InputAssistenceLocalityResponse
import com.gartetra.consumeraswatson.model.inputAssistence.InputAssistencePhoneNumberResponse
import com.gartetra.consumeraswatson.model.inputAssistence.InputAssistenceResponse
import com.gartetra.consumeraswatson.model.inputAssistence.InputAssistenceStreetResponse
import app.ui.fragment.ToolbarFragment
import java.util.LinkedList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as the form's action listener and as both result and login callback of the controller it
 * creates, so those callbacks are wired to whatever the concrete subclass implements.
 */
abstract class AbsFormFragment: ToolbarFragment(), OnFormActions, RegistrationFormController.ResultCallback, RegistrationFormController.LoginCallback {

    /**
     * Layout resource that onCreateView inflates without attaching it to the container.
     */
    abstract val layoutResId: Int

    /**
     * Used for every view-holder lookup and layout reload, and registered in onViewCreated, so it
     * must be usable once the view exists.
     */
    abstract val formLayout: FormLayoutFendenia

    /**
     * Null until onViewCreated builds it; onDestroyView calls destroy on it, and the next
     * onViewCreated replaces it.
     */
    var presenter: RegistrationFormController? = null

    /**
     * Read from AppHelper in onViewCreated; while it is null the eu_country branch of
     * onValueChanged does nothing and countries stays null.
     */
    private var countryProvider: EBillingConfig? = null

    /**
     * Active rule set, starting as the provider's default rules and replaced by the rules of the
     * chosen country; applyPostcodeRule searches it by rule type.
     */
    private var countries: List<ValRule>? = null

    /**
     * Locality parsed from a picked suggestion; it decides whether typed text still matches a
     * pick, and street lookups are only made while it is set.
     */
    var selectedLocality: InputAssistenceLocalityResponse.Suggestion? = null

    /**
     * Street parsed from a picked suggestion, compared with later streetName input to skip
     * redundant lookups.
     */
    var selectedStreet: InputAssistenceStreetResponse.Suggestion? = null

    /**
     * Body of the latest locality lookup, or null after a failure or an unsuccessful response.
     */
    var localityResponse: InputAssistenceLocalityResponse? = null

    /**
     * Body of the latest street lookup, set by the inline callback in onValueChanged, or null
     * after a failure or an unsuccessful response.
     */
    var streetResponse: InputAssistenceStreetResponse? = null

    /**
     * Pending locality request, cancelled before each new one so only the most recent lookup stays
     * in flight.
     */
    private var localityCall: Call<InputAssistenceLocalityResponse>? = null

    /**
     * Pending street request, handled the same way as localityCall.
     */
    private var streetCall: Call<InputAssistenceStreetResponse>? = null

    /**
     * Holds the fragment so it can store the response and reuse toLocalityLists; onResponse casts
     * the holder to VHFormItemAutocompleteTextField, so it is only created with such holders.
     */
    private class LocalityCallback(private val viewHolder: VHFormItem<*, *>?,
            val fragment: AbsFormFragment) : Callback<InputAssistenceLocalityResponse> {

        override fun onFailure(call: Call<InputAssistenceLocalityResponse>, t: Throwable) {

            // On failure the suggestions are cleared only when the holder is an autocomplete
            // field.
            if (viewHolder is VHFormItemAutocompleteTextField) {
                fragment.localityResponse = null
                viewHolder.setValue(emptyList<Any>())
            }
        }

        override fun onResponse(call: Call<InputAssistenceLocalityResponse>, response: Response<InputAssistenceLocalityResponse>) {

            // The stored response and the list pushed below come from the same body, so the two
            // stay in step.
            fragment.localityResponse = if (response.isSuccessful) response.body() else null

            // A successful body without suggestions makes toLocalityLists return null, and the
            // field then gets an empty list.
            if (response.isSuccessful) {
                (viewHolder as VHFormItemAutocompleteTextField).setValue(fragment.toLocalityLists(response.body()) ?: emptyList<Any>())
            } else {
                (viewHolder as VHFormItemAutocompleteTextField).setValue(emptyList<Any>())
            }
        }
    }

    /**
     * Suggestion callback for the remaining autocomplete fields; it has no fragment reference, so
     * it uses the companion toSuggestions and keeps no response.
     */
    private class AddressCallback(private val viewHolder: VHFormItem<*, *>?) :
            Callback<InputAssistenceResponse> {

        override fun onFailure(call: Call<InputAssistenceResponse>, t: Throwable) {
            if (viewHolder is VHFormItemAutocompleteTextField) {
                (viewHolder as VHFormItemAutocompleteTextField).setValue(emptyList<Any>())
            }
        }

        override fun onResponse(call: Call<InputAssistenceResponse>,
                response: Response<InputAssistenceResponse>) {
            if (response.isSuccessful) {
                (viewHolder as VHFormItemAutocompleteTextField).setValue(toSuggestions(response.body()) ?: emptyList<Any>())
            } else {
                (viewHolder as VHFormItemAutocompleteTextField).setValue(emptyList<Any>())
            }
        }
    }

    /**
     * Writes the phone number from the lookup back into the field only when the typed digits do
     * not already contain it; for example typed 612345678 and returned 612345678 leave the field
     * unchanged. Failures are ignored.
     */
    private class PhoneNumberCallback(private val number: String,
        private val viewHolder: VHFormItem<*, *>?) :
            Callback<InputAssistencePhoneNumberResponse> {

        override fun onFailure(call: Call<InputAssistencePhoneNumberResponse>, t: Throwable) {}

        override fun onResponse(call: Call<InputAssistencePhoneNumberResponse>,
                response: Response<InputAssistencePhoneNumberResponse>) {
            if (response.isSuccessful) {
                response.body()?.phone?.let { phone ->
                    if (!number.contains(phone)) {
                        (viewHolder as VHFormItemInternationalPhoneNumber).setValue(phone)
                    }
                }
            }
        }
    }

    /**
     * Builds two parallel lists: the labels shown in the dropdown, and at the same index each
     * suggestion serialized to JSON, which onValueChanged parses back when the user picks one. Two
     * suggestions give [[label1, label2], [json1, json2]]. Returns null when the response or its
     * suggestions are missing.
     */
    private fun toLocalityLists(
        response: InputAssistenceLocalityResponse?
    ): Array<LinkedList<String>>? {
        return if (response == null || response.getSuggestions() == null) {
            null
        } else {
            val suggestions = response.getSuggestions()
            val lst = LinkedList(suggestions.map { it.label })
            return arrayOf(
                lst, LinkedList(suggestions.map { Gson().toJson(it) })
            )
        }
    }

    /**
     * Same two-list shape as toLocalityLists, for street suggestions; the inline street callback
     * in onValueChanged uses it.
     */
    private fun toStreetLists(
        response: InputAssistenceStreetResponse?
    ): Array<LinkedList<String>>? {
        return if (response == null || response.getSuggestions() == null) {
            null
        } else {
            val suggestions = response.getSuggestions()
            val lst = LinkedList(suggestions.map { it.label })
            return arrayOf(
                lst, LinkedList(suggestions.map { Gson().toJson(it) })
            )
        }
    }

    /**
     * Applies any rule type, not only postcodes. It takes the first rule in countries whose type
     * matches and replaces the item's validationRules with that one rule: its id as text, its
     * regex and its resolved message. When the item or countries is null, or no rule matches, the
     * item keeps its previous rules.
     */
    private fun applyPostcodeRule(item: FormItem?, ruleType: String?) {
        item?.let { formItem ->
            countries?.find { it.type == ruleType }?.let { rule ->
                val list = ArrayList<ValidationRule>()
                list.add(ValidationRule().apply {
                    ruleId = "${rule.id}"
                    regexPattern = rule.regex
                    message = AppHelper.resolveStringResource(context, rule.message)
                })
                formItem.validationRules = list
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutResId, container, false)
    }

    override fun onDestroyView() {
        presenter?.destroy()
        super.onDestroyView()
    }

    /**
     * A null action only logs. Actions starting with disclaimer_ open DisclaimerActivity with the
     * full action string; show_password toggles masking on the text field whose submitKey matches.
     */
    override fun onActionPerformed(action: String?, submitKey: String?) {
        if (action != null) {
            if (action.startsWith("disclaimer_")) {
                context?.let {
                    startActivity(DisclaimerActivity.createIntent(it, action))
                }
            }

            if (action == "show_password") {
                formLayout.adapter.viewHolders?.find { it.submitKey == submitKey }?.let {
                    if (it is VHFormItemTextField) {
                        it.formItem?.let { formItem ->
                            if (formItem.secure == true) {
                                formItem.secure = false
                                formItem.actionIcon = "login_psw_hide"
                            } else {
                                formItem.secure = true
                                formItem.actionIcon = "login_psw_show"
                            }
                            // Rebinding makes the view pick up the changed secure flag and icon
                            // from the FormItem.
                            it.bindView(formItem)
                        }
                    }
                }
            }
        }
        Log.d("AbsFormFragment", "Action performed $action submitKey $submitKey")
    }

    /**
     * Runs a fixed series of independent steps on every edit: country rules, layout reloads,
     * mirroring into hidden duplicates, parsing picked suggestions, starting lookups, phone
     * assistance and the exclusive marketing checkboxes. No step stops the later ones.
     */
    override fun <T> onValueChanged(viewHolder: VHFormItem<*, *>?, formItem: FormItem?,
            value: T?, isVisible: Boolean) {

        countryProvider?.let { provider ->
            formItem?.let {
                // Only the eu_country item changes rules, and only while countryProvider exists.
                when (it.id) {
                    "eu_country" -> {

                        if (value != null) {
                            // The value is an index into provider.countries; for example a value
                            // of 2 selects the third country, whose code picks the new rule set.
                            val country = provider.countries[value as Int]
                            countries = provider.getRulesForCountry(country.countryCode)

                            // After the swap, the postcode field takes the postcode rule and all
                            // four phone holders, landline ones included, take the rule of type
                            // mobile.
                            formLayout
                                .let { layout ->
                                    val postCodeVh = layout?.getViewHolderFromId("postcode")
                                    val mobileVH = layout?.getViewHolderFromId("mobile")
                                    val mobileVHR = layout?.getViewHolderFromId("mobileR")
                                    val landlineVH = layout?.getViewHolderFromId("landline")
                                    val landlineVHR = layout?.getViewHolderFromId("landlineR")

                                    applyPostcodeRule(postCodeVh?.formItem, "postcode")
                                    applyPostcodeRule(mobileVH?.formItem, "mobile")
                                    applyPostcodeRule(landlineVH?.formItem, "mobile")
                                    applyPostcodeRule(mobileVHR?.formItem, "mobile")
                                    applyPostcodeRule(landlineVHR?.formItem, "mobile")
                                }
                        }
                    }
                }
            }
        }

        formItem?.let {

            val submitKey = it.submitKey

            // associateCard reloads the layout only when the IsRegMarketingAlternate setting is
            // on.
            if (submitKey == "associateCard" && AppHelper.getBooleanSetting(context,
                    ConfigKey.IsRegMarketingAlternate)) {
                formLayout.reloadLayout()

            }

            if (it.id == "showAddressExtra") {
                formLayout.reloadLayout()
            }

            // With billing info present, a phone edit reloads the layout and gives the field the
            // mobile rule only if it has none yet, so a rule set by a country change is kept.
            if (AppHelper.getEuropeanBillingInfo(context) != null) {
                if (submitKey == "mobilePhoneNumber" || submitKey == "landlinePhoneNumber") {
                    formLayout.reloadLayout()

                    if (it.validationRules.isNullOrEmpty()) {
                        applyPostcodeRule(it, "mobile")
                    }
                }
            }

            // For items with a choices condition, a hidden holder sharing the edited holder's
            // submitKey gets the same value, so the variant shown later holds what was typed. It
            // is only written when the values differ, and the passed value is used when the
            // holder's own value is null.
            if (!TextUtils.isEmpty(it.choicesCondition)) {

                formLayout.adapter.viewHolders
                    ?.find { vh ->
                        vh.isVisible.not() && vh.submitKey == viewHolder?.submitKey
                    }?.let { vh ->

                        if (vh.value != viewHolder?.value) {
                            (vh as VHFormItem<Any?, *>).setValue(viewHolder?.value ?: value)
                        }
                    }
            }

            // set once the value was parsed into a picked locality or street suggestion
            var selected_p = false

            // With only an else branch, every submitKey goes through the if chain below.
            when (submitKey) {
                else -> {

                    // A picked postcode or city arrives as suggestion JSON. Plain typed text fails
                    // to parse, and the caught exception leaves selectedLocality and selected_p
                    // unchanged.
                    if (submitKey.equals("postcode") ||
                            submitKey.equals("city")) {

                        try {
                            val locality: InputAssistenceLocalityResponse.Suggestion =
                                Gson().fromJson("$value",
                                    InputAssistenceLocalityResponse.Suggestion::class.java)

                            selectedLocality = locality
                            selected_p = true

                            // One pick fills both postcode and city, whichever of the two fields
                            // it came from.
                            formLayout.adapter.viewHolders?.find { vh ->
                                vh.submitKey.equals("postcode")
                            }?.let { viewHolder ->

                                (viewHolder as VHFormItem<Any?, *>).setValue(locality.postalCode)
                            }

                            formLayout.adapter.viewHolders?.find { vh ->
                                vh.submitKey.equals("city")
                            }?.let { viewHolder ->

                                (viewHolder as VHFormItem<Any?, *>).setValue(locality.locality)
                            }
                        } catch (e: Exception) {
                        }
                    } else if (submitKey.equals("streetName")) {

                        // A picked street arrives as JSON; typed text fails to parse and is
                        // ignored, leaving selectedStreet as it was.
                        try {

                            val street: InputAssistenceStreetResponse.Suggestion =
                                Gson().fromJson("$value",
                                    InputAssistenceStreetResponse.Suggestion::class.java)

                            selectedStreet = street
                            selected_p = true

                            formLayout.adapter.viewHolders?.find { vh ->
                                vh.submitKey.equals("streetName")
                            }?.let { viewHolder ->

                                (viewHolder as VHFormItem<Any?, *>).setValue(street.streetName)
                            }
                        } catch (e: Exception) {
                        }

                    } else if (submitKey.equals("firstName")) {

                        // firstName suggestions are produced by toSuggestions; when the parsed one
                        // carries a civility, it is written into the titleCode field.
                        try {
                            val suggestion: InputAssistenceResponse.Suggestion =
                                Gson().fromJson("$value",
                                    InputAssistenceResponse.Suggestion::class.java)

                            formLayout.adapter.viewHolders?.find { vh ->
                                vh.submitKey.equals("titleCode")
                            }?.let { viewHolder ->

                                suggestion.civility?.let { civility ->

                                    (viewHolder as VHFormItem<String?, *>).setValue(civility)
                                }
                            }
                        } catch (e: Exception) { }
                    }
                }
            }

            // Scrolls so the field's bottom edge is visible, then looks up suggestions only when a
            // countryIso holder with a non-null value exists.
            if (it.type == "autocomplete_text_field") {

                view?.findViewById<ScrollView>(R.id.scrollView)?.let { scrollView ->

                    if (viewHolder is VHFormItemAutocompleteTextField) {
                        scrollView.smoothScrollTo(0, viewHolder.itemView.bottom)
                    }
                }

                var selected = false
                if (submitKey != null) {

                    formLayout.adapter.viewHolders?.find { p -> p.submitKey == "countryIso" }
                        ?.let { countryItem ->

                            countryItem.value?.let { countryISO ->

                                when (submitKey) {
                                    "postcode", "city" -> {

                                        // Matches the postal code or the label exactly, or the
                                        // locality ignoring case; with locality Paris, typing
                                        // paris counts as selected.
                                        selected = selectedLocality?.postalCode?.let {
                                            it == value.toString()
                                        } ?: false || selectedLocality?.locality?.let {
                                            it.equals(value.toString(), true)
                                        } ?: false || selectedLocality?.label?.let {
                                            it == value.toString()
                                        } ?: false

                                        // When a locality is chosen and the text matches it or was
                                        // just parsed from a pick, no lookup starts and any
                                        // pending one is cancelled; return@let leaves the
                                        // countryIso block.
                                        if (selectedLocality != null && (selected || selected_p)) {
                                            localityCall ?: return@let
                                            localityCall?.cancel()
                                            return@let
                                        }

                                        // Otherwise the previous request is cancelled and a new
                                        // one is made with the country ISO and the current text.
                                        localityCall?.cancel()

                                        localityCall = FendeniaApp.controllerFor(requireContext()).getInputAssistanceLocalities(
                                            countryISO.toString(), value.toString(),
                                            LocalityCallback(viewHolder, this))
                                    }
                                    "streetName" -> {

                                        // Streets match only on streetName, and the comparison is
                                        // case-sensitive.
                                        selected = selectedStreet?.streetName?.let {
                                            it == value.toString()
                                        } ?: false

                                        if (selectedStreet != null && (selected || selected_p)) {
                                            streetCall ?: return@let
                                            streetCall?.cancel()
                                            return@let
                                        }

                                        streetCall?.cancel()

                                        // A street lookup needs the selected locality; without one
                                        // the old call is cancelled and no new request is made.
                                        selectedLocality?.let {
                                            streetCall = FendeniaApp.controllerFor(requireContext()).getStreetSuggestions(
                                                countryISO.toString(), it, value.toString(),
                                                object :
                                                    Callback<InputAssistenceStreetResponse> {
                                                    // Captures the fragment directly, so it can write
                                                    // streetResponse and call toStreetLists.
                                                    override fun onFailure(
                                                        call: Call<InputAssistenceStreetResponse>,
                                                        t: Throwable
                                                    ) {
                                                        streetResponse = null
                                                        if (viewHolder is VHFormItemAutocompleteTextField) {
                                                            viewHolder.setValue(emptyList<Any>())
                                                        }
                                                    }

                                                    override fun onResponse(
                                                        call: Call<InputAssistenceStreetResponse>,
                                                        response: Response<InputAssistenceStreetResponse>
                                                    ) {
                                                        streetResponse =
                                                            if (response.isSuccessful) response.body() else null

                                                        if (response.isSuccessful) {
                                                            (viewHolder as VHFormItemAutocompleteTextField).setValue(
                                                                toStreetLists(response.body())
                                                                    ?: emptyList<Any>()
                                                            )
                                                        } else {
                                                            (viewHolder as VHFormItemAutocompleteTextField).setValue(
                                                                emptyList<Any>()
                                                            )
                                                        }
                                                    }
                                                })
                                        }
                                    }
                                    else -> {
                                        // The submitKey becomes the field type by changing lower
                                        // camel case to hyphenated lower case, for example
                                        // firstName to first-name. The current title value goes
                                        // along, and this call is not stored, so it is never
                                        // cancelled.
                                        val formFieldType = CaseFormat.LOWER_CAMEL.to(
                                            CaseFormat.LOWER_HYPHEN, submitKey)
                                        val titleItem = formLayout.adapter.viewHolders?.find { vh ->
                                            vh.submitKey == "titleCode"
                                        }
                                        FendeniaApp.controllerFor(requireContext()).getInputAssistanceSuggestions(formFieldType,
                                            countryISO.toString(), titleItem?.value?.toString(),
                                            value.toString(), AddressCallback(viewHolder))
                                    }
                                }
                            }
                        }
                }
            }

            // A value such as +33 612345678 splits on spaces into a prefix and the rest; a value
            // without a space is skipped.
            if (it.type == "phone_international") {
                val phones = "$value".split(" ")
                if (phones.size >= 2) {

                    val phonePrefix = phones[0]
                    // Removing the spaces gives +33612345678, and removing the prefix from it
                    // gives 612345678, nine digits, which is enough for a lookup.
                    val number = ("$value".replace(" ", "")).replace(phonePrefix, "")
                    // Numbers shorter than nine digits trigger no lookup.
                    if (number.length >= 9) {
                        FendeniaApp.controllerFor(requireContext()).getInputAssistancePhoneNumbers(phonePrefix, number,
                            PhoneNumberCallback(number, viewHolder))
                    }
                }
            }
        }

        // marketingEmail and marketingPost exclude each other: checking one unchecks the other,
        // and unchecking changes nothing. The check reads the holder's value, not the passed
        // value.
        viewHolder?.let {

            val ids = arrayListOf("marketingEmail", "marketingPost")
            if (ids.contains(formItem?.id)) {

                val isSelected = it.value as Boolean?
                val wantToCompareWith = when (formItem?.id) {
                    ids[0] -> formLayout.getViewHolderFromId(ids[1])
                    ids[1] -> formLayout.getViewHolderFromId(ids[0])
                    else -> null
                }

                if (isSelected == true && wantToCompareWith != null) {
                    wantToCompareWith.setValue(false)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Billing config is read once per view creation; its default rules apply until a country
        // is chosen.
        countryProvider = AppHelper.getEuropeanBillingInfo(context)
        countryProvider?.let { p ->
            countries = p.defaultRules
        }

        // Registering here routes onActionPerformed and onValueChanged from the form to this
        // fragment.
        formLayout.setOnFormAction(this)

        // A new controller per view, paired with destroy in onDestroyView; both callbacks point at
        // this fragment.
        presenter = RegistrationFormController(requireContext())
        presenter?.resultCallback = this
        presenter?.loginCallback = this
    }

    companion object {
        /**
         * Lives in the companion so AddressCallback, which has no fragment reference, can call it.
         * The first list holds each suggestion's display text, and the result is null when the
         * response or its suggestions are missing.
         */
        fun toSuggestions(response: InputAssistenceResponse?): Array<LinkedList<String>>? {

            return if (response == null || response.suggestions == null) {
                null
            } else {
                val suggestions = response.suggestions!!
                // The second list carries each suggestion as JSON, which onValueChanged parses
                // back to fill titleCode from its civility.
                return arrayOf(
                        LinkedList(suggestions.map { suggestion -> suggestion.suggestion }),
                        LinkedList(suggestions.map { suggestion -> Gson().toJson(suggestion) })
                )
            }
        }
    }
}
