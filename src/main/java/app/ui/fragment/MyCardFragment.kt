/*
 * Shows a "create new card" button for a customer with no loyalty card, and opens
 * LoyaltyCardFragment inside DetailActivity when it is tapped. Launching that screen sets
 * registrationPending. The next onResume then checks whether the customer, now signed in, has a
 * card number and, if so, switches MainTabActivity to its card tab. Every resume also reloads the
 * customer profile. A 403 answer logs the session out and then switches to the account tab.
 */
package app.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.account.fragments.LoyaltyCardFragment
import app.base.SessionFragment
import app.network.api.ShopApi
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.application.FendeniaApp
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyCardFragment : SessionFragment() {

    /**
     * This flag is set when the registration screen is launched. It is cleared only by a resume
     * that finds credentials while hosted in MainTabActivity, so a resume without a signed-in user
     * keeps it pending.
     */
    private var registrationPending = false

    private fun onRegisterClicked(view: View) {
        val detailsIntent = Intent(activity, DetailActivity::class.java)
        DetailActivity.putFragmentExtras(LoyaltyCardFragment.newInstance(), detailsIntent)

        startActivity(detailsIntent)
        // The flag is set after starting the activity so that the resume after returning checks
        // how registration ended.
        this.registrationPending = true;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.activity?.setTitle(R.string.my_card_title)
    }

    override fun onResume() {
        super.onResume()
        // All three must hold: registration was started here, the host can switch tabs, and the
        // controller has credentials; a null controller counts as no credentials.
        if(registrationPending && activity is MainTabActivity &&
                FendeniaApp.controllerFor(requireActivity())?.getCredentials() != null) {

            val app = FendeniaApp.getAppFromContext(requireActivity())
            // TextUtils.isEmpty is true for null or "", so a missing controller, customer, loyalty
            // block or card number all leave the current tab shown.
            if(!TextUtils.isEmpty(FendeniaApp.controllerFor(app)?.getCustomer()?.loyalty?.cardNumber)) {
                (requireActivity() as MainTabActivity).showCardTab()
            }
            // The flag is cleared even when no card number was found, so the check runs once per
            // registration launch.
            registrationPending = false
        }

        // The profile reload runs on every resume, whether or not a registration was pending.
        getSession().loadCustomerProfile(object : ShopApi.Callback {

            override fun onResult(success: Boolean, response: Response<*>?, error: Throwable?) {
                // Only a 403 response is handled; success, other codes and a null response fall
                // through with no action.
                if (response != null && response.code() == 403) {
                    // Both logout outcomes lead to the account tab, so the user lands there even
                    // when the logout request fails.
                    getSession().logout(object : Callback<ResponseBody> {
                        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                            // The "is" check is false when the fragment is no longer attached,
                            // which keeps requireActivity from throwing in a late callback.
                            if (activity is MainTabActivity) {
                                (requireActivity() as MainTabActivity).showAccountTab()
                            }
                        }

                        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                            if (activity is MainTabActivity) {
                                (requireActivity() as MainTabActivity).showAccountTab()
                            }
                        }
                    })
                    return
                }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.contentText).visibility = View.GONE

        requireView().findViewById<RelativeLayout>(R.id.button).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.button).findViewById<TextView>(R.id.buttonTitle).text = getText(R.string.create_new_card)
        // The drawable goes in the start position, and zeros leave the other three positions
        // empty.
        requireView().findViewById<RelativeLayout>(R.id.button).findViewById<TextView>(R.id.buttonTitle).setCompoundDrawablesWithIntrinsicBounds(R.drawable.create_card, 0,0,0)

        // The listener goes on the register child inside the button layout, not on the button
        // container itself.
        requireView().findViewById<RelativeLayout>(R.id.button).findViewById<View>(R.id.register).setOnClickListener { v: View -> this.onRegisterClicked(v) }
    }

}
