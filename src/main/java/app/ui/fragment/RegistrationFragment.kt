/*
 * Shows a full-screen prompt asking the user to turn on notifications and records that it was
 * shown. On creation it sets the status bar style and hides the toolbar when hosted in
 * DetailActivity. The allow button requests POST_NOTIFICATIONS on API 33 and above when it is not
 * yet granted, and otherwise opens the app's system notification settings. The permission result,
 * the settings path and the close button all end by finishing the activity.
 */
package app.ui.fragment

import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.date.StatusBarHelper
import app.util.PreferencesStore
import app.util.ScreenName
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity

class RegistrationFragment : ToolbarFragment() {

    private fun onAllowClick(activity: FragmentActivity, fragment: RegistrationFragment, view: View) {
        // 0 is PackageManager.PERMISSION_GRANTED; when the permission is missing the request is
        // launched and the activity finishes later, in onPermissionResult.
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS") != 0) {
            fragment.permissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
            return
        }
        // Reached below API 33 or when already granted; the provider extra serves newer platforms,
        // while app_package and app_uid are read by older ones.
        val intent = Intent()
        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
        intent.putExtra("android.provider.extra.APP_PACKAGE", activity.packageName)
        intent.putExtra("app_package", activity.packageName)
        intent.putExtra("app_uid", activity.applicationInfo?.uid)
        fragment.startActivity(intent)
        // The prompt's activity finishes as soon as the settings screen is launched.
        activity.finish()
    }

    private fun onCloseClick(activity: FragmentActivity, view: View) {
        activity.finish()
    }

    /**
     * The granted flag is ignored; the activity finishes whatever the user answered.
     */
    private fun onPermissionResult(fragment: RegistrationFragment, granted: Boolean) {
        fragment.activity?.finish()
    }

    /**
     * Registered while the fragment is constructed, because the Activity Result API requires
     * registration before the fragment is created.
     */
    private val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            onPermissionResult(this, isGranted)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = activity
        activity?.let {
            StatusBarHelper.setLightStatusBar(it, false)
        }
        // The toolbar is hidden only when the host is DetailActivity.
        if (this.activity is DetailActivity) {
            val toolbar = (this.activity as DetailActivity).findViewById<Toolbar?>(R.id.toolbar)
            toolbar?.visibility = View.GONE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_notifications,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no activity attached, no button gets a listener.
        val activity = activity ?: return
        val context = requireContext()

        // Save flag
        PreferencesStore.setNotificationsShown(context, true)

        // Allow button asks for the permission or opens the notification settings
        val textViewAllow = view.findViewById<Button?>(R.id.textViewAllow)
        textViewAllow?.setOnClickListener { v ->
            onAllowClick(activity, this@RegistrationFragment, v)
        }

        // Close button dismisses
        val textViewClose = view.findViewById<TextView?>(R.id.textViewClose)
        // Underlines the close label.
        textViewClose?.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)

        val closeBtn = view.findViewById<TextView?>(R.id.textViewClose)
        closeBtn?.setOnClickListener { v ->
            onCloseClick(activity, v)
        }
    }

    override fun getAnalyticsScreen(): ScreenName {
        return ScreenName.Contact
    }

    class Factory {
        fun create(): RegistrationFragment {
            return RegistrationFragment()
        }
    }

    companion object {
        @JvmField
        val FACTORY: Factory = Factory()
    }
}
