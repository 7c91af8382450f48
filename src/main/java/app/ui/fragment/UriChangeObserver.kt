/*
 * Refreshes the product detail fragment's view each time the observed URI reports a change.
 */
package app.ui.fragment

import android.content.Context
import android.net.Uri
import android.os.Handler
import com.fendenia.marionnaudfrance.receiver.UriObserver

internal class UriChangeObserver(private val fragment: ProductDetailFragmentNew, handler: Handler, context: Context) : UriObserver(handler, context) {
    override fun onUriChanged(uri: Uri) {
        fragment.refreshView()
    }
}
