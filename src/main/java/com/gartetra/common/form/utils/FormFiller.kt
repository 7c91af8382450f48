package com.gartetra.common.form.utils

import android.util.Log

import com.google.gson.Gson
import com.gartetra.common.form.model.FormItem

import org.json.JSONException
import org.json.JSONObject

/**
 * This class by its name says everything  it fills the form in two ways
 *
 * the first one with a model which is Json
 * in the view item there is a property called [FormItem.keyPath] which is the path between all the levels separating them with a dot
 * eg: `dog.belly.leg` in the json it will be look it
 * for
 *      `{"dog": {"belly": {"leg": "value"} }}
 *
 *
 * the second way is a fill with a model, which will generate a json when is transformed by GSON in order to find the values in each viewholder
 * item
 *
 * @property TAG is a text to filter the logs
 *
 *
 */
object FormFiller {

    private val TAG = "FormFiller"

    @Throws(JSONException::class)
    private fun <T> getValue(json: JSONObject, keys: ArrayList<String>, keyPath: String): T? {
        var aux: Any? = null
        if (keys.isNotEmpty()) {
            if (keys.size == 1) {
                val key = keys[0]
                if (hasKeyValue(json, key, keyPath)) aux = json[key]
            } else {
                val key = keys[0]
                keys.removeAt(0)
                if (hasKeyValue(json, key, keyPath)) aux =
                    getValue<Any>(json.getJSONObject(key), keys, keyPath)
            }
        }
        // An unchecked cast, so a type mismatch only shows where the caller uses the value.
        return aux as T?
    }

    private fun hasKeyValue(json: JSONObject, key: String, keyPath: String): Boolean {
        if (json.has(key)) return true
        Log.d(TAG, "No Key value for $key keyPath $keyPath")
        return false
    }

    /**
     * Transform the Container Object to JsonObject
     *
     * @param container any  Class or Container of values to be transformed
     *
     * @return the object type container that have Class inside as a JSON object
     */
    fun getJsonObjectFromContainer(container: Any?): JSONObject? {
        var objectContainer: JSONObject? = null
        try {
            // The container must serialize to a JSON object. Anything else throws JSONException,
            // which is logged and gives null.
            objectContainer = if (container != null) JSONObject(Gson().toJson(container)) else null
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.d(TAG, "getJsonObjectFromContainer: $objectContainer")
        return objectContainer
    }

    /**
     * Return the value to the specific viewhoder inside the json
     *
     * @param objectContainer The Json which can be - get by [getJsonObjectFromContainer] or just a Json
     */
    fun <T> getValueFromFormItem(objectContainer: JSONObject, formItem: FormItem): T? {
        val keyPath = formItem.keyPath ?: return null
        // "dog.belly.leg" becomes [dog, belly, leg]. "dog.belly." becomes [dog, belly]. An empty
        // path leaves no keys, so the result is null.
        val keys = (keyPath.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }).toCollection(java.util.ArrayList())
        try {
            return getValue(objectContainer, keys, keyPath)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }
}
