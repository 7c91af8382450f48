/*
 * Overlays a 3, 2, 1 countdown on its content and runs a callback when it finishes. The overlay is
 * inflated once and hidden, then shown by startCountDown, which fades and shrinks the digit from
 * full size to nothing once per second. While the countdown runs, alreadyCountingDown blocks a
 * second one. A listener on the first child animator steps the digit on each repeat, and at the
 * end it clears the flag and calls onEnd.
 */
package com.gartetra.makeup.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fendenia.marionnaudfrance.R;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class CountDownView extends FrameLayout {
    /**
     * With attachToRoot false, inflate returns the count_down view itself rather than this parent,
     * and addView then attaches it.
     */
    private final View countDownOverlay;
    private boolean alreadyCountingDown;
    private int currentAnimationCount;

    public CountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
        countDownOverlay = LayoutInflater.from(context).inflate(
                R.layout.count_down, this, false);
        addView(countDownOverlay);
        countDownOverlay.setVisibility(View.GONE);
    }


    public final boolean isAlreadyCountingDown() {
        return alreadyCountingDown;
    }

    public final void startCountDown(Function0<Unit> onEnd) {
        // Posting to the main looper lets callers on any thread start the countdown. The flag is
        // checked inside the post, so of two quick calls only the first one runs.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isAlreadyCountingDown()) {
                alreadyCountingDown = true;
                countDownOverlay.setVisibility(View.VISIBLE);
                // A clickable, focusable overlay consumes touches, so they do not reach the views
                // beneath it while the digits run.
                setClickable(true);
                setFocusableInTouchMode(true);
                Animator animator = null;
                ((TextView) findViewById(R.id.text)).clearAnimation();
                currentAnimationCount = 0;
                ((TextView) findViewById(R.id.text)).setText("3");
                // Counts down from 3, one second per step.
                AnimatorSet anim_set = new AnimatorSet();
                anim_set.playTogether(
                        ObjectAnimator.ofFloat((TextView) findViewById(R.id.text), View.ALPHA, 1f, 0f),
                        ObjectAnimator.ofFloat((TextView) findViewById(R.id.text), View.SCALE_X, 1f, 0f),
                        ObjectAnimator.ofFloat((TextView) findViewById(R.id.text), View.SCALE_Y, 1f, 0f));
                Iterable<Animator> childAnimations = anim_set.getChildAnimations();
                Intrinsics.checkNotNullExpressionValue(childAnimations, "childAnimations");
                for (Animator child : childAnimations) {
                    ObjectAnimator anim = child instanceof ObjectAnimator ? (ObjectAnimator) child : null;
                    if (anim == null) {
                        continue;
                    }
                    // Two repeats give three runs of 1000 ms each, about three seconds in all, one
                    // run per digit.
                    anim.setRepeatCount(2);
                    anim.setRepeatMode(ValueAnimator.RESTART);
                    anim.setDuration(1000);
                }
                ArrayList<Animator> childAnimations2 = anim_set.getChildAnimations();
                Intrinsics.checkNotNullExpressionValue(childAnimations2, "childAnimations");
                // All three children share the same duration and repeat count, so a listener on
                // the first one alone tracks the whole set.
                animator = CollectionsKt.firstOrNull(childAnimations2);
                if (animator != null) {
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            Intrinsics.checkNotNullParameter(animation, "animation");
                            super.onAnimationEnd(animation);
                            // Resetting the guard lets a later startCountDown run again.
                            alreadyCountingDown = false;
                            setFocusableInTouchMode(false);
                            setClickable(false);
                            if (onEnd != null) {
                                onEnd.invoke();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                            Intrinsics.checkNotNullParameter(animation, "animation");
                            currentAnimationCount++;
                            ((TextView) findViewById(R.id.text)).setText(String.valueOf(3 - currentAnimationCount));
                            super.onAnimationRepeat(animation);
                        }
                    });
                }
                anim_set.start();
            }
        });
    }

    /**
     * Writing the flag from outside decides whether the next startCountDown runs, because the
     * check reads it inside the post.
     */
    public final void setAlreadyCountingDown(boolean alreadyCountingDown) {
        this.alreadyCountingDown = alreadyCountingDown;
    }

    public final int getCurrentAnimationCount() {
        return currentAnimationCount;
    }

    public final void setCurrentAnimationCount(int currentAnimationCount) {
        this.currentAnimationCount = currentAnimationCount;
    }
}
