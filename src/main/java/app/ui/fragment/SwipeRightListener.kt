/*
 * Touch listener for the view: a single tap shows the direct delivery options and a right swipe
 * shows the hand delivery options; any other swipe direction is ignored.
 */
package app.ui.fragment

import android.content.Context
import android.view.View
import com.fendenia.marionnaudfrance.ui.widget.SwipeTouchListener

internal class SwipeRightListener(private val view: View, context: Context) : SwipeTouchListener(context) {

    override fun onSingleTap() {
        super.onSingleTap()
        ProductDetailFragmentNew.showDirectDeliveryOptions(view)
    }

    override fun onSwipe(direction: SwipeTouchListener.SwipeDirection) {
        if (direction == SwipeTouchListener.SwipeDirection.RIGHT) {
            ProductDetailFragmentNew.showHandDeliveryOptions(view)
        }
    }
}
