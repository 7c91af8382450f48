/*
 * Measures like any image view, then replaces the height with the width it was given.
 */
package com.fendenia.marionnaudfrance.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Child of {@link AppCompatImageView} which will always have {@link AppCompatImageView#getMeasuredHeight()} ==
 * {@link AppCompatImageView#getMeasuredWidth()}
 */
public final class SquareImageView extends AppCompatImageView {

    public SquareImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // super resolves the width from the spec and the image, and the height spec is then
        // ignored. For example, 200x80 becomes 200x200, even under an exact height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }

}
