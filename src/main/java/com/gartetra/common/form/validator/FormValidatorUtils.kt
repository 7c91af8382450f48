/*
 * Two null-safe format checks of input text against the platform's android.util.Patterns
 * expressions.
 */
package com.gartetra.common.form.validator

import android.util.Patterns

object FormValidatorUtils {

    @JvmStatic
    fun isValidEmail(email: CharSequence?): Boolean =
        email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /**
     * Null gives false rather than throwing, and a phone number inside longer text does not match.
     */
    @JvmStatic
    fun isValidPhone(phone: CharSequence?): Boolean =
        phone != null && Patterns.PHONE.matcher(phone).matches()
}
