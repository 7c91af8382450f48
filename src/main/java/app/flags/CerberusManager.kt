/*
 * Builds a Parse-backed log record describing one HTTP request and its outcome, together with app,
 * device, carrier, network and locale details, and queues it for saving. configure must run first:
 * it stores the Context, reads the Parse settings from the manifest metadata and initialises Parse
 * once. logRequest then reads that Context for every record and drops out early if setup never
 * finished. Misuse such as logging before setup or configuring twice throws when
 * BuildFlags.enabled is true and is only logged otherwise. setLoggingDisabled, setSessionTag and
 * setSessionFlag change shared state that later records pick up.
 */
package app.flags

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import app.monitor.sdk.error.LogManagerError as CerberusError
import app.log.SessionLog
import com.parse.Parse
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.SaveCallback
import java.net.HttpURLConnection.HTTP_INTERNAL_ERROR
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import okhttp3.Request
import okhttp3.Response
import net.torbeto.policy.RetryPolicy

object CerberusManager {

    /**
     * Read once when the object is first used, as the SDK integer in text form, for example 33
     * becomes "33".
     */
    private val osVersion: String = Build.VERSION.SDK_INT.toString()
    private var platform: String = "Android"

    /**
     * Set only by configure; every getter below, logRequest and toString read it, so calling them
     * before configure throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    private val defaultSavePolicy = RetryPolicy()

    /**
     * Public and replaceable; logRequest passes this manager, the built record and the error to
     * its shouldRetry and saves only when that returns true.
     */
    var savePolicy = defaultSavePolicy

    /**
     * Becomes true only after Parse is initialised and SessionLog is registered; logRequest
     * refuses to run without it and initializeParse refuses to run twice.
     */
    private var configured = false

    /**
     * When true, records are still built but never saved, whatever savePolicy decides.
     */
    private var loggingDisabled = false

    /**
     * Both values are copied into each record as it is built, so a change affects only later
     * requests; null is stored as is.
     */
    private var sessionTag: String? = null
    private var sessionFlag: Boolean? = null

    private var cachedLocale: String? = null

    private fun getAppVersion() : String {
        val manager = context.packageManager
        val info = manager.getPackageInfo(context.packageName, 0)
        // The non-null assertion throws NullPointerException when the package declares no version
        // name.
        return info.versionName!!
    }

    private fun getBundleIdentifier() : String {
        val manager = context.packageManager
        val info = manager.getPackageInfo(context.packageName, 0)
        return info.packageName
    }

    /**
     * From Android P the long version code is used, which also carries the major part; older
     * releases only expose the int versionCode.
     */
    private fun getBundleVersion() : String {
        val manager = context.packageManager
        val info = manager.getPackageInfo(context.packageName, 0)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            info.longVersionCode.toString()
        else
            info.versionCode.toString()
    }

    /**
     * The manufacturer is prefixed unless the model already contains it, ignoring case: "Google"
     * with "Pixel 7" gives "Google Pixel 7", while "motorola" with "motorola one" stays "motorola
     * one".
     */
    private fun getDeviceModel(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return if (model.lowercase(Locale.getDefault()).contains(manufacturer.lowercase(Locale.getDefault()))) {
            model
        } else {
            "$manufacturer $model"
        }
    }

    /**
     * Returns cachedLocale when it is set; otherwise it takes the first locale of the current
     * configuration, such as "fr_FR", using the single-locale field before Android N.
     */
    private fun getLocaleTag(): String {
        cachedLocale?.let {
            return it
        }

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            context.resources.configuration.locales[0].toString()
        else
            context.resources.configuration.locale.toString()
    }

