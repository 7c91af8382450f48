/*
 * Builds the single-line, 16sp, end-ellipsized light-gray TextViews that the search hint
 * TextSwitcher alternates between.
 */
package app.ui.fragment

import android.text.TextUtils
import android.view.View
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.core.content.ContextCompat
import com.fendenia.marionnaudfrance.R

internal class SearchTextViewFactory(private val switcher: TextSwitcher) : ViewSwitcher.ViewFactory {
    /**
     * The switcher requests two views, one per child it animates between, each made with the
     * switcher's context.
     */
    override fun makeView(): View {
        val textView = TextView(switcher.getContext())
        textView.setTextSize(16f)
        textView.setMaxLines(1)
        textView.setEllipsize(TextUtils.TruncateAt.END)
        textView.setTextColor(ContextCompat.getColor(textView.context, R.color.textGrayLight))
        return textView
    }
}
