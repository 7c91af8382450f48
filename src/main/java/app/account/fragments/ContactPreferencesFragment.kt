/*
 * Shows a contact-preference form pre-filled from the session customer, plays a bundled video
 * scaled to the screen width above it, and sends changes through `presenter.registerCustomer`. On
 * every resume the customer is reloaded, and `populateForm` runs whether the load succeeds or
 * fails. Alongside the reload, a coroutine copies the current notification and location permission
 * states into `AppPreferences`. It does this only when the IsActiveA4SLibrary config value is true
 * and the user is not underage. A successful result closes the host activity.
 */
package app.account.fragments

import android.Manifest
import android.content.Context
import android.graphics.Point
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.widget.MediaController
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.VideoView
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.fendenia.marionnaudfrance.R.id as ViewIds
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.application.AppHelper
import com.fendenia.marionnaudfrance.application.FendeniaApp
import com.fendenia.marionnaudfrance.application.config.ConfigKey
import com.fendenia.marionnaudfrance.form.ChangeContactPreferenceForm
import com.fendenia.marionnaudfrance.form.RegistrationFormController
import com.fendenia.marionnaudfrance.utils.AppPreferences
import com.gartetra.common.form.listener.OnFormActions
import com.gartetra.common.form.model.FormItem
import com.gartetra.common.form.viewholder.VHFormItem
import com.gartetra.consumeraswatson.model.Customer
import app.util.AppUtils
import app.util.ScreenName
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.HashMap

class ContactPreferencesFragment : AbsFormFragment(), OnFormActions, RegistrationFormController.ResultCallback {

    override val layoutResId: Int get() {
        return R.layout.fragment_change_contact_preferences
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.setTitle(R.string.favorite_label)
    }

    /**
     * The `!!` throws if this is read before the view exists or after it is destroyed, so the form
     * is only reachable while the view is alive.
     */
    override val formLayout get() = view?.findViewById<ChangeContactPreferenceForm>(ViewIds.formLayoutCreateAccount)!!

    /**
     * Only success closes the activity; on failure the screen stays open so the user can try
     * again.
     */
    override fun onResult(success: Boolean, message: Any?) {
        if (success) {
            activity?.finish()
        }
    }

    override fun onLoginResult(success: Boolean, message: Any?) {}

    /**
     * A submission is dropped when `params` is null or the fragment has no context, and nothing is
     * sent if `presenter` is null.
     */
    override fun onSubmitClick(params: HashMap<String, Any>?) {

        params?.let { validParams ->
            context?.let {
                presenter?.registerCustomer(validParams)
            }
        }
    }

    override fun <T : Any?> onValueChanged(
        itemAdapter: VHFormItem<*, *>?,
        FormItem: FormItem?,
        value: T?,
        isValid: Boolean
    ) {
        super.onValueChanged(itemAdapter, FormItem, value, isValid)
        AppHelper.getBooleanSetting(
            context,
            ConfigKey.IsActiveA4SLibrary
        )

    }

    override fun onResume() {
        super.onResume()
        // Both callbacks refill the form, so a network failure still shows whatever customer data
        // the session already holds. If `controllerFor` returns null, no reload happens and the
        // form is only filled from `onViewCreated`.
        FendeniaApp.controllerFor(activity)?.loadCustomer(object : Callback<Customer> {
            override fun onFailure(call: Call<Customer>, t: Throwable) {
                populateForm()
            }

            override fun onResponse(
                call: Call<Customer>,
                response: Response<Customer>
            ) {
                populateForm()
            }
        })
        // The coroutine runs on `GlobalScope`, so it is not tied to the fragment lifecycle;
        // `syncSystemPermissions` rereads `context` and stops if the fragment is detached.
        GlobalScope.launch {
            syncSystemPermissions()
        }
    }

    /**
     * Mirrors system permission state into `AppPreferences`, writing only when a value differs
     * from what is stored.
     */
    private fun syncSystemPermissions() {

            val context = context ?: return
            // A missing config value returns early, leaving both stored flags untouched.
            val isa4sLibraryActive = FendeniaApp.getAppConfig<Any?>(
                context,
                ConfigKey.IsActiveA4SLibrary
            ) as Boolean? ?: return

        // For underage users the stored permission flags are never updated here.
        if (AppHelper.isUnderage(context)) {
            Log.d("AccountFragment", "change account underage so false")
            return
        }

        if (isa4sLibraryActive) {

            //check if push is enabled
            val enabled = NotificationManagerCompat.from(context).areNotificationsEnabled()

            // Writes only on change, so repeated resumes with the same system state do no writes
            // and log nothing.
            if (enabled != AppPreferences.getPushPermission(context)) {
                AppPreferences.setPushPermission(context, enabled)
                Log.d("AccountFragment","change account push permission changed, now is : "+enabled)
            }

            //check if location is enabled
            var isLocationEnabled = true

            // Below API 23 there are no runtime permissions, so location counts as enabled. From
            // API 23 on, it is false if fine location is denied. Coarse location is checked only
            // when fine is granted, so a denial of either one gives false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (android.content.pm.PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                ) {
                    isLocationEnabled = false
                } else if (android.content.pm.PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                ) {
                    isLocationEnabled = false
                }
            }

