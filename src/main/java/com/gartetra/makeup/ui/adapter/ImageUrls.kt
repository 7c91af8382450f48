/*
 * Turns an image path into a URL that can be loaded.
 */
package com.gartetra.makeup.ui.adapter

import android.webkit.URLUtil

/** Product images come as full URLs or as paths under the catalog's base URL. */
object ImageUrls {
    /**
     * Valid URLs and nulls pass through unchanged. Otherwise the base is prefixed with no
     * separator added, so the path must carry its own leading slash if one is needed.
     */
    fun resolve(path: String?, baseUrl: String?): String? =
        if (path == null || baseUrl == null || URLUtil.isValidUrl(path)) path else baseUrl + path
}
