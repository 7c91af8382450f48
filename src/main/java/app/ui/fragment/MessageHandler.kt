/*
 * Handler bound to the given looper; handleMessage only defers to Handler's default handling.
 */
package app.ui.fragment

import android.os.Handler
import android.os.Looper
import android.os.Message

class MessageHandler(looper: Looper) : Handler(looper) {

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
    }
}
