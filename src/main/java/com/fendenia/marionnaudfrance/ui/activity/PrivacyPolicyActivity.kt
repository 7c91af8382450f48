/*
 * Opens the contact preferences fragment for review, titled as the preferences screen.
 */
package com.fendenia.marionnaudfrance.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.account.fragments.ContactPreferencesFragment
import com.fendenia.marionnaudfrance.R

/**
 * Asks a signed-in customer to review the privacy (contact) preferences; the account tab opens it
 * once per install.
 */
class PrivacyPolicyActivity : DetailActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.account_preferences)
        // The up arrow closes this screen at once instead of first popping fragments.
        setCloseOnBack(true)
    }

    companion object {
        /**
         * The fragment's arguments travel through the shared detail extras.
         */
        fun newIntent(context: Context?): Intent =
            putFragmentExtras(ContactPreferencesFragment.newInstance(), Intent(context, PrivacyPolicyActivity::class.java))
    }
}
