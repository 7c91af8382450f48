/*
 * Shows a contact screen with one call item and one email item. The call item dials the phone
 * number held in a string resource through AppUtils.dialPhone. The email item opens an app chooser
 * for a mailto intent addressed to the customer service email read from app config. When the
 * config has no email, the whole email container is hidden instead of being wired.
 */
package app.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.util.AppUtils
import app.util.ScreenName
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.application.FendeniaApp
import com.fendenia.marionnaudfrance.application.config.ConfigKey

class ContactFragment : ToolbarFragment() {

    private fun onCallClicked(view: View) {

        val activity = requireActivity()
        // The phone number comes from a string resource, not from app config, so it is always
        // present.
        val phone = activity.getString(R.string.customer_service_phone)

        AppUtils.dialPhone(activity, phone)
    }

    private fun onEmailClicked(email: String, view: View) {
        // ACTION_SENDTO with a mailto URI is answered only by apps that handle mailto links, and
        // the chooser with a null title lets the user pick one each time.
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.data = Uri.parse("mailto:$email")
        startActivity(Intent.createChooser(emailIntent, null))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The title is set on the hosting activity; the safe call skips it when no activity is
        // attached.
        this.activity?.setTitle(R.string.contact_us_title)
    }

    override fun getAnalyticsScreen(): ScreenName = ScreenName.Contact

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_contact, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing key gives null, which hides the email row below; a stored value that is not a
        // String would make this cast throw.
        val customerServiceEmail = FendeniaApp.getAppConfig(context, ConfigKey.CustomerServiceEmail) as String?

        requireView().findViewById<View>(R.id.callItem).setOnClickListener { v -> this.onCallClicked(v) }

        if(customerServiceEmail != null) {
            requireView().findViewById<View>(R.id.emailItem).setOnClickListener { v -> this.onEmailClicked(customerServiceEmail, v) }
        } else {
            requireView().findViewById<LinearLayout>(R.id.emailContainer).visibility = View.GONE
        }


        // Both items contain a view with the same buttonTitle id, so each lookup is scoped to its
        // item first to reach the right label.
        requireView().findViewById<View>(R.id.callItem).findViewById<TextView>(R.id.buttonTitle).setText(R.string.call_customer_service)
        requireView().findViewById<View>(R.id.emailItem).findViewById<TextView>(R.id.buttonTitle).setText(R.string.customer_service)
    }

}
