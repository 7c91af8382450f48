/*
 * Builds the makeup onboarding screen from menu tiles added to a container: a compose-a-look tile
 * that is always shown, and a try-a-look tile shown unless the app config value for it is false.
 * Each tile is sized from the screen width, and a tap is passed to the hosting onboarding
 * activity, which either continues onboarding or shows the second step. The basket is hidden and
 * the menu is empty.
 */
package app.navigation.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fendenia.marionnaudfrance.R.id as ViewIds
import app.util.AppUtils
import app.util.ScreenName
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.application.config.ConfigKey
import com.fendenia.marionnaudfrance.application.FendeniaApp
import com.fendenia.marionnaudfrance.ui.activity.SelverelOnboradingActivity
import java.util.Locale

class OnboardingFragment: BasketFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_selverel_onboarding1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Width is the screen width minus one normal padding, and height is half of that; for
        // example, 1080 px minus 32 px gives a 1048 by 524 tile.
        val imageWidth = AppUtils.getScreenWidth(context) - resources.getDimensionPixelSize(R.dimen.padding_normal)
        val imageHeight = imageWidth / 2

        // Create a Look
        val lookCategoryView = LayoutInflater.from(context).inflate(R.layout.entry_category_menu, null).also {
            view.findViewById<LinearLayout>(ViewIds.categoriesContainer).addView(it)
            it.layoutParams = LinearLayout.LayoutParams(imageWidth, imageHeight)
            it.context?.let { context ->
                Glide.with(context).load(R.raw.compose_a_look).into(DrawableImageViewTarget(it.findViewById<ImageView>(ViewIds.categoryImage)))
            }
            it.findViewById<TextView>(ViewIds.categoryTitle).setText(R.string.makeup_compose_look)
        }
        // If the host activity is not a SelverelOnboradingActivity, the tap does nothing.
        lookCategoryView.setOnClickListener {
            (activity as? SelverelOnboradingActivity)?.continueOnboarding()
        }
        // Try a look
        if (FendeniaApp.getAppConfig<Any?>(context, ConfigKey.ShouldShowSelverelTryALook) != false) {
            // Any config value other than false shows this tile, including null; its tap asks the
            // onboarding activity for the second step.
            LayoutInflater.from(context).inflate(R.layout.entry_category_menu, null).also {
                view.findViewById<LinearLayout>(ViewIds.categoriesContainer).addView(it)
                it.layoutParams = LinearLayout.LayoutParams(imageWidth, imageHeight)
                it.context?.let { context ->
                    Glide.with(context).load(R.drawable.bg_makeup_try_a_look).into(it.findViewById<ImageView>(ViewIds.categoryImage))
                }
                it.findViewById<TextView>(ViewIds.categoryTitle).setText(R.string.makeup_try_look)
            }.setOnClickListener {
                (activity as? SelverelOnboradingActivity)?.showSecondStep()
            }
        }
    }

    override fun getMenuResId(): Int {
        return R.menu.menu_empty
    }

    override fun getAnalyticsScreen(): ScreenName {
        return ScreenName.Makeup
    }

    override fun getScreenTitle(): String {
        return getString(R.string.makeup_title).uppercase(Locale.ROOT)
    }

    /**
     * The basket is hidden here, which matches the empty menu from getMenuResId.
     */
    override fun isBasketVisible(): Boolean {
        return false
    }

    companion object {

        fun newInstance(): OnboardingFragment = OnboardingFragment()
    }
}
