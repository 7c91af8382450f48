/*
 * Turns customer data into flat maps with dotted keys for form submission. buildCustomerProperties
 * builds a new map from a Customer's address, marketing flags and birth date. prepareParams
 * instead rewrites the form map it is given, in place: it splits the birthday, normalizes
 * associateCard, copies the password and email into confirmation keys, sets fixed address flags
 * and the country, and turns the marketing email and post choices into a receiving type. Both
 * methods finish with addMobileApiVersion.
 */
package com.fendenia.marionnaudfrance.form

import android.content.Context
import com.fendenia.marionnaudfrance.application.FendeniaApp
import com.fendenia.marionnaudfrance.application.config.ConfigKey
import com.gartetra.common.form.viewholder.VHFormItemDatePicker
import com.gartetra.consumeraswatson.model.Customer
import java.util.Calendar

object CustomerFormMapper {

    @JvmStatic
    fun buildCustomerProperties(customer: Customer): HashMap<String, Any> {
        // Address fields land under the "address." prefix, and the later puts overwrite any key
        // with the same name.
        val properties: HashMap<String, Any> = customer.contactAddress.serializedPropertiesWithPrefix("address.")

        customer.notificationData?.let { notifData ->
            with (properties) {
                put("marketingNotifications.externalSmsFlag", notifData.acceptsExternalPromotionsBySMS)
                put("marketingNotifications.externalEmailFlag", notifData.acceptsExternalPromotionsByEMail)
                put("marketingNotifications.externalMailFlag", notifData.acceptsExternalPromotionsByStandardMail)
                put("marketingNotifications.byMagazine", notifData.byMagazine)
                put("marketingNotifications.personalizedRecommendations", notifData.personalizedRecommendations)
                put("marketingNotifications.internalMailFlag", notifData.acceptsInternalPromotionsByStandardMail)
                put("marketingNotifications.internalSmsFlag", notifData.acceptsInternalPromotionsBySMS)
                put("marketingNotifications.socialMediaMarketing", notifData.socialMediaMarketing)
                put("marketingNotifications.internalEmailFlag", notifData.acceptsInternalPromotionsByEMail)
                // Map values must be non-null, so a missing receiving type is stored as an empty
                // string.
                put("marketingNotifications.personalPromoReceivingType", notifData.personalPromoReceivingType ?: "")
            }
        }

        customer.contactAddress?.let { contact ->
            with (properties) {
                put("dateOfBirth.day",   contact.dayOfBirth)
                put("dateOfBirth.month", contact.monthOfBirth)
                put("dateOfBirth.year",  contact.yearOfBirth)
            }
        }

        addMobileApiVersion(properties)

        return properties
    }


    /**
     * Parses the "birthday" string and stores its day, month and year as strings. The key is
     * removed even when parsing fails, so an unreadable birthday is dropped silently. The same map
     * is changed and returned.
     */
    private fun applyBirthday(context: Context, params: HashMap<String, Any>): HashMap<String, Any> {
        val birthday = params.get("birthday") as String?
        birthday?.let { bd ->
            val date = VHFormItemDatePicker.parseDate(context, bd)
            if (date != null) {
                val c = Calendar.getInstance()
                c.time = date
                params.run {
                    put("dateOfBirth.day",   c.get(Calendar.DATE).toString())
                    // Calendar.MONTH counts from zero, so March (2) is stored as "3".
                    put("dateOfBirth.month", (c.get(Calendar.MONTH) + 1).toString())
                    put("dateOfBirth.year",  c.get(Calendar.YEAR).toString())
                }
            }
            params.remove("birthday")
        }
        return params
    }

    public fun prepareParams(context: Context, params: HashMap<String, Any>): HashMap<String, Any> {
        // The country comes from app config and is written at the end only when present.
        val defaultCountryIso = FendeniaApp.getAppConfig<Any?>(
                context, ConfigKey.DefaultCountryIso) as String?

        applyBirthday(context, params)

        // An absent or non-Boolean value becomes "no"; for example, the string "yes" ends up as
        // "no".
        if (params.containsKey("associateCard") && params.get("associateCard") is Boolean) {
            if (params.get("associateCard") as Boolean) {
                params["associateCard"] = "yes"
            } else {
                params["associateCard"] = "no"
            }
        } else {
            params["associateCard"] = "no"
        }

        if (!params.containsKey("marketingDecision")) {
            // Unless the caller supplied it, marketingDecision takes the normalized "yes" or "no"
            // from associateCard.
            params["marketingDecision"] = params.get("associateCard")!!
        }

        // The non-null assertion requires "pwd" and "email" to be present, otherwise it throws.
        params["checkPwd"] = params.get("pwd")!!
        params["confirmEmail"] = params.get("email")!!
        params["billingAddress"] = 1
        params["contactAddress"] = 1
        params["defaultAddress"] = 0
        params["shippingAddress"] = 1
        params["webSiteTermsAndConditions"] = 1

        if (defaultCountryIso != null) {
            params["countryIso"] = defaultCountryIso
        }

        // If marketingEmail is true, the type is EMAIL. If it is false and marketingPost is true,
        // the type is MAIL, so marketingPost must then be a Boolean. Otherwise the type key is
        // left unset. Both choice keys are removed afterwards.
        params["marketingEmail"]?.let { emailEnabled ->
            when (emailEnabled as Boolean) {
                true -> { params["marketingNotifications.personalPromoReceivingType"] = "EMAIL" }
                else -> { if (params.get("marketingPost") as Boolean) {
                    params["marketingNotifications.personalPromoReceivingType"] = "MAIL"
                } }
            }
            params.remove("marketingEmail")
            params.remove("marketingPost")
        }

        addMobileApiVersion(params)

        return params
    }


    /**
     * Overwrites any existing version value and returns the same map, so calls can be chained.
     */
    fun addMobileApiVersion(params: HashMap<String, Any>): HashMap<String, Any> {
        params["mobileApiVersion"] = "2.0"
        return params
    }
}
