/*
 * Starts alpha and rotation animations on a view and returns the started Animation, so the caller
 * can add listeners or cancel it. Fades and rotations run for 250 ms unless a duration is given,
 * and only fades use a decelerating interpolator. All of them use fillAfter, so the view keeps the
 * final alpha or angle after the animation ends; the view's visibility property is never changed.
 */
package app.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;

public class AnimationHelper extends AnimationUtils {

    public static Animation fadeIn(View view) {
        return fadeInWithDuration(view, 250);
    }

    public static Animation fadeInWithDuration(View view, int duration) {
        return fadeInWithListener(view, duration, null);
    }

    public static Animation fadeInWithListener(View view, int duration, Animation.AnimationListener listener) {
        // Fading in starts from 0.3 alpha, not 0, so the view is never fully transparent at the
        // first frame.
        Animation anim = new AlphaAnimation(0.3f, 1.0f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(duration);
        anim.setFillAfter(true);

        if (listener != null)
            anim.setAnimationListener(listener);

        view.startAnimation(anim);
        return anim;
    }

    public static Animation fadeOut(View view) {
        return fadeOutWithDuration(view, 250);
    }

    public static Animation fadeOutWithDuration(View view, int duration) {
        return fadeOutWithListener(view, duration, null);
    }

    public static Animation fadeOutWithListener(View view, int duration, Animation.AnimationListener listener) {
        // A faded-out view stays drawn at zero alpha through fillAfter but still takes up its
        // layout space.
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(duration);
        anim.setFillAfter(true);

        if (listener != null)
            anim.setAnimationListener(listener);

        view.startAnimation(anim);
        return anim;
    }

    public static Animation rotate(View view, int fromAngle, int toAngle) {
        // Clearing first stops any animation already running on the view, so the new rotation
        // replaces it.
        view.clearAnimation();
        // Both pivots sit at 0.5 relative to the view itself, so the view spins about its own
        // centre; rotating from 0 to 180 turns it upside down.
        Animation rotateAnimation = new RotateAnimation(fromAngle, toAngle,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(250);
        rotateAnimation.setFillAfter(true);
        view.startAnimation(rotateAnimation);
        return rotateAnimation;
    }

}
