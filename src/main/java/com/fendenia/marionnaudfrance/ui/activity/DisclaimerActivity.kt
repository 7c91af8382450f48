/*
 * Shows one disclaimer text as formatted HTML. The text is looked up by the action passed in the
 * intent, in the Disclaimer config value, which should be a map.
 */
package com.fendenia.marionnaudfrance.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.fendenia.marionnaudfrance.R
import com.fendenia.marionnaudfrance.application.FendeniaApp
import com.fendenia.marionnaudfrance.application.config.ConfigKey

/**
 * Shows the disclaimer of a form action ("disclaimer_…"). The texts come from the Disclaimer
 * config, an object keyed by the action; an action without a text shows an empty page.
 */
class DisclaimerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_disclaimer)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val action = intent.getStringExtra(EXTRA_ACTION)
        // The safe cast turns a missing config value, or one that is not a map, into null, and the
        // page then stays empty.
        val disclaimers = FendeniaApp.getAppConfig<Any?>(this, ConfigKey.Disclaimer) as? Map<*, *>
        // A null action, an unknown action or a value that is not a string all give null here.
        val text = disclaimers?.get(action) as? String
        if (text != null) {
            // The text is parsed as HTML, so its markup shows as formatting rather than as raw
            // tags.
            findViewById<TextView>(R.id.txtDisclaimer).text = Html.fromHtml(text)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    companion object {
        private const val EXTRA_ACTION = "disclaimer_action"

        @JvmStatic
        fun createIntent(context: Context?, action: String?): Intent =
            Intent(context, DisclaimerActivity::class.java).putExtra(EXTRA_ACTION, action)
    }
}
