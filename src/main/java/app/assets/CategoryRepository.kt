/*
 * Keeps one parsed catalog per version string in a map shared by all callers and guarded by
 * locking on that map. load answers from the map when it can; otherwise it awaits the JSON, parses
 * it with Gson and stores the result.
 */
package app.assets

import android.content.Context
import android.util.Log
import app.privotor.catalog.PrivotorResponse
import com.google.gson.Gson
import kotlinx.coroutines.Deferred

/**
 * The try-on catalog. The first load for an app version awaits the JSON from [source] and keeps
 * the parsed catalog; later loads for that version return it without fetching again.
 */
object CategoryRepository {
    private val catalogs = mutableMapOf<String, PrivotorResponse>()

    suspend fun load(context: Context, version: String, source: () -> Deferred<String>?): PrivotorResponse? {
        synchronized(catalogs) { catalogs[version] }?.let { return it }
        return try {
            // A null Deferred or a failed parse returns null and caches nothing, so a later call
            // tries the source again.
            val json = source()?.await() ?: return null
            Gson().fromJson(json, PrivotorResponse::class.java)?.also {
                synchronized(catalogs) { catalogs[version] = it }
            }
        } catch (e: Exception) {
            Log.e("CategoryRepository", "Catalog load failed", e)
            null
        }
    }
}
