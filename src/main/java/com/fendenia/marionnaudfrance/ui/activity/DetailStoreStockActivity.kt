/*
 * Returns the store the customer picked to the screen that started this one, then closes.
 */
package com.fendenia.marionnaudfrance.ui.activity

import android.app.Activity
import android.content.Intent
import com.gartetra.consumeraswatson.model.Store

/** The store search screen that hands the chosen store back to its caller ("store_key"). */
class DetailStoreStockActivity : DetailSearchActivity() {

    fun returnStore(store: Store) {
        // The caller receives RESULT_OK and reads the store from the "store_key" extra.
        setResult(Activity.RESULT_OK, Intent().putExtra("store_key", store))
        finish()
    }
}
