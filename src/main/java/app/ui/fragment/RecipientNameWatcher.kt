/*
 * Flags an empty gift card recipient name while typing and refreshes the product's gift card
 * button after each change.
 */
package app.ui.fragment

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.fendenia.marionnaudfrance.R.id as ResIds
import com.fendenia.marionnaudfrance.R
import com.gartetra.consumeraswatson.model.Product

class RecipientNameWatcher(private val view: View, private val fragment: ProductDetailFragmentNew, private val product: Product): TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Check if the recipient name is valid or not.
        val childTextView = view.findViewById<EditText>(ResIds.giftcardRecipientName)
        childTextView?.error =
                when (s != null && s.isEmpty()) {
                    true -> view.context?.getString(R.string.giftcard_recipientname_error)
                    false -> null
                }
        // The button is updated even when the field is invalid, so the fragment decides the button
        // state.
        fragment.updateGiftCardButton(view, product)
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
