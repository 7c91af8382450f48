/*
 * Drives a collapsing product header from the scroll position of a NestedScrollView. As the
 * content scrolls, the header shrinks, the pager and its images fade and scale down, and a toolbar
 * overlay fades in. Callers wire every view through the chained setters, and setScrollView
 * registers this object as the scroll listener. On the first scroll event after the header has a
 * height, its size, the pager width and the info layout height are captured once and reused as the
 * reference for every later frame. A collapse listener is told at most once how much space the
 * content lacks.
 */
package com.fendenia.marionnaudfrance.ui.widget;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import com.gartetra.consumeraswatson.ui.widget.ViewPagerSelectorIndicator;

public class ProductDetailHeaderScroll implements NestedScrollView.OnScrollChangeListener {

    public interface HeaderCollapseListener {
        void onCollapse(int amount);
    }

    private View headerView;
    private ViewPager viewPager;
    private View container;
    private View overlayView;
    private ImageView heroImage;
    private ImageView thumbnailImage;
    private ImageView badgeImage;
    private ImageView navigationIcon;
    private ViewGroup infoLayout;
    private ViewGroup toolbarContainer;
    private TextView titleText;
    private ViewPagerSelectorIndicator selectorIndicator;
    private NestedScrollView scrollView;
    private HeaderCollapseListener listener;
    /**
     * These measurements are taken on the first usable scroll event and never updated afterwards,
     * so later size changes of the header, pager or info layout are not picked up.
     */
    private Integer maxHeight;
    private Integer viewPagerWidth;
    /**
     * Holds the last clamped scroll that was applied; the layout and alpha work below is skipped
     * when the same value comes again.
     */
    private Integer lastClampedScroll;
    private Integer infoLayoutHeight;
    /**
     * Set once the collapse listener has been called, so onCollapse fires at most once per
     * instance.
     */
    private boolean collapseNotified = false;

