/*
 * Retrofit callback that logs a failed call's message under the "ERROR" tag, or "null" when the
 * throwable has none.
 */
package app.ui.fragment

import android.util.Log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ListResponseCallback : Callback<Any> {
    override fun onFailure(call: Call<Any>, e: Throwable) {
        Log.e("ERROR", e.message ?: "null")
    }

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        val list = response.body() as List<*>?
    }

}
