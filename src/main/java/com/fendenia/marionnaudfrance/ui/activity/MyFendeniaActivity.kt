/*
 * Shows the personal offers screen, hosting either the overview fragment or one bundle's fragment,
 * under the offers title.
 */
package com.fendenia.marionnaudfrance.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.ui.fragment.MyFendeniaFragment
import com.fendenia.marionnaudfrance.R
import com.gartetra.consumeraswatson.model.PersonalPromotionBundle

/**
 * The customer's personal offers: the overview, or the promotions of one bundle.
 */
class MyFendeniaActivity : DetailActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set after the parent's onCreate, so this title replaces the default one.
        setTitle(R.string.account_mymarionnaud)
    }

    companion object {
        /** Without a bundle the overview of all offers opens. */
        @JvmOverloads
        fun newIntent(context: Context?, bundle: PersonalPromotionBundle? = null): Intent {
            // @JvmOverloads gives Java callers a form without the bundle. Passing null gives the
            // overview.
            val fragment = if (bundle == null) MyFendeniaFragment.newInstance() else MyFendeniaFragment.newInstanceWithBundle(bundle)
            return putFragmentExtras(fragment, Intent(context, MyFendeniaActivity::class.java))
        }
    }
}