            // Same write-on-change rule as the push flag above.
            if (isLocationEnabled != AppPreferences.getLocationPermission(
                    context
                )
            ) {
                AppPreferences.setLocationPermission(context, isLocationEnabled)
                Log.d("AccountFragment","change account location permission changed, now is : "+isLocationEnabled)
            }

        }

    }

    /**
     * Everything below is skipped when there is no context. The form path is set and the form
     * populated before `super.onViewCreated` runs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        context?.let {context->

            view.findViewById<ChangeContactPreferenceForm>(ViewIds.formLayoutCreateAccount).setFormPath("forms/change_contact_preferences_form.json")

            val mediaController = MediaController(context)
            // This URI names the same raw resource that `readVideoSize` opens through
            // `R.raw.privacy_policy_video`.
            val uri = Uri.parse("android.resource://${context.packageName}/raw/privacy_policy_video")
            view.findViewById<VideoView>(ViewIds.videoView).setVideoURI(uri)
            view.findViewById<VideoView>(ViewIds.videoView).setMediaController(mediaController)

            val videoSize = readVideoSize(context)
            val screenWidth = AppUtils.getScreenWidth(context)
            val videoWidth = screenWidth.toDouble()
            // The video is scaled to the full screen width, keeping its aspect ratio. For example,
            // a 1280x720 video on a 1080-pixel-wide screen gives a height of 720 * (1080 / 1280) =
            // 607.5, which becomes 607 after `toInt`.
            val videoHeight = videoSize!!.y * (videoWidth / videoSize.x)

            view.findViewById<VideoView>(ViewIds.videoView).layoutParams = RelativeLayout.LayoutParams(videoWidth.toInt(), videoHeight.toInt())

            view.findViewById<VideoView>(ViewIds.videoView).requestLayout()
            view.findViewById<VideoView>(ViewIds.videoView).start()

            // Any scroll hides the media controller, so it does not stay drawn over content that
            // has moved.
            view.findViewById<ScrollView>(ViewIds.scrollView).viewTreeObserver.addOnScrollChangedListener {
                hideMediaController(mediaController)
            }

            // The string resource holds HTML; `LinkMovementMethod` makes the links in it tappable.
            view.findViewById<TextView>(ViewIds.privacyMessageText).text = Html.fromHtml(getString(R.string.privacy_preferences_message))
            view.findViewById<TextView>(ViewIds.privacyMessageText).movementMethod = LinkMovementMethod()

            populateForm()

        }

       super.onViewCreated(view, savedInstanceState)
    }

    private fun hideMediaController(mediaController: MediaController) {
        mediaController.hide()
    }

    /**
     * Reads the pixel size of the bundled video from its container metadata. It returns null if
     * either dimension key is absent, and `parseInt` throws if a value is not numeric.
     */
    private fun readVideoSize(context: Context): Point? {
        val mediaMetadataRetriever = MediaMetadataRetriever()
        val fileDescriptor =
            context.resources.openRawResourceFd(R.raw.privacy_policy_video)
        mediaMetadataRetriever.setDataSource(
            fileDescriptor.fileDescriptor,
            fileDescriptor.startOffset,
            fileDescriptor.declaredLength
        )
        val height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
        val width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
        return if (width != null && height != null) Point(
            Integer.parseInt(width),
            Integer.parseInt(height)
        ) else null
    }

    /**
     * The early return covers `loadCustomer` callbacks that arrive after the view is gone.
     */
    private fun populateForm() {

        if (view == null) return

        // `marketingNotifications` takes precedence over `notificationData`. If both are null, the
        // form is neither filled nor initialized by this call.
        if (session?.getCustomer()?.marketingNotifications != null) {
            view?.findViewById<ChangeContactPreferenceForm>(ViewIds.formLayoutCreateAccount)!!.setFillObject(
                session?.getCustomer()?.marketingNotifications!!
            )
            view?.findViewById<ChangeContactPreferenceForm>(ViewIds.formLayoutCreateAccount)!!.initializeView()
        } else if(session?.getCustomer()?.notificationData != null) {
            view?.findViewById<ChangeContactPreferenceForm>(ViewIds.formLayoutCreateAccount)!!.setFillObject(
                session?.getCustomer()?.notificationData!!
            )
            view?.findViewById<ChangeContactPreferenceForm>(ViewIds.formLayoutCreateAccount)!!.initializeView()
        }
    }

    override fun getScreenTitle(): String = getString(R.string.account_preferences)

    override fun getAnalyticsScreen() = ScreenName.PrivacyPreferences

    companion object {
        /**
         * Takes no arguments, so every instance is configured the same way.
         */
        fun newInstance(): Fragment {
            return ContactPreferencesFragment()
        }
    }
}
