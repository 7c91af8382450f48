/*
 * Touch listener for the view: a single tap shows the hand delivery options and a left swipe shows
 * the direct delivery options; any other swipe direction is ignored.
 */
package app.ui.fragment

import android.content.Context
import android.view.View
import com.fendenia.marionnaudfrance.ui.widget.SwipeTouchListener

internal class SwipeLeftListener(private val view: View, context: Context) : SwipeTouchListener(context) {

    override fun onSingleTap() {
        super.onSingleTap()
        ProductDetailFragmentNew.showHandDeliveryOptions(view)
    }

    override fun onSwipe(direction: SwipeTouchListener.SwipeDirection) {
        if (direction == SwipeTouchListener.SwipeDirection.LEFT) {
            ProductDetailFragmentNew.showDirectDeliveryOptions(view)
        }
    }
}
