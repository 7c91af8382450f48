/*
 * Utility helpers for a shopping app: flag emoji from country codes, date reformatting, email and
 * opening-hours checks, product variant maps for display, saving an HTTP response body to a file,
 * phone-number field splitting, cookie header parsing and joining, and a login check before
 * checkout. All of them are companion functions with no shared state, so they can be called in any
 * order. Several mutate or return the maps they receive instead of copying them. Failures mostly
 * fall back to a neutral result (the original string, an empty map, a false callback) rather than
 * throwing.
 */
package com.fendenia.marionnaudfrance.utils

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import app.util.DialogUtils
import app.date.DateUtils
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.application.config.ConfigKey
import com.fendenia.marionnaudfrance.application.FendeniaApp
import com.gartetra.consumeraswatson.model.Product
import com.gartetra.consumeraswatson.model.VariantColor
import com.gartetra.consumeraswatson.model.VariantString
import okhttp3.ResponseBody
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class AppHelpers {
    companion object {

        /**
         * Expects at least two uppercase ASCII letters; each letter is shifted onto the regional
         * indicator range, e.g. "FR" gives 'F' 0x46 - 0x41 = 5, so 0x1F1E6 + 5 = 0x1F1EB, paired
         * with the one for 'R'. Only the first two characters are used, lowercase letters land
         * outside that range, and a string shorter than two characters throws.
         */
        fun countryCodeToFlagEmoji(country: String): String {
            val countryIsoCodeFirstLetter = Character.codePointAt(country, 0) - 0x41 + 0x1F1E6
            val countryIsoCodeSecondLetter = Character.codePointAt(country, 1) - 0x41 + 0x1F1E6

            // 0x1F1E6 is the Unicode represent of the regional indicator symbol letter A
            return String(Character.toChars(countryIsoCodeFirstLetter)) + String(
                Character.toChars(
                    countryIsoCodeSecondLetter
                )
            )
        }

        /**
         * Parses with serverFormat and re-prints with appFormat, both in the device default
         * locale; any failure, including a pattern or input that does not parse, returns the input
         * string unchanged.
         */
        @JvmStatic
        fun convertDateFormat(date: String, serverFormat: String, appFormat: String): String {
            return try {
                val inputFormatter = SimpleDateFormat(serverFormat, Locale.getDefault())
                val outputFormatter = SimpleDateFormat(appFormat, Locale.getDefault())

                val parsedDate = inputFormatter.parse(date)
                return outputFormatter.format(parsedDate)
            } catch (e: Exception) {
                date
            }
        }

        fun isValidEmail(email: String?): Boolean {
            if (email == null) {
                return false
            }
            val emailRegex = "^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+$"
            return emailRegex.toRegex().matches(email)
        }

        /**
         * Returns true when the current time is before 05:00:00 or after 17:30:00 on the same day;
         * the bounds are set on calendars for today, so the check repeats daily.
         */
        @JvmStatic
        fun isOutsideOpeningHours(): Boolean {
            val now = DateUtils.toCalendar(Date())

            val startTime = DateUtils.toCalendar(Date())
            startTime.set(Calendar.HOUR_OF_DAY, 5)
            startTime.set(Calendar.MINUTE, 0)
            startTime.set(Calendar.SECOND, 0)

            val endTime = DateUtils.toCalendar(Date())
            endTime.set(Calendar.HOUR_OF_DAY, 17)
            endTime.set(Calendar.MINUTE, 30)
            endTime.set(Calendar.SECOND, 0)

            // The boundary instants themselves count as inside the window, since before and after
            // are strict.
            return now.before(startTime) || now.after(endTime)
        }

        /**
         * Builds an ordered map from option code to a display value, VariantString for sizes or
         * VariantColor for colors, chosen by which keyword variantType contains. Returns an empty
         * map when the product or its options are missing, and when no branch matches.
         */
        @Suppress("SpellCheckingInspection")
        fun getVariantsMap(product: Product?): LinkedHashMap<String, Any>? {
            val variantAttributesMap: LinkedHashMap<String, Any> = LinkedHashMap()
            var combinedVariantsMap: LinkedHashMap<String, Any> = LinkedHashMap()
            var sizeVariantsMap: LinkedHashMap<String, Any> = LinkedHashMap()
            var colorVariantsMap: LinkedHashMap<String, Any> = LinkedHashMap()

            if (product?.variantOptions == null || product.variantOptions!!.isEmpty()) {
                return variantAttributesMap
            }

            when {
                // Branch order matters: a type containing both "size" and "color" takes the size
                // branch. This check ignores case, the color check below does not.
                product.variantType?.contains("size", true) == true -> {
                    product.variantOptions?.forEach { option ->
                        val optionCode = option.code
                        // Falls back to the option code as the label when no variantSize is set; a
                        // repeated code overwrites the earlier entry.
                        val optionCodeInstead = option.variantSize ?: option.code
                        sizeVariantsMap[optionCode] =
                            (VariantString(option.code, optionCodeInstead, option.stock))
                    }
                    combinedVariantsMap = sizeVariantsMap
                }

                product.variantType?.contains("color") == true -> {
                    // Color entries come from variantMatrix, not variantOptions; a matrix entry
                    // missing its option, code or value category is skipped.
                    product.variantMatrix?.forEach { variantMatrix ->
                        variantMatrix.variantOption?.let { variantOption ->
                            variantOption.code?.let { code ->
                                variantMatrix.variantValueCategory?.let { variantValueCategory ->
                                    colorVariantsMap[code] = VariantColor(
                                        variantValueCategory.code,
                                        variantValueCategory.name,
                                        variantMatrix.variantOption?.stock
                                    )
                                }
                            }
                        }
                    }
                    combinedVariantsMap = colorVariantsMap
                }

                // Qualifiers are read as pairs, with the name at index 0 and the value at index 1.
                product.variantType?.contains("generic", true) == true -> {
                    product.variantOptions?.forEach { option ->
                        option.variantOptionsQualifiers.forEach { originalVariant ->
                            if (originalVariant[0] == "variantSize") {
                                val optionCode = option.code
                                sizeVariantsMap[optionCode] =
                                    (VariantString(option.code, originalVariant[1], option.stock))
                            }
                        }

                    }
                    product.variantOptions?.forEach { option ->
                        // A missing color hex code or color description qualifier is read as empty
                        val colorHexCode =
                            option.variantOptionsQualifiers.firstOrNull { it[0] == "colorHexCode" }?.get(1) ?: ""
                        val colorDescription =
                            option.variantOptionsQualifiers.firstOrNull { it[0] == "colorDescription" }?.get(1) ?: ""
                        // Options without a color hex code get no color entry; a value is prefixed
                        // with "#" when absent, so "FF0000" becomes "#FF0000".
                        if (colorHexCode.isNotEmpty()) {
                            val hexValue =
                                if (colorHexCode.trim().startsWith("#")) {
                                    colorHexCode.trim()
                                } else {
                                    "#${colorHexCode.trim()}"
                                }
                            val optionCode = option.code
                            colorVariantsMap[optionCode] =
                                VariantColor(
                                    hexValue,
                                    colorDescription,
                                    option.stock
                                )
                        }
                    }
                    //            - if colorVariantsMap is empty and sizeVariantsMap is not empty, then set sizeVariantsMap to combinedVariantsMap
                    //            - if colorVariantsMap is not empty and sizeVariantsMap is empty, then set colorVariantsMap to combinedVariantsMap
                    //            - if sizeVariantsMap and colorVariantsMap have the same size, then set colorVariantsMap to combinedVariantsMap
                    //            - otherwise, if more than two distinct values are counted among the color variant options (all but the last one), then set sizeVariantsMap to combinedVariantsMap, else colorVariantsMap
                    val isSizeOnlyVariant =
                        colorVariantsMap.isEmpty() && sizeVariantsMap.isNotEmpty()

                    // Kotlin evaluates this as (color non-empty and size empty) or (equal sizes),
                    // so two empty maps, or maps of equal size, pick the color map.
                    val isSizeAndColorSameSize = colorVariantsMap.isNotEmpty()
                            && sizeVariantsMap.isEmpty()
                            || colorVariantsMap.size == sizeVariantsMap.size

                    if (isSizeOnlyVariant) {
                        combinedVariantsMap = sizeVariantsMap
                    } else if (isSizeAndColorSameSize) {
                        combinedVariantsMap = colorVariantsMap
                    } else {
                        // Every color value except the last is recorded as a key here, so map2
                        // holds the distinct values under their own equality.
                        val map2: MutableMap<Any, Int> = mutableMapOf()
                        var prevItem: Any? = null
                        for (item in colorVariantsMap.entries) {
                            if (prevItem != null) {
                                if (map2.containsKey(prevItem)) {
                                    val value = map2[prevItem]
                                    if (value != null) {
                                        value.inc()
                                    }
                                } else {
                                    map2[prevItem] = 1
                                }
                            }
                            prevItem = item.value
                        }
                        // counter is checked before it is incremented, so allDifferentValues
                        // becomes false only when map2 has three or more keys, which then selects
                        // the size map.
                        var allDifferentValues = true
                        var counter = 0
                        for (key in map2.entries) {
                            if (counter > 1) {
                                allDifferentValues = false
                            }
                            counter += 1
                        }
                        combinedVariantsMap =
                            if (allDifferentValues) {
                                colorVariantsMap
                            } else {
                                sizeVariantsMap
                            }
                    }
                }

                else -> {
                    // Do nothing
                }
            }

            // Copying into variantAttributesMap keeps the insertion order of the chosen map.
            variantAttributesMap.putAll(combinedVariantsMap)
            return variantAttributesMap
        }

        /**
         * Streams the body to the given path in 4 KiB chunks and reports success through the
         * optional callback. A null body reports false without touching the file.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun saveResponseToFile(body: ResponseBody?, pathWhereYouWantToSaveFile: String, callback: ((Boolean) -> Unit)? = null) {
                if (body == null) {
                    callback?.invoke(false)
                    return
                }

                var input: InputStream? = null
                try {
                    input = body.byteStream()

                    val fos = FileOutputStream(pathWhereYouWantToSaveFile)
                    fos.use { output ->
                        val buffer = ByteArray(4 * 1024)
                        var read: Int
                        // read returns -1 at end of stream; each pass writes exactly the bytes
                        // read.
                        while (input.read(buffer).also { read = it } != -1) {
                            output.write(buffer, 0, read)
                        }
                        output.flush()
                    }
                    // Reached only after the output stream, closed by use, has been flushed.
                    callback?.invoke(true)
                } catch (e: Exception) {
                    // Errors while opening, reading or writing are reported as false and logged,
                    // not rethrown.
                    callback?.invoke(false)
                    Log.e("saveFile", e.toString())
                } finally {
                    // Closing the input here can still throw IOException out of the method, which
                    // matches the @Throws declaration.
                    input?.close()
                }
            }

        /**
         * Mutates and returns the same map; a null key leaves it untouched.
         */
        fun splitPhoneNumber(key: String?, fields: HashMap<String, Any>?): HashMap<String, Any>? {

            if (key != null) {
//            split phone number to number and countryIsoCode, save as new entries in fields, and delete original phoneNumber entry
                if (fields != null) {
                    val phoneNumber = fields[key]?.toString()
                    // The text before the first space becomes the country code and the rest the
                    // number, e.g. "FR 123456" gives "FR" and "123456". Without a space both
                    // entries receive the whole string.
                    if (phoneNumber != null && !TextUtils.isEmpty(phoneNumber) && phoneNumber != "null") {
                        // Split into country code and phone number
                        fields["$key.number"] = phoneNumber.substringAfter(" ")  // Phone number
                        fields["$key.countryIsoCode"] =
                            phoneNumber.substringBefore(" ")  // Country code
                    }
                }
                // The original entry is removed even when its value was empty or "null" and
                // nothing was split.
                fields?.remove(key)
            }
            return fields
        }

        /**
         * Splits "k=v; k2=v2" into a map. Pieces that do not split into exactly two parts, such as
         * "a=b=c" or a flag without "=", are dropped, and a repeated name keeps its last value.
         */
        @JvmStatic
        fun parseCookies(cookieString: String?): HashMap<String, String> {
            val cookieDictionary = HashMap<String, String>()

            cookieString?.split(";")?.forEach { cookie ->
                val components = cookie.trim().split("=")
                if (components.size == 2) {
                    val key = components[0].trim()
                    val value = components[1].trim()
                    cookieDictionary[key] = value
                }
            }

            return cookieDictionary
        }

        /**
         * Joins with ";" and no space, in the HashMap's iteration order, so the output order is
         * not guaranteed to match parseCookies input.
         */
        @JvmStatic
        fun joinCookies(cookiesDictionary: HashMap<String, String>): String {
            return cookiesDictionary.map { "${it.key}=${it.value}" }.joinToString(";")
        }

        fun validateLoginForCheckout(activity: Activity): Boolean {
            val application = FendeniaApp.Companion
            val app = application
            // Only a config value equal to true enables the login requirement; null or any other
            // value lets checkout proceed.
            val useWebViewCheckout =
                app.getAppConfig<Any?>(activity, ConfigKey.UseWebViewCheckout) == true

            if (useWebViewCheckout) {
                // Control: User must be logged to continue with purchase
                val customer = application.controllerFor(activity)?.getCustomer()
                // Without a customer the user gets an error dialog, and false tells the caller to
                // stop the checkout flow.
                if (customer == null) {
                    val dialogTitle = activity.getString(R.string.error_title)
                    val dialogMessage = activity.getString(R.string.login_alert_message)

                    DialogUtils.showThemedDialog(activity, dialogTitle, dialogMessage, R.style.AlertDialogStyle)
                    return false
                }
            }
            return true
        }
    }
}
