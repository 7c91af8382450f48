/*
 * Pages product gallery media in a ViewPager. setImages keeps only gallery entries whose format is
 * zoom or externalvideo. instantiateItem builds either an ImageView wired to the zoom viewer or a
 * JavaScript-enabled WebView for external video, and destroyItem removes the page and detaches the
 * viewer. Every image load, whether it succeeds or fails, reports to the OnImageLoadedListener,
 * which is called without a null check, so it must be set before the first image page is created.
 */
package app.ui.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.fendenia.marionnaudfrance.application.AppHelper;
import com.gartetra.consumeraswatson.model.Image;

import app.widget.imageviewer.ImageViewerHelper;

import java8.util.stream.StreamSupport;
import java8.util.stream.Collectors;

import java.util.LinkedList;
import java.util.List;

public class ProductImagePagerAdapter extends PagerAdapter {

    private ProductImagePagerAdapter.OnImageLoadedListener listener;

    private List<Image> images;
    private Activity activity;

    public ProductImagePagerAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page from the pager and detaches the image viewer attached in
        // instantiateItem.
        View view = (View) object;
        container.removeView(view);
        ImageViewerHelper.detach(view);

    }

    @Override
    public int getCount() {
        return images != null ? images.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int pos) {
        ImageView imageView = null;
        Image image = images.get(pos);

        // Any format other than externalvideo falls into the image branch, since default shares
        // the zoom case.
        switch (image.getFormat()) {
            case "zoom":
            default:
                imageView = new ImageView(container.getContext());
                ImageViewerHelper.ImageViewerBuilder builder = new ImageViewerHelper.ImageViewerBuilder(activity);
                builder.setTarget(imageView);
                builder.attach();
                // Image URLs go through AppHelper.resolveImageUrl, while video URLs are loaded
                // into the WebView as stored.
                String url = AppHelper.resolveImageUrl(container.getContext(), images.get(pos).getUrl());
                // Glide calls the listener on both failure and success; returning false leaves
                // Glide to deliver the result or error to the ImageView as usual.
                Glide.with(container.getContext()).load(url).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        listener.onLoadFinished();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        listener.onLoadFinished();
                        return false;
                    }
                }).into(imageView);


                container.addView(imageView);
                Log.d("ProductImageAdapter", "instantiateItem: " + url);
                return imageView;
            case "externalvideo":
                WebView webView = new WebView(container.getContext());
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadUrl(image.getUrl());
                container.addView(webView);
                Log.d("ProductImageAdapter", "instantiateItem: " + image.getUrl());
                return webView;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Copies matching entries into a new list. For example, from a zoom GALLERY image, a zoom
     * image of another type and an externalvideo GALLERY entry, the first and third are kept. A
     * null argument keeps the previous list, and the pager is not notified here. Returns this for
     * chaining.
     */
    public ProductImagePagerAdapter setImages(List<Image> images) {
        if (images != null) {
            this.images = new LinkedList<>();
            this.images.addAll(StreamSupport.stream(images)
                    .filter(image ->
                            ("zoom".equals(image.getFormat()) || "externalvideo".equals(image.getFormat()))
                                    && "GALLERY".equals(image.getImageType()))
                    .collect(Collectors.toList()));
        }
        return this;
    }

    public void setListener(OnImageLoadedListener listener) {
        this.listener = listener;
    }

    public interface OnImageLoadedListener {
        void onLoadFinished();
    }

}
