/*
 * Singleton function that hands out the token Deferred from MakeUpSettingsManager, throwing if
 * getToken returns null.
 */
package app.ui.fragment

import app.assets.MakeUpSettingsManager
import kotlinx.coroutines.Deferred

object SharedStateSupplier: () -> Deferred<String?> {
    override fun invoke(): Deferred<String?> {
        return MakeUpSettingsManager.getToken()!!
    }
}
