/*
 * Carries one validation failure as an item id and a message. The Builder gathers a message,
 * either given as text or read at once from a string resource, plus a flag. build takes the id
 * from the item and, when the flag is on, resolves the resource tokens in the message.
 */
package com.gartetra.common.form.validator

import android.content.Context
import androidx.annotation.StringRes
import com.gartetra.common.form.model.FormItem
import com.gartetra.common.form.utils.FormUtils

/**
 * One validation failure: the id of the failing item and the message shown on it.
 */
class FormValidatorError(val formItemId: String?, val message: String?) {

    class Builder(private val context: Context, private val formItem: FormItem) {
        private var message: String? = null
        private var useResource: Boolean = false

        /**
         * The resource is read here, so the message is already final text before build.
         */
        fun setMessage(@StringRes message: Int): Builder {
            this.message = context.getString(message)
            return this
        }

        fun setMessage(message: String?): Builder {
            this.message = message
            return this
        }

        /** With resources on, "[R.string.name]" tokens of the message are replaced. */
        fun setUseResource(useResource: Boolean?): Builder {
            // A null flag counts as off.
            this.useResource = useResource == true
            return this
        }

        /**
         * Setters can come in any order, since token replacement happens only here. A null message
         * gives an error whose message is null.
         */
        fun build(): FormValidatorError {
            val text = message
            return FormValidatorError(
                formItem.id,
                if (useResource && text != null) FormUtils.replaceStringResources(context, text) else text
            )
        }
    }
}
