/*
 * Runs a fade on a view lasting the platform's short animation time, and sets the view's
 * visibility at the matching end of the fade. The view is made VISIBLE before fading in, and made
 * GONE only after fading out. showView and hideView share no state, and each call installs its own
 * animation listener.
 */
package com.fendenia.marionnaudfrance.utils

import android.view.View
import android.view.animation.Animation
import app.util.AnimationHelper

/**
 * Shows and hides a panel (such as the inline barcode scanner) with a fade, setting its
 * visibility around the animation.
 */
object ViewAnimationHelper {

    /**
     * Makes the view visible and fades it in; onShown runs once the fade has ended.
     */
    fun showView(view: View, onShown: () -> Unit) {
        // Set before the fade starts, because a GONE view is not drawn and the fade-in would not
        // be seen.
        view.visibility = View.VISIBLE
        AnimationHelper.fadeInWithListener(view, view.resources.getInteger(android.R.integer.config_shortAnimTime),
                object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    // The caller's hook for work that needs the panel fully shown; it runs only
                    // when the fade has ended.
                    override fun onAnimationEnd(animation: Animation) {
                        onShown()
                    }
                    override fun onAnimationRepeat(animation: Animation) {}
                })
    }

    /**
     * Fades the view out and then removes it from the layout.
     */
    fun hideView(view: View) {
        // Visibility is left unchanged while the fade runs; the view leaves the layout only in
        // onAnimationEnd.
        AnimationHelper.fadeOutWithListener(view, view.resources.getInteger(android.R.integer.config_shortAnimTime),
                object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        // Removes the finished animation from the view before it is taken out of
                        // the layout.
                        view.clearAnimation()
                        view.visibility = View.GONE
                    }
                    override fun onAnimationRepeat(animation: Animation) {}
                })
    }
}
