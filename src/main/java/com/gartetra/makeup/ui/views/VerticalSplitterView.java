/*
 * A draggable vertical divider over its content that reports where the split lies as a percentage
 * of its width. expand shows the splitter at 50 and collapse hides it at 0, and each tells
 * onSplitChange. While the splitter is shown, dragging the Slider thumb moves the
 * texture_required_layout view to the thumb's position and reports the new percent. onLayout sets
 * the slider's range to the splitter layout's width in pixels, so progress is a pixel offset.
 */
package com.gartetra.makeup.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.fendenia.marionnaudfrance.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class VerticalSplitterView extends FrameLayout implements SeekBar.OnSeekBarChangeListener {
    private final View splitterLayout;
    private int thumbOffset;
    /**
     * The split as a percent of the splitter's width, from 0 to 100. onProgressChanged keeps it in
     * step with the slider even while the view is disabled.
     */
    private float splitPercent;
    private Function1<? super Float, Unit> onSplitChange;

    public VerticalSplitterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalSplitterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Intrinsics.checkNotNullParameter(context, "context");
        splitterLayout = LayoutInflater.from(context).inflate(
                R.layout.splitter_layout, this, false);
        addView(splitterLayout);
        setEnabled(false);
        splitterLayout.setVisibility(View.GONE);
        final int thumbId = R.id.thumb;
        ((Slider) findViewById(thumbId)).setOnSeekBarChangeListener(this);
        thumbOffset = ((Slider) findViewById(thumbId)).getThumb().getIntrinsicWidth() / 2;
        // Let the thumb reach past both edges by half its width.
        final ViewGroup.LayoutParams layoutParams = ((Slider) findViewById(thumbId)).getLayoutParams();
        final var params = layoutParams instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) layoutParams : null;
        final int left = -thumbOffset;
        final int right = -thumbOffset;
        if (params != null) {
            // getTop and getBottom are still 0 before the first layout, so the top and bottom
            // margins end up 0 here.
            params.setMargins(left, getTop(), right, getBottom());
        }
        ((Slider) findViewById(thumbId)).setLayoutParams(params);
    }

    public final void collapse() {
        setEnabled(false);
        splitterLayout.setVisibility(View.GONE);
        splitPercent = 0.0f;
        // This notifies even when the splitter is already collapsed, so a listener may see 0 more
        // than once.
        final var invoke = onSplitChange;
        if (invoke != null) {
            invoke.invoke(splitPercent);
        }
    }

    public final void expand() {
        setEnabled(true);
        splitterLayout.setVisibility(View.VISIBLE);
        splitPercent = 50.0f;
        final var invoke = onSplitChange;
        if (invoke != null) {
            invoke.invoke(splitPercent);
        }
    }

    public final Function1<Float, Unit> getOnSplitChange() {
        return (Function1) onSplitChange;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        final int thumbId = R.id.thumb;
        // Read before setMax, which may report progress against the new max.
        final float percent = splitPercent;
        ((Slider) findViewById(thumbId)).setMax(splitterLayout.getWidth());
        final int max = ((Slider) findViewById(thumbId)).getMax();
        // Keep the current split while expanded; a collapsed splitter rests in the middle.
        ((Slider) findViewById(thumbId)).setProgress(isEnabled() ? Math.round(max * percent / 100f) : max / 2);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar != null) {
            // After onLayout, progress is a pixel offset, so it serves directly as the view's x.
            findViewById(R.id.texture_required_layout).setX(progress);
            // For example, progress 270 of max 1080 gives 25 percent. A max of 0 makes the float
            // division give Infinity, or NaN when progress is also 0.
            splitPercent = (100f / seekBar.getMax()) * progress;
            // While collapsed, layout still moves the slider to the middle, and this updates
            // splitPercent without telling the listener.
            if (isEnabled()) {
                Function1<Float, Unit> onSplitChange = getOnSplitChange();
                if (onSplitChange != null) {
                    onSplitChange.invoke(splitPercent);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public final void setOnSplitChange(Function1<? super Float, Unit> function1) {
        onSplitChange = function1;
    }
}
