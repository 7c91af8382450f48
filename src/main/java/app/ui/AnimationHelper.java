/*
 * Builds short alpha animations and starts them on a view at once. Each is returned so callers can
 * attach listeners or cancel it. Both fades use a decelerating curve, keep their end alpha after
 * finishing, and default to 250 ms. Access goes through the one static factory instance.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * This class provides friendly 'transformations' for UI elements.
 */

public final class AnimationHelper extends AnimationUtils {
    public static final AnimationFactory factory;

    public static final class AnimationFactory {
        private AnimationFactory() {

        }

        public final Animation fadeIn(View view) {
            Intrinsics.checkNotNullParameter(view, "view");
            return fadeInDuration(view, 250);
        }

        public final Animation fadeInDuration(View view, int duration) {
            Intrinsics.checkNotNullParameter(view, "view");
            // Starts from 0.3 rather than fully transparent, so the view never disappears at the
            // start.
            AlphaAnimation anim = new AlphaAnimation(0.3f, 1.0f);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(duration);
            anim.setFillAfter(true);
            view.startAnimation(anim);
            return anim;
        }

        public final Animation fadeOut(View view) {
            Intrinsics.checkNotNullParameter(view, "view");
            return fadeOutDuration(view, 250);
        }

        /**
         * A null view is allowed here; the animation is built and returned but never started.
         */
        public final Animation fadeOutDuration(View view, int duration) {
            AlphaAnimation anim = new AlphaAnimation(1f, 0f);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(duration);
            anim.setFillAfter(true);
            anim.setFillBefore(true);
            if (view != null) {
                view.startAnimation(anim);
            }
            return anim;
        }

        /**
         * Returns null for a null context. An unknown resource id still throws from
         * AnimationUtils.loadAnimation.
         */
        public final Animation loadAnimationOrNull(Context context, int animationResourceId) {
            if (context == null) { return null; }
            return loadAnimation(context, animationResourceId);
        }

        public AnimationFactory(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        AnimationFactory animationFactory = new AnimationFactory(null);
        factory = animationFactory;
    }
}
