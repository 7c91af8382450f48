/*
 * ListView that implements NestedScrollingChild by passing every nested-scroll method to a
 * NestedScrollingChildHelper, so a nested-scrolling parent can react to its scrolling. The helper
 * holds all nested state and these methods only delegate to it. Nested scrolling is switched on in
 * the constructor.
 */
package com.fendenia.marionnaudfrance.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

public final class NestedScrollingListView extends ListView implements NestedScrollingChild {
    /**
     * Holds the enabled flag and the current nested parent. Assigned in the constructor, after
     * super returns.
     */
    private final NestedScrollingChildHelper nestedScrollHelper;

    public final boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return this.nestedScrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    public final boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return this.nestedScrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    /**
     * The helper fills consumed and offsetInWindow when a parent takes part of the scroll.
     */
    public final boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return this.nestedScrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    public final boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return this.nestedScrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    public final boolean hasNestedScrollingParent() {
        return this.nestedScrollHelper.hasNestedScrollingParent();
    }

    public final boolean isNestedScrollingEnabled() {
        return this.nestedScrollHelper.isNestedScrollingEnabled();
    }

    public final void setNestedScrollingEnabled(boolean enabled) {
        this.nestedScrollHelper.setNestedScrollingEnabled(enabled);
    }

    public final boolean startNestedScroll(int axes) {
        return this.nestedScrollHelper.startNestedScroll(axes);
    }

    public final void stopNestedScroll() {
        this.nestedScrollHelper.stopNestedScroll();
    }

    public NestedScrollingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be created before setNestedScrollingEnabled, which delegates to it and would fail
        // on a null helper.
        nestedScrollHelper = new NestedScrollingChildHelper(this);
        this.setNestedScrollingEnabled(true);
    }
}
