/*
 * Shows one personal promotion in full, taken from the intent together with the bundle it came
 * from, if any. It loads the image with Glide, fills the status, description and legal text, and
 * tells the app object to mark the promotion read.
 */
package com.fendenia.marionnaudfrance.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.bumptech.glide.Glide
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.application.AppHelper
import com.fendenia.marionnaudfrance.application.FendeniaApp
import com.gartetra.consumeraswatson.model.PersonalPromotion
import com.gartetra.consumeraswatson.model.PersonalPromotionBundle

/**
 * One personal promotion in full: its image, status, description and legal text. Opening it
 * marks the promotion read.
 */
class PersonalPromoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_promo)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The promotion extra must be present, and newIntent always puts one.
        val promotion = intent.getSerializableExtra(EXTRA_PROMOTION) as PersonalPromotion
        // The bundle is optional, because newIntent accepts null.
        val bundle = intent.getSerializableExtra(EXTRA_BUNDLE) as PersonalPromotionBundle?
        // The bundle's name is the title; a promotion outside a bundle keeps the offers title.
        title = bundle?.name ?: getString(R.string.account_mymarionnaud)

        // The expanded image is preferred. The promotion's own image is used when the data or its
        // expanded URL is missing.
        val image = promotion.data?.expandedImageUrl ?: promotion.promotionImage
        Glide.with(this)
            .load(AppHelper.resolveImageUrl(this, image))
            .into(findViewById<ImageView>(R.id.imgPromo))
        // The status text is built from the whole promotion by the helper.
        findViewById<TextView>(R.id.txtExpires).text = AppHelper.getPromotionStatusText(this, promotion)
        findViewById<TextView>(R.id.txtDescription).text = promotion.data?.description
        val legalText = promotion.data?.legalText
        findViewById<TextView>(R.id.txtLegalText).apply {
            text = legalText
            // Null or empty legal text hides its view, so no blank block is left.
            visibility = if (TextUtils.isEmpty(legalText)) View.GONE else View.VISIBLE
        }

        // Only unread promotions are marked. The mark goes by the promotion's number, and nothing
        // happens without an app object.
        if (!promotion.isRead) {
            FendeniaApp.getAppFromContext(this)?.markPromotionRead(promotion.number)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    companion object {
        private const val EXTRA_PROMOTION = "personal_promotion"
        private const val EXTRA_BUNDLE = "personal_promotion_bundle"

        /**
         * Both extras are read back with getSerializableExtra, so the promotion and the bundle
         * must travel as serializable objects.
         */
        fun newIntent(context: Context?, promotion: PersonalPromotion, bundle: PersonalPromotionBundle?): Intent =
            Intent(context, PersonalPromoActivity::class.java)
                .putExtra(EXTRA_PROMOTION, promotion)
                .putExtra(EXTRA_BUNDLE, bundle)
    }
}
