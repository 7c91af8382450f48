/*
 * Touch listener that feeds events to a GestureDetector. It turns flings into one of four swipe
 * directions for onSwipe, and confirmed single taps into calls to onSingleTap. Subclasses override
 * those two hooks, and the inner GestureListener does the classifying.
 */
package com.fendenia.marionnaudfrance.ui.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {


    private final Context context;
    private final GestureDetector gestureDetector;


    public SwipeTouchListener(final Context context) {
        this.context = context;
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    /**
     * Called inside onFling's try block, so anything it throws is caught and the fling is reported
     * as not handled.
     */
    public void onSwipe(SwipeTouchListener.SwipeDirection direction) {
        throw null;
    }

    public void onSingleTap(){}

    /**
     * onDown returns true, so the DOWN is consumed and the view keeps sending the rest of the
     * gesture here.
     */
    public boolean onTouch(View v, MotionEvent event) {
        return this.gestureDetector.onTouchEvent(event);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public boolean onDown(MotionEvent e) {
            return true;
        }

        public boolean onFling(MotionEvent e1, MotionEvent event, float velocityX, float velocityY) {
            SwipeTouchListener.SwipeDirection direction;
            boolean handled;
            try {
                float diffY = event.getY() - e1.getY();
                float diffX = event.getX() - e1.getX();
                // The larger axis decides the direction, and a swipe needs more than 100 px of
                // travel and 100 px/s of speed on that axis. For example, diffX -150, diffY 40 and
                // velocityX -800 give LEFT.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > 100.0F && Math.abs(velocityX) > 100.0F) {
                        SwipeTouchListener owner = SwipeTouchListener.this;
                        if (diffX > (float) 0) {
                            direction = SwipeDirection.RIGHT;
                        } else {
                            direction = SwipeDirection.LEFT;
                        }

                        owner.onSwipe(direction);
                        handled = true;
                    } else {
                        handled = false;
                    }
                } else if (Math.abs(diffY) > 100.0F && Math.abs(velocityY) > 100.0F) {
                    SwipeTouchListener owner = SwipeTouchListener.this;
                    // Screen y grows downward, so a positive diffY is BOTTOM.
                    if (diffY > (float) 0) {
                        direction = SwipeDirection.BOTTOM;
                    } else {
                        direction = SwipeDirection.TOP;
                    }

                    owner.onSwipe(direction);
                    return true;
                } else {
                    handled = false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }

            return handled;
        }

        /**
         * Fires only after the detector has ruled out a double tap, and returns the default
         * result.
         */
        public boolean onSingleTapConfirmed(MotionEvent e) {
            SwipeTouchListener.this.onSingleTap();
            return super.onSingleTapConfirmed(e);
        }

        public GestureListener() {
        }
    }

    public static enum SwipeDirection {
        RIGHT,
        LEFT,
        TOP,
        BOTTOM;

        private SwipeDirection() {
        }
    }
}
