/*
 * Hosts a flow of fragments in the single container of activity_detail. A fresh start shows
 * OnboardingFragment. Each later step replaces the container's fragment and goes on the back
 * stack, so Back walks back one step at a time. Steps change only through continueOnboarding and
 * showSecondStep, which both go through showStep.
 */
package com.fendenia.marionnaudfrance.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.navigation.menu.MakeupFragment
import app.navigation.menu.MakeupTryLookFragment
import app.navigation.menu.OnboardingFragment
import com.fendenia.marionnaudfrance.R

/**
 * The make-up onboarding: [OnboardingFragment] offers "compose a look" ([continueOnboarding])
 * and "try a look" ([showSecondStep]); each step is pushed so Back returns to the choice.
 */
class SelverelOnboradingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        // Runs only on a fresh start. After recreation the fragment manager restores the current
        // step and the back stack, and replacing here would throw that restored step away for the
        // first screen.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, OnboardingFragment.newInstance())
                .commit()
        }
    }

    fun continueOnboarding() {
        showStep(MakeupFragment.Companion.newInstance())
    }

    fun showSecondStep() {
        showStep(MakeupTryLookFragment.createInstance())
    }

    private fun showStep(fragment: Fragment) {
        // The back stack entry has no name, so Back pops exactly one step. commit is asynchronous,
        // and it throws IllegalStateException if called after the activity has saved its state.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .addToBackStack(null)
            .commit()
    }
}
