/*
 * Keeps one shared instance that loads makeup landmark settings from a JSON asset in the
 * background and forwards a fixed set of operations to SettingsListener objects. Each companion
 * function passes a lambda to the instance's ListenerRegistry, and that lambda calls the listener
 * method of the same name with the same arguments. Only getToken brings a value back; the other
 * forwarders return nothing, and queryPrice, checkPurchased and applyProduct report through
 * callbacks. The settings property stays null until the load coroutine assigns it.
 */
package app.assets

import android.content.Context
import android.util.Log
import app.permissions.ListenerRegistry
import app.model.MakeUpLandmarks
import app.privotor.catalog.PrivotorProduct as MakeUpProduct
import com.fendenia.marionnaudfrance.R.drawable as Defaults
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The private constructor means INSTANCE in the companion is the only instance.
 */
class MakeUpSettingsManager private constructor() {
    val listeners = ListenerRegistry<SettingsListener>()

    /**
     * Both IDs come from the app's drawable resources, imported under the Defaults alias.
     */
    val defaultShape: Int = Defaults.DEFAULT_SHAPE
    val defaultColor: Int = Defaults.DEFAULT_COLOR

    /**
     * This stays null until the coroutine started by load assigns it, and it is written from an IO
     * thread.
     */
    var settings: MakeUpLandmarks? = null

    /**
     * This returns this at once so calls can chain, while the JSON is read later in GlobalScope on
     * Dispatchers.IO, so settings may still be null right after the call.
     */
    fun load(context: Context): MakeUpSettingsManager {
        GlobalScope.launch(Dispatchers.IO) {
            settings = JsonAssetLoader.INSTANCE.loadJson<MakeUpLandmarks>(context, MakeUpLandmarks::class.java, "makeup-model.json") as MakeUpLandmarks?
            Log.d("MakeUpSettingsManager", "getSettings completed")
        }
        return this
    }

    /**
     * Every method is an empty default, and getToken returns null, so a subclass overrides only
     * the calls it handles.
     */
    open class SettingsListener {
        open fun purchase(product: MakeUpProduct, activity: Any?, callback: ((Boolean) -> Unit)?) {}
        open fun getToken(): Deferred<String>? { return null }
        open fun reset() {}
        open fun applyProduct(product: MakeUpProduct, apply: Boolean, callback: (Boolean, Boolean) -> Unit) {}
        open fun connect() {}
        open fun queryPrice(product: MakeUpProduct, callback: (String?, Any?, String?) -> Unit) {}
        open fun checkPurchased(product: MakeUpProduct, callback: (Boolean) -> Unit) {}
        open fun disconnect() {}
        open fun restorePurchases() {}
        open fun close() {}
        open fun setShapeColor(shape: String, color: String) {}
        open fun applyProducts(category: String?, products: List<MakeUpProduct>) {}
        open fun selectProduct(product: MakeUpProduct) {}
        open fun setEnabled(enabled: Boolean) {}
        open fun refresh() {}
        open fun sync() {}
    }

    companion object {
        /**
         * Created eagerly when the companion initialises, and getInstance always returns this same
         * object.
         */
        private val INSTANCE = MakeUpSettingsManager()

        fun getInstance() = INSTANCE

        fun purchase(product: MakeUpProduct, activity: Any?, callback: ((Boolean) -> Unit)?) {
            getInstance().listeners.register { it.purchase(product, activity, callback) }
        }

        fun getToken(): Deferred<String>? {
            // The first listener that supplies a token wins
            var deferred: Deferred<String>? = null
            // A listener that returns null does not stop a later one from filling in deferred, so
            // the first non-null token is kept. The function returns whatever deferred holds once
            // register returns.
            getInstance().listeners.register { if (deferred == null) deferred = it.getToken() }
            return deferred
        }

        fun reset() {
            getInstance().listeners.register { it.reset() }
        }

        fun applyProduct(product: MakeUpProduct, apply: Boolean, callback: (Boolean, Boolean) -> Unit) {
            getInstance().listeners.register { it.applyProduct(product, apply, callback) }
        }

        fun connect() {
            getInstance().listeners.register { it.connect() }
        }

        /**
         * The price, the extra value and the message reach the caller only through this
         * three-argument callback, never as a return value.
         */
        fun queryPrice(product: MakeUpProduct, callback: (String?, Any?, String?) -> Unit) {
            getInstance().listeners.register { it.queryPrice(product, callback) }
        }

        fun checkPurchased(product: MakeUpProduct, callback: (Boolean) -> Unit) {
            getInstance().listeners.register { it.checkPurchased(product, callback) }
        }

        fun disconnect() {
            getInstance().listeners.register { it.disconnect() }
        }

        fun restorePurchases() {
            getInstance().listeners.register { it.restorePurchases() }
        }

        fun close() {
            getInstance().listeners.register { it.close() }
        }

        fun setShapeColor(shape: String, color: String) {
            getInstance().listeners.register { it.setShapeColor(shape, color) }
        }

        fun applyProducts(category: String?, products: List<MakeUpProduct>) {
            getInstance().listeners.register { it.applyProducts(category, products) }
        }

        fun selectProduct(product: MakeUpProduct) {
            getInstance().listeners.register { it.selectProduct(product) }
        }

        fun setEnabled(enabled: Boolean) {
            getInstance().listeners.register { it.setEnabled(enabled) }
        }

        fun refresh() {
            getInstance().listeners.register { it.refresh() }
        }

        fun sync() {
            getInstance().listeners.register { it.sync() }
        }
    }
}