    @Override
    public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Nothing happens until the header has been laid out. Apart from the listener, the views
        // used here have no null checks, so all setters must have run before scrolling starts.
        if (headerView != null && headerView.getHeight() > 0) {
            if (maxHeight == null) {
                maxHeight = headerView.getHeight();
                viewPagerWidth = viewPager.getWidth();
                infoLayoutHeight = infoLayout.getHeight();
            }
            // Example: a 1000 px header gives a minHeight of 500.
            int minHeight = (int) (maxHeight / 2.0);
            container.requestLayout();
            // the header never shrinks below half of its initial height
            int clampedScrollY = scrollY;
            // With maxHeight 1000 and minHeight 500, any scrollY above 500 is clamped to 500, so
            // the fading below stops at that point.
            if ((maxHeight - scrollY) < minHeight) {
                clampedScrollY = minHeight;
            }
            if (!collapseNotified) {
                // minHeight * 2 is about the captured header height, and a negative result has its
                // absolute value reported: 1800 - 1000 - 1000 = -200 reports 200.
                int padding = container.getHeight() - scrollView.getHeight() - (minHeight * 2);
                if (listener != null && padding < 0) {
                    listener.onCollapse(-padding);
                    collapseNotified = true;
                }
                // This is logged on every scroll event until the listener has been notified.
                Log.d("ProductDetailHeader", "onScrollChange: " + clampedScrollY + " minHeight " + minHeight
                        + " container " + container.getHeight() + " scroll "
                        + scrollView.getHeight() + " padding " + padding);
            }
            if (lastClampedScroll == null || clampedScrollY != lastClampedScroll) {
                lastClampedScroll = clampedScrollY;
                // Maps clamped scroll 0..minHeight to alpha 1..0. With minHeight 500, a scroll of
                // 250 gives (-250 / 500) * -1 = 0.5.
                float alpha = (((clampedScrollY - minHeight) / (float) (maxHeight - minHeight)) * -1f);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerView.getLayoutParams();
                // The header loses 1.3 px per scrolled pixel, so a scroll of 250 on a 1000 px
                // header leaves 675.
                int newHeight = (int) (maxHeight - (clampedScrollY * 1.3f));
                params.height = newHeight;
                RelativeLayout.LayoutParams vpParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                double scaleMulti = 0.3;
                // The pager becomes a square of (alpha + 0.3) times its first width: a 400 px
                // width at alpha 0.5 gives 320, ranging from 1.3x at the top to 0.3x when fully
                // faded.
                int imageScale = (int) (viewPagerWidth * (alpha + scaleMulti));
                vpParams.height = imageScale;
                vpParams.width = imageScale;
                viewPager.requestLayout();
                headerView.requestLayout();
                heroImage.setAlpha(alpha);
                badgeImage.setAlpha(alpha);
                thumbnailImage.setAlpha(alpha);
                titleText.setAlpha(alpha);
                navigationIcon.setAlpha(alpha);
                selectorIndicator.setAlpha(alpha);
                // The indicator shrinks in step with its fade.
                selectorIndicator.setScaleX(alpha);
                selectorIndicator.setScaleY(alpha);
            }
            float overlayStartY = maxHeight * 1.3f;
            float overlayStartYDiff = (overlayStartY - minHeight);
            float overlayAlpha;
            int overlayHeight = 1;
            // Sets the overlay fade window. With maxHeight 1000, minHeight 500 and an info height
            // of 200, the window starts past scroll 700 and ends at 200 + (1300 - 500) = 1000.
            int scrollHeightOffset = (int) (minHeight * 1.4f);
            int scrollEndHeightOffset = (infoLayoutHeight * overlayHeight) + (int) overlayStartYDiff;
            if (scrollY > scrollHeightOffset && scrollY < scrollEndHeightOffset) {
                // This is a linear ramp over the info layout height: a scroll of 800 gives (800 -
                // 700) / 200 = 0.5.
                overlayAlpha = ((scrollY - scrollHeightOffset) / (float) infoLayoutHeight);
            } else {
                // At or beyond the window end the overlay is fully opaque, and at or below its
                // start it is hidden.
                if (scrollY > scrollHeightOffset) {
                    overlayAlpha = overlayHeight;
                } else {
                    overlayAlpha = 0f;
                }
            }
            // Runs on every scroll event, unlike the guarded block above.
            overlayView.setAlpha(overlayAlpha);
            toolbarContainer.setAlpha(overlayAlpha);
        }

    }

    public ProductDetailHeaderScroll setHeaderView(View view) {
        this.headerView = view;
        return this;
    }

    public ProductDetailHeaderScroll setContainer(View container) {
        this.container = container;
        return this;
    }

    public ProductDetailHeaderScroll setSelectorIndicator(ViewPagerSelectorIndicator selectorIndicator) {
        this.selectorIndicator = selectorIndicator;
        return this;
    }

    public ProductDetailHeaderScroll setScrollView(NestedScrollView nestedScrollView) {
        this.scrollView = nestedScrollView;
        // Registers this object as the scroll listener, replacing any listener set earlier on that
        // view.
        scrollView.setOnScrollChangeListener(this);
        return this;
    }

    public ProductDetailHeaderScroll setNavigationIcon(ImageView imageView) {
        this.navigationIcon = imageView;
        return this;
    }

    public ProductDetailHeaderScroll setOverlayView(View overlayView) {
        this.overlayView = overlayView;
        return this;
    }

    public ProductDetailHeaderScroll setHeroImage(ImageView heroImage) {
        this.heroImage = heroImage;
        return this;
    }

    public ProductDetailHeaderScroll setThumbnailImage(ImageView thumbnailImage) {
        this.thumbnailImage = thumbnailImage;
        return this;
    }

    public ProductDetailHeaderScroll setBadgeImage(ImageView badgeImage) {
        this.badgeImage = badgeImage;
        return this;
    }

    public ProductDetailHeaderScroll setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        return this;
    }

    /**
     * Optional; while it is null no collapse is reported and collapseNotified stays false.
     */
    public ProductDetailHeaderScroll setListener(HeaderCollapseListener listener) {
        this.listener = listener;
        return this;
    }

    public ProductDetailHeaderScroll setInfoLayout(LinearLayout infoLayout) {
        this.infoLayout = infoLayout;
        return this;
    }

    public ProductDetailHeaderScroll setToolbarContainer(ViewGroup toolbarContainer) {
        this.toolbarContainer = toolbarContainer;
        // The toolbar starts hidden, and the scroll callback raises its alpha together with the
        // overlay.
        this.toolbarContainer.setAlpha(0f);
        return this;
    }

    public ProductDetailHeaderScroll setTitleText(TextView titleText) {
        this.titleText = titleText;
        return this;
    }

}
