/*
 * Row holder for the highlights area: it exposes the container that items are placed into and runs
 * a single value animation whose progress goes to an optional listener. startAnimation builds the
 * 0–90 animator once, over 2000 ms with no repeat, and reuses it on later calls. stopAnimation
 * ends it at its final value.
 */
package app.home.holders

import android.animation.ValueAnimator
import android.view.View
import android.widget.LinearLayout
import app.promo.PromoItem
import com.fendenia.marionnaudfrance.R

class HeaderItems(view: View): BaseHolder(view) {
    val container: LinearLayout = view.findViewById(R.id.highlightsContainer) as LinearLayout

    var listener: HighlightsListener? = null
    private var animator: ValueAnimator? = null

    class HighlightsItem (private val highlights: List<PromoItem>?){
        /**
         * A null list yields a new empty list, so callers can iterate without a null check.
         */
        fun getItems() = highlights ?: ArrayList<PromoItem>()
    }

    interface HighlightsListener {
        fun onProgress(progress: Float)
    }

    fun startAnimation(){
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 90f).apply {
                duration = 2000 //ms
                repeatCount = 0
                addUpdateListener { listener?.onProgress(it.animatedValue as Float) }
            }
        }

        animator?.start()
    }

    fun stopAnimation(){
        animator?.apply {
            // end() jumps to the final value of 90, which the update listener still passes to
            // onProgress.
            end()
        }
    }
}
