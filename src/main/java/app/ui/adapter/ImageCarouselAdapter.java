/*
 * Feeds a ViewPager with full-width pages, one per CarouselImage, and makes a non-empty list loop
 * by reporting Integer.MAX_VALUE pages and folding each page index back into the list with
 * toRealPosition. instantiateItem inflates each page, fills it through Glide and attaches it to
 * the pager, and destroyItem detaches the same view. The shared imageHeight field starts at zero.
 * While it is zero, pages load their image as a bitmap, and the first bitmap to arrive sets the
 * page height from screenWidth and the image's aspect ratio. That bitmap also reports its size to
 * sizeListener and switches later pages to plain loading.
 */
package app.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.AppHelper;

import app.util.AppUtils;

import java.util.List;

public class ImageCarouselAdapter extends PagerAdapter {

    /**
     * Used by ImageLoadListener to post the sizing work to the UI thread.
     */
    Activity   activity;

    private   LayoutInflater selfInflater;

    /**
     * Only assigned here, so it is always true: a non-empty list pages endlessly, and getCount
     * falls back to the real size only for an empty list.
     */
    private boolean            infinite = true;
    private List<CarouselImage> images;
    private OnImageClickListener clickListener;

    public static class CarouselImage {

        public String title;
        public String imageUrl;
        public String link;

        public CarouselImage(String title, String imageUrl, String link) {

            super();
            this.title = title;
            this.imageUrl = imageUrl;
            this.link = link;
        }
    }

    public interface  OnImageClickListener {

        void onImageSelected(CarouselImage image);
    }

    public interface OnImageSizeListener {

        void onSizeChanged(int w, int h);
    }

    /**
     * Zero until the first sized bitmap is shown; instantiateItem checks it to choose between
     * plain loading and the bitmap path that sets the height.
     */
    int imageHeight;
    /**
     * Read once at construction, so a later resize or rotation does not change the width used for
     * page sizing.
     */
    int screenWidth;
    OnImageSizeListener sizeListener;

    ImageCarouselAdapter(Activity activity, List<CarouselImage> images, OnImageClickListener clickListener) {

        super();
        this.activity = activity;
        this.selfInflater = LayoutInflater.from(activity);
        this.images = images;
        screenWidth = AppUtils.getScreenWidth(activity);
        imageHeight = 0;
        this.clickListener = clickListener;
    }

    private void onImageClick(CarouselImage image, View x) {

        if (clickListener != null) {
            clickListener.onImageSelected(image);
        }
    }

    public void setSizeListener(OnImageSizeListener listener) {

        this.sizeListener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        View iv = (View) object;
        container.removeView(iv);
    }

    @Override
    public int getCount() {
        // The empty check keeps an empty list at zero pages rather than an endless pager with
        // nothing to show.
        if (infinite && !images.isEmpty()) {
            return Integer.MAX_VALUE;
        } else {
            return images.size();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup parent, int position) {

        // Position can be any index up to Integer.MAX_VALUE, so it is folded into the list first;
        // for example page 7 of 3 images shows image 1.
        final CarouselImage entry = images.get(toRealPosition(position));
        final View view = selfInflater.inflate(R.layout.entry_image_large, parent, false);
        final ImageView imageView = (ImageView) view.findViewById(R.id.imgLarge);

        // With no URL the page is still inflated and clickable but shows no image.
        if (entry.imageUrl != null) {

            if (imageHeight > 0) {

                Glide.with(parent.getContext()).load(AppHelper.resolveImageUrl(view.getContext(), entry.imageUrl))
                                            .into(imageView);

            } else {

                // the first image is loaded as a bitmap to size the carousel
                Glide.with(parent.getContext()).asBitmap().load(AppHelper.resolveImageUrl(view.getContext(), entry.imageUrl))
                                            .listener(new ImageLoadListener(this, imageView))
                                            .submit();
            }
        }

        view.setOnClickListener(v -> onImageClick(entry, v));
        // The pager expects instantiateItem to attach the view itself; the same view is returned
        // as the key that isViewFromObject and destroyItem compare against.
        parent.addView(view);

        return view;
    }

    class ImageLoadListener implements RequestListener<Bitmap> {

        final ImageCarouselAdapter adapter;
        final ImageView            imageView;

        ImageLoadListener(ImageCarouselAdapter adapter, ImageView imageView) {

            super();
            this.adapter = adapter;
            this.imageView = imageView;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> vTarget, boolean isFirstResource) {
            // Returning false keeps Glide's normal failure handling; imageHeight stays zero, so
            // the next page created tries the bitmap path again.
            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> vTarget, DataSource dataSource, boolean isFirstResource) {

            if (resource != null) {
                // Sizing changes view layout params, so it is posted to the activity's UI thread.
                adapter.activity.runOnUiThread(new ImageSizeTask(this, resource));
            }

            // False lets Glide deliver the bitmap to the submitted request as usual.
            return false;
        }


        class ImageSizeTask implements Runnable {

            final ImageLoadListener imageLoadListener;
            final Bitmap            bitmap;

            ImageSizeTask(ImageLoadListener imageLoadListener, Bitmap bitmap) {

                super();
                this.imageLoadListener = imageLoadListener;
                this.bitmap = bitmap;
            }

            @Override
            public void run() {

                // Height keeps the bitmap's aspect ratio at full screen width: an 800x600 bitmap
                // on a 1080-pixel screen gives 1080 * 600 / 800 = 810.
                imageLoadListener.imageView.getLayoutParams()
                                           .height = screenWidth * bitmap.getHeight() / bitmap.getWidth();

                imageLoadListener.imageView.getLayoutParams()
                                           .width = screenWidth;

                // The bitmap is set by hand because submit() has no view target to draw into.
                imageLoadListener.imageView.setImageBitmap(bitmap);
                imageLoadListener.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Storing the height switches later pages to plain Glide loading into their
                // ImageView.
                imageLoadListener.adapter.imageHeight = imageLoadListener.imageView.getLayoutParams().height;

                if (sizeListener != null) {
                    // The listener gets the bitmap's own pixel size, not the scaled page size.
                    sizeListener.onSizeChanged(bitmap.getWidth(), bitmap.getHeight());
                }
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public int toRealPosition(int position) {

        // Position 0 returns early; any other index is reduced modulo the image count, so 7 with 3
        // images becomes 1.
        if (position == 0) { return 0; }

        position %= getRealCount();
        return position;
    }

    public int getRealCount() {
        return images.size();
    }

    int getStartPosition() {

        if (infinite) {
            // Starts in the middle of a 100-lap range so the user can swipe both ways; 50 times
            // the count always folds to image 0, for example 3 images give 150 and 150 % 3 = 0.
            int position = (getRealCount() * 100) / 2;
            return position;
        } else {
            return 0;
        }
    }
}
