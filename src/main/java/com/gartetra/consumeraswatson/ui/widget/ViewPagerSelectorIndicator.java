/*
 * Draws a row of indicator images, one per ViewPager page, and animates and marks the one for the
 * current page. attachTo sizes the row from the adapter count, hides it for one page or fewer, and
 * registers it as the pager's page listener. onPageSelected maps the pager position onto an
 * indicator by modulo. Indicator views are built only in setItemSize, so a click listener must be
 * set before that call to be wired to them.
 */
package com.gartetra.consumeraswatson.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.resids.AttrPairIds;
import com.fendenia.marionnaudfrance.R;
import app.resids.IconIds;

public class ViewPagerSelectorIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * The default size is never drawn on its own: indicators stays null until setItemSize, and
     * setSelectedPosition ignores calls until then.
     */
    private int itemSize = 3;
    private int selectedPosition = 0;
    private ImageView[] indicators;
    private OnPageClickListener pageClickListener = null;

    public interface OnPageClickListener {
        void onPageClick(int index);
    }

    public ViewPagerSelectorIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void selectView(View view) {
        view.clearAnimation();
        view.startAnimation(AnimationUtils.loadAnimation(getContext(), AttrPairIds.firstAttrId));
        view.setSelected(true);
    }

    private void deselectView(View view) {
        view.clearAnimation();
        view.startAnimation(AnimationUtils.loadAnimation(getContext(), AttrPairIds.secondAttrId));
        view.setSelected(false);
    }

    /**
     * Replaces all children with itemSize new views and keeps selectedPosition. When the kept
     * index is past the new size, no view is selected. Click handlers are added only if
     * pageClickListener is already set.
     */
    private void rebuildIndicators() {
        indicators = new ImageView[itemSize];
        int padding = getResources().getDimensionPixelSize(R.dimen.indicatorPadding);
        removeAllViews();

        for(int i = 0; i < itemSize; i++) {
            ImageView v = new ImageView(getContext());
            v.setImageResource(IconIds.iconPrimaryId);
            v.setPadding(padding,padding,padding,padding);
            if(selectedPosition == i) {
                selectView(v);
            }
            indicators[i] = v;

            if (pageClickListener != null) {
                final int index = i;
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pageClickListener.onPageClick(index);
                    }
                });
            }

            addView(v);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // position based on ViewPager position (0,1,2,...,N) making it independent from the size of real data
        setSelectedPosition(position % itemSize);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public Integer getItemSize() {
        return itemSize;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void attachTo(ViewPager viewPager, PagerAdapter adapter) {
        // A null adapter counts as zero pages. With zero or one page the view is hidden and the
        // indicators are not rebuilt, but the pager listener is still registered.
        int count = adapter == null ? 0 : adapter.getCount();
        setVisibility((count <= 1) ? GONE : VISIBLE);
        if(count > 1) {
            setItemSize(count);
        }
        viewPager.addOnPageChangeListener(this);
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
        rebuildIndicators();
    }

    public void setPageListener(OnPageClickListener pageClickListener) {
        this.pageClickListener = pageClickListener;
    }

    /**
     * Positions outside the built indicators are ignored. The old index is deselected only if it
     * is still in range, which may not hold after the row shrinks.
     */
    public void setSelectedPosition(int position) {
        if(indicators == null || indicators.length <= position || position < 0)
            return;
        if(selectedPosition >= 0 && selectedPosition < indicators.length)
            deselectView(indicators[selectedPosition]);
        selectView(indicators[position]);
        this.selectedPosition = position;
    }
}
