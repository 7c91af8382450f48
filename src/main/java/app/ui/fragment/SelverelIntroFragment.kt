/*
 * Shows an intro screen and marks it as seen in preferences as soon as its view exists. When
 * hosted in DetailActivity, it hides that activity's toolbar and changes the status bar style.
 * Skip just finishes the activity. A tap anywhere else opens SelverelOnboradingActivity first and
 * then finishes.
 */
package app.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity
import com.fendenia.marionnaudfrance.ui.activity.SelverelOnboradingActivity
import com.fendenia.marionnaudfrance.R.id as ResIds
import app.date.StatusBarHelper
import app.util.PreferencesStore
import app.util.ScreenName

class SelverelIntroFragment : ToolbarFragment() {
    override fun getAnalyticsScreen(): ScreenName {
        return ScreenName.Makeup
    }

    /**
     * Runs once the host's views exist, so the toolbar can be found through the activity.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activity?.let { StatusBarHelper.setLightStatusBar(it, false) }

        if (activity is DetailActivity) {
            val toolbar = (activity as DetailActivity).findViewById<Toolbar>(ResIds.toolbar)
            toolbar?.visibility = View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_selverel_presentation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Recorded before any choice, so the intro counts as shown even if the user leaves with
        // the back button.
        PreferencesStore.setSelverelShown(requireContext(), true)

        val skipView = view.findViewById<TextView>(ResIds.skipButton)
        skipView?.setOnClickListener { activity?.finish() }
        // Finishing after starting onboarding removes this screen from the back stack, so back
        // does not return to it.
        view.setOnClickListener {
            val intent = Intent(context, SelverelOnboradingActivity::class.java)
            startActivity(intent)
            activity?.finish()
        }
    }

    companion object {
        fun newInstance(): SelverelIntroFragment = SelverelIntroFragment()
    }
}
