/*
 * ViewPager that moves one page forward every 2.5 seconds through a Handler loop, shrinks pages by
 * their distance from the centre, and takes the height of its tallest child. scheduleAutoScroll
 * starts the loop. Detaching cancels it, reattaching resumes it, and a finger on the pager pauses
 * it. Touches reach the pager only while touchEnabled is true.
 */
package com.fendenia.marionnaudfrance.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class Carousel extends ViewPager implements ViewPager.PageTransformer {

    private boolean autoScrollDisabled = false;
    private boolean touchEnabled = false;
    /**
     * Set by any schedule, so onAttachedToWindow resumes the loop only if it was started before.
     */
    private boolean autoScrollStarted = false;
    private Handler handler;

    public Carousel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void autoAdvance() {
        if(!autoScrollDisabled){
            // Each run moves one page forward and queues the next run, forming a loop that ends
            // once autoScrollDisabled is true.
            setCurrentItem(getCurrentItem() + 1, true);
            scheduleAutoScroll(2500);
        }
    }
    public void scheduleAutoScroll(int delayInMillis){
        // Pending posts are not cancelled here, so calling this twice without clearing the handler
        // runs two loops at once.
        autoScrollStarted = true;
        handler.postDelayed(() -> autoAdvance(), delayInMillis);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScrollStarted && !autoScrollDisabled) {
            handler.removeCallbacksAndMessages(null);
            scheduleAutoScroll(2500);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    public void init() {
        handler = new Handler();
        setClipChildren(false);
        setClipToPadding(false);
        // Two pages are kept on each side and clipping is off, so the shrunk neighbours stay drawn
        // beside the current page.
        setOffscreenPageLimit(2);
        setPageTransformer(false, this);
    }

    /**
     * The delay is delayInSeconds*500+1000 ms, so 4 gives 3000 ms. Pending posts are cleared
     * first, leaving one loop.
     */
    public void restartAutoScroll(int delayInSeconds){
        handler.removeCallbacksAndMessages(null);
        scheduleAutoScroll(delayInSeconds*500+1000);
    }

    @Override
    public void transformPage(View page, float position) {
        // Shrink each page by 10% per page of distance from the current one
        float r = position * 0.1F;
        // Position 1 or -1 gives 0.9 and 0 gives 1. Anything more than ten pages away goes below
        // zero and is clamped to 0.
        if (position > 0) {
            r = 1 - r;
        } else {
            r = 1 + r;
        }
        if (r < 0) {
            r = 0;
        }
        page.setScaleX(r);
        page.setScaleY(r);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return touchEnabled && super.onInterceptTouchEvent(ev);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int max = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are measured with an unspecified height to get their natural size. The
            // tallest becomes the exact height, unless every child measures 0.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if (h > max) max = h;
        }
        if (max != 0) heightMeasureSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!touchEnabled) return false;
        // A DOWN or MOVE pauses the loop and clears pending posts. The UP that follows turns it
        // back on with a 2.5 s delay.
        if(autoScrollDisabled && event.getAction() == MotionEvent.ACTION_UP){
            autoScrollDisabled = false;
            scheduleAutoScroll(2500);
        } else {
            autoScrollDisabled=true;
            handler.removeCallbacksAndMessages(null);
        }
        return super.onTouchEvent(event);
    }


    public void setDisableAutoScroll(final boolean autoScrollDisabled) {
        this.autoScrollDisabled = autoScrollDisabled;
    }
}