    /**
     * Runs at most once per process: a second call is rejected before Parse is touched, and
     * configured is set only after both initialisation and subclass registration succeed.
     */
    private fun initializeParse(applicationId: String, server: String, clientKey: String) {

        if (configured) {
            if (BuildFlags.enabled) {
                throw IllegalArgumentException(CerberusError.MANAGER_ALREADY_CONFIGURED.message)
            } else {
                Log.d("${CerberusManager::class.java.name}", CerberusError.MANAGER_ALREADY_CONFIGURED.message)
            }

            return
        }

        val config = Parse.Configuration.Builder(context)
        .applicationId(applicationId)
        .server(server)
        .clientKey(clientKey)
        .build()

        Parse.initialize(config)

        // Registers SessionLog so that the records built in logRequest are handled as that Parse
        // subclass.
        ParseObject.registerSubclass(SessionLog::class.java)

        configured = true
    }

    /**
     * Entry point that must precede any logging; with all three metadata values present it hands
     * them to initializeParse, otherwise Parse is left uninitialised and configured stays false.
     */
    fun configure(context: Context) {
        this.context = context

        val applicationInfo = context.packageManager
                                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        val metaData = applicationInfo.metaData
        val applicationId = metaData.getString("com.gartetra.cerberus.parse.applicationid")
        val server = metaData.getString("com.gartetra.cerberus.parse.server")
        val clientKey = metaData.getString("com.gartetra.cerberus.parse.clientkey")

        // An absent key and a blank value count alike; the non-null assertions below are reached
        // only after this check.
        if (applicationId.isNullOrBlank() || server.isNullOrBlank() || clientKey.isNullOrBlank()) {
            if (BuildFlags.enabled) {
                throw IllegalArgumentException(CerberusError.PARSE_CONFIGURATION_UNAVAILABLE.message)
            } else {
                Log.d("${CerberusManager::class.java.name}", CerberusError.PARSE_CONFIGURATION_UNAVAILABLE.message)
            }
        } else
            initializeParse(applicationId!!, server!!, clientKey!!)
    }

