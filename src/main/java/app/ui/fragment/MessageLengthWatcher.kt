/*
 * Keeps the gift card "characters left" label in step with the message field and refreshes the
 * gift card button after each change.
 */
package app.ui.fragment

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.fendenia.marionnaudfrance.R.id as ResIds
import com.fendenia.marionnaudfrance.R
import com.gartetra.consumeraswatson.model.Product

class MessageLengthWatcher(private val view: View, private val maxLength: Int, private val fragment: ProductDetailFragmentNew,
                                   private val product: Product
): TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Update the message that displays the number of characters left.
        val textView = view.findViewById<TextView>(ResIds.giftcardCharactersLeft)
        textView?.text = view.context?.run {
            // Counts the message EditText's text rather than s, treating a missing field as empty;
            // e.g. maxLength 200 with 35 characters typed puts 165 into the pattern.
            getString(R.string.giftcard_message_characterleft_pattern, maxLength - (view.findViewById<EditText>(ResIds.giftcardMessage)?.text?.length ?: 0))
        }
        fragment.updateGiftCardButton(view, product)
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
