/*
 * A SeekBar that starts a drag only when the touch goes down on its thumb, so taps on the track do
 * not make the progress jump.
 */
package com.gartetra.makeup.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import kotlin.jvm.internal.Intrinsics;

@SuppressLint("AppCompatCustomView")
public final class Slider extends SeekBar {
    /**
     * setThumb keeps this for hit testing. Because the field has no initializer, a value stored
     * while the SeekBar constructor calls setThumb survives construction.
     */
    private Drawable thumbDrawable;

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private final boolean isTouchOnThumb(MotionEvent event) {
        return event.getX() >= thumbDrawable.getBounds().left &&
                event.getX() <= thumbDrawable.getBounds().right &&
                event.getY() <= thumbDrawable.getBounds().bottom &&
                event.getY() >= thumbDrawable.getBounds().top;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!isTouchOnThumb(event)) {
                // Returning false on DOWN means this view gets no further events of that gesture.
                return false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Passes UP to SeekBar, so the super class sees the end
            // of the drag.
            return super.onTouchEvent(event);
        }
        // DOWN on the thumb and every other action except UP go to SeekBar, and returning true
        // keeps the gesture coming to this view.
        super.onTouchEvent(event);
        return true;
    }

    @Override
    public void setThumb(Drawable thumb) {
        Intrinsics.checkNotNullParameter(thumb, "thumb");
        super.setThumb(thumb);
        thumbDrawable = thumb;
    }
}
