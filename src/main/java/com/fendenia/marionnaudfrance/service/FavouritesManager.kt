/*
 * All state lives in the private favourites preferences as one string set. Every add or remove
 * reads the whole set, changes a copy and writes it back, so codes are unique and have no fixed
 * order.
 */
package com.fendenia.marionnaudfrance.service

import android.content.Context
import android.content.SharedPreferences

/**
 * The wish list kept on the device: the codes of the products marked as favourite.
 */
class FavouritesManager {

    companion object {
        private const val PREFS = "favourites"
        private const val KEY_CODES = "product_codes"

        /**
         * The set from preferences is copied into a new list, so callers can change the result
         * without touching stored data.
         */
        @JvmStatic
        fun getFavourites(context: Context): List<String> =
            ArrayList(prefs(context).getStringSet(KEY_CODES, emptySet()) ?: emptySet())

        fun isFavourite(context: Context, productCode: String): Boolean =
            getFavourites(context).contains(productCode)

        fun addFavourite(context: Context, productCode: String) {
            // Adding a code already present, or removing one that is absent, writes the same set
            // back unchanged.
            save(context, getFavourites(context).toMutableSet().apply { add(productCode) })
        }

        fun removeFavourite(context: Context, productCode: String) {
            save(context, getFavourites(context).toMutableSet().apply { remove(productCode) })
        }

        private fun save(context: Context, codes: Set<String>) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            prefs(context).edit().putStringSet(KEY_CODES, codes).apply()
        }

        private fun prefs(context: Context): SharedPreferences =
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }
}