    /**
     * Collects every field for one SessionLog from the request, the optional response and error,
     * the shared settings and the device, then lets savePolicy decide whether to queue it.
     */
    fun logRequest(request: Request, response: Response?, error: Throwable?) {
        if (!configured){

            if (BuildFlags.enabled)
                throw IllegalArgumentException(CerberusError.MANAGER_NOT_CONFIGURED.message)
            else
                Log.d("${CerberusManager::class.java.name}", CerberusError.MANAGER_NOT_CONFIGURED.message)

            return
        }

        val httpUrl = request.url.toUrl()

        // Without path, host or protocol the endpoint fields cannot be filled, so the request is
        // silently skipped.
        if (httpUrl.path == null || httpUrl.host == null || httpUrl.protocol == null){
            return
        }

        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val networkOperator = telephonyManager.networkOperator
        // An operator code is split into its first three digits and the rest, for example "20801"
        // gives MCC "208" and MNC "01"; codes of four characters or fewer give null, which prints
        // as "null" below.
        val networkMCCNMNC : Pair<String?, String?>?
            if (telephonyManager.networkOperator != null && telephonyManager.networkOperator.length > 4)
                networkMCCNMNC = Pair(networkOperator.substring(0, 3), networkOperator.substring(3))
            else
                networkMCCNMNC = null

        val simOperator = telephonyManager.simOperator
        val simOperatorMCCNMNC : Pair<String?, String?>?
            if (telephonyManager.simOperator != null && telephonyManager.simOperator.length > 4)
                simOperatorMCCNMNC = Pair(simOperator.substring(0, 3), simOperator.substring(3))
            else
                simOperatorMCCNMNC = null

        // One descriptive string covering both the serving network and the SIM, with each value in
        // quotes.
        val carrier = "Network operator name: \"${telephonyManager.networkOperatorName}\" " +
                      "Network MCC: \"${networkMCCNMNC?.first}\" " +
                      "Network MNC: \"${networkMCCNMNC?.second}\"\n" +
                      " Sim operator name: \"${telephonyManager.simOperatorName}\" " +
                      "Sim MCC: \"${simOperatorMCCNMNC?.first}\" " +
                      "Sim MNC:\"${simOperatorMCCNMNC?.second}\""

        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // false on Wi-Fi or without capabilities, true on cellular, null otherwise
        val cellularConnection : Boolean?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork
            val activeNetwork = connectivityManager.getNetworkCapabilities(network)
            cellularConnection = if (activeNetwork == null)
                false
            else if (activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                false
            else if (activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                true
            else
                null
        } else {
            // Wi-Fi is checked before mobile, so when both report connected the result is false;
            // when neither is connected it is null.
            val activeNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            val mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
            cellularConnection = if (activeNetwork != null && activeNetwork.isConnected)
                false
            else if (mobileNetwork != null && mobileNetwork.isConnected)
                true
            else
                null
        }
        // Every record carries the same code, 1, whatever happened.
        val errorCode = 1
        // A response without a throwable is tagged "ServerException"; otherwise the throwable's
        // simple class name is used, and it is null when both are null.
        val errorDomain = if (error == null && response != null) "ServerException" else error?.javaClass?.simpleName
        val sessionLog = SessionLog()
        sessionLog.setAppVersion(getAppVersion())
        sessionLog.setBundleIdentifier(getBundleIdentifier())
        sessionLog.setBundleVersion(getBundleVersion())
        sessionLog.setCarrier(carrier)
        sessionLog.setCellularConnection(cellularConnection)
        sessionLog.setDeviceModel(getDeviceModel())
        sessionLog.setEndpointDomain(httpUrl.host)
        sessionLog.setEndpointPath(httpUrl.path)
        sessionLog.setEndpointScheme(httpUrl.protocol)
        sessionLog.setEnvironment(sessionTag)
        sessionLog.setErrorCode(errorCode)
        sessionLog.setErrorDomain(errorDomain)

        sessionLog.setHttpRequestMethod(request.method)
        sessionLog.setHttpResponseStatusCode(response?.code)
        // Only a 500 response keeps its body; peekBody reads a copy of the whole body so the
        // caller can still consume the original response.
        sessionLog.setHttpResponseBody(if (response != null && response.code == HTTP_INTERNAL_ERROR)  response.peekBody(Long.MAX_VALUE).string() else null)

        sessionLog.setLocale(getLocaleTag())
        sessionLog.setOsVersion(osVersion)
        sessionLog.setPlatform(platform)
        // The timestamp is taken when the record is built, after the request has finished.
        sessionLog.setTimestamp(Date())
        sessionLog.setTimezone(TimeZone.getDefault().id)
        sessionLog.setUserLoggedIn(sessionFlag)

        // saveEventually queues the save and retries it once a connection is available; anything
        // rejected here is reported only to the debug log.
        if (!loggingDisabled && savePolicy?.shouldRetry(this, sessionLog, error) == true){
            sessionLog.saveEventually(EmptySaveCallback)
        } else {
            Log.d("${CerberusManager::class.java.name}", CerberusError.INVALID_SESSION_LOG.message)
        }
    }

    fun setLoggingDisabled(disabled: Boolean){
        loggingDisabled = disabled
    }

    fun setSessionTag(tag: String?){
        sessionTag = tag
    }

    fun setSessionFlag(flag: Boolean?){
        sessionFlag = flag
    }

    /**
     * Completion of queued saves is ignored, so a failed save raises nothing to the caller.
     */
    private object EmptySaveCallback : SaveCallback {
        override fun done(e: ParseException?) {
            // Nothing
        }
    }

    /**
     * Calls the package-manager getters, so it also needs configure to have run first.
     */
    override fun toString(): String {
        return "OvoCerberusManager(" +
                "appVersion=${getAppVersion()}, " +
                "bundleIdentifier=${getBundleIdentifier()}, " +
                "bundleVersion=${getBundleVersion()}, " +
                "deviceModel=${getDeviceModel()}, " +
                "defaultSavePolicy=$defaultSavePolicy, " +
                "isConfigured=$configured, " +
                "osVersion='$osVersion', " +
                "platform='$platform', " +
                "savePolicy=$savePolicy)"
    }
}
