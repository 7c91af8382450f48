/*
 * Shows one carousel image at full screen width and reports a tap with the image that was bound.
 * The size and margin are set once in the constructor. bind only loads the image and replaces the
 * click listener, so a recycled holder can be bound again.
 */
package app.home.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.AppHelper;

import app.ui.adapter.ImageCarouselAdapter;
import app.util.AppUtils;

public class BannerImageHolder extends BaseHolder {
    ImageView imageView;

    public BannerImageHolder(View view) {
        super(view);
        ImageView imageView2 = (ImageView) view.findViewById(R.id.imgLarge);
        this.imageView = imageView2;
        // The width is the screen width, and a height of -2 (WRAP_CONTENT) lets the FIT_CENTER
        // image decide the height.
        imageView2.getLayoutParams().width = AppUtils.getScreenWidth(view.getContext());
        // The cast on the next line requires the image's layout params to be
        // RelativeLayout.LayoutParams, or it throws ClassCastException.
        this.imageView.getLayoutParams().height = -2;
        ((RelativeLayout.LayoutParams) this.imageView.getLayoutParams()).bottomMargin = view.getContext().getResources().getDimensionPixelSize(R.dimen.padding_double);
        this.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public void bind(final ImageCarouselAdapter.CarouselImage carouselImage, final ImageCarouselAdapter.OnImageClickListener onImageClickListener) {
        // The URL goes through AppHelper.resolveImageUrl before Glide loads it into imageView.
        Glide.with(this.view.getContext()).load(AppHelper.resolveImageUrl(this.view.getContext(), carouselImage.imageUrl)).into(this.imageView);
        // Each bind replaces the previous listener, so a tap always reports the image from the
        // latest bind.
        this.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onImageClickListener.onImageSelected(carouselImage);
            }
        });
    }


}
