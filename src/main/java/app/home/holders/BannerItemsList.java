/*
 * Holds the banner ViewPager of a home row and schedules its automatic page change on a Handler of
 * the main thread. ViewPagerItem carries the row's images.
 */
package app.home.holders;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.fendenia.marionnaudfrance.R;

import java.util.ArrayList;

import app.ui.adapter.ImageCarouselAdapter;

/**
 * Home banner carousel row. While auto scroll runs, the pager moves on to the next page after a
 * delay; the adapter's page listener starts the next step each time a page is selected.
 */
public class BannerItemsList extends BaseHolder {
    private static final long AUTO_SCROLL_DELAY = 2500;

    public final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept so that stopAutoScroll removes exactly this runnable; it is null when no step is
     * scheduled.
     */
    private Runnable autoScroll;

    public static class ViewPagerItem {
        private final ArrayList<ImageCarouselAdapter.CarouselImage> images;

        public ViewPagerItem(ArrayList<ImageCarouselAdapter.CarouselImage> images) {
            this.images = images;
        }

        public ArrayList<ImageCarouselAdapter.CarouselImage> getImages() {
            return images;
        }
    }

    public BannerItemsList(View view) {
        super(view);
        viewPager = view.findViewById(R.id.viewPager);
    }

    public void startAutoScroll(Activity activity) {
        // Cancelling first keeps at most one step pending, however often this is called.
        stopAutoScroll();
        // Each call schedules one advance by one page after 2.5 seconds, and the runnable does not
        // post itself again. The move is skipped when the activity is finishing or the pager has
        // no adapter.
        autoScroll = () -> {
            if (!activity.isFinishing() && viewPager.getAdapter() != null) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        };
        handler.postDelayed(autoScroll, AUTO_SCROLL_DELAY);
    }

    public void stopAutoScroll() {
        if (autoScroll != null) {
            handler.removeCallbacks(autoScroll);
            autoScroll = null;
        }
    }
}
