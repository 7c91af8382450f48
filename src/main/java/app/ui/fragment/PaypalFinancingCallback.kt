/*
 * Fills the product detail fragment's financing section from a Retrofit response: the container is
 * hidden on failure or an empty body and shown otherwise.
 */
package app.ui.fragment

import android.view.View
import app.util.AppUtils
import com.gartetra.consumeraswatson.model.PaypalFinancingResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaypalFinancingCallback(private val fragment: ProductDetailFragmentNew) : Callback<PaypalFinancingResponse> {
    override fun onFailure(call: Call<PaypalFinancingResponse>, e: Throwable) {
        fragment.paypalContainer.visibility = View.GONE
    }

    override fun onResponse(call: Call<PaypalFinancingResponse>, response: Response<PaypalFinancingResponse>) {
        val body = response.body()
        if (body == null) {
            fragment.paypalContainer.visibility = View.GONE
        } else {
            fragment.paypalContainer.visibility = View.VISIBLE
            val messages = body.messages
            // Only the first message is used: its main text becomes the label and tapping the info
            // view opens its click URL.
            if (messages != null && messages.size > 0) {
                val message = messages[0]
                fragment.paypalMessage.text = message.content!!.default!!.main
                fragment.paypalInfo.setOnClickListener {
                    AppUtils.openUrl(fragment.context, message.meta!!.clickUrl)
                }
            } else {
                fragment.paypalMessage.text = ""
                // With no messages the text is cleared and the listener removed, so a link from an
                // earlier response can no longer open.
                fragment.paypalInfo.setOnClickListener(null)
            }
        }
    }
}
