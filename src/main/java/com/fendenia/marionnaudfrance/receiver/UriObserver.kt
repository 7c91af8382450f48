/*
 * Subclasses implement onUriChanged. register() subscribes this observer for a URI, and
 * unregister() removes it from every URI it was registered for.
 */
package com.fendenia.marionnaudfrance.receiver

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler

/**
 * Watches one content URI through the context's resolver and reports each change to
 * [onUriChanged] on the handler's thread.
 */
abstract class UriObserver(handler: Handler, private val context: Context) : ContentObserver(handler) {

    abstract fun onUriChanged(uri: Uri)

    fun register(uri: Uri) {
        // false means changes to descendant URIs are not reported, only changes to this exact URI.
        context.contentResolver.registerContentObserver(uri, false, this)
    }

    fun unregister() {
        context.contentResolver.unregisterContentObserver(this)
    }

    override fun onChange(selfChange: Boolean, uri: Uri?) {
        // Change notifications without a URI are dropped.
        if (uri != null) onUriChanged(uri)
    }
}
