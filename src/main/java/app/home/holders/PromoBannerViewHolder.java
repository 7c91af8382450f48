/*
 * Looks up the views of a promotional banner row and exposes them as public final fields: image,
 * title, description, expiry text, new-banner label, container and carousel. The adapter fills
 * them directly. The holder binds no data and sets no listeners itself, and each field is null
 * when the inflated layout lacks that id.
 */
package app.home.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.ui.widget.Carousel;

public class PromoBannerViewHolder extends RecyclerView.ViewHolder {
    public final Carousel carousel;
    public final View container;
    public final TextView descriptionText;
    public final TextView expiresText;
    public final ImageView promoImage;
    public final TextView titleText;
    public final TextView newBannerText;

    public PromoBannerViewHolder(View view) {
        super(view);
        promoImage = view.findViewById(R.id.imgPromo);
        LinearLayout descriptionContainer = view.findViewById(R.id.descriptionContainer);
        expiresText = view.findViewById(R.id.txtExpires);
        container = view.findViewById(R.id.container);
        descriptionText = view.findViewById(R.id.txtDescription);
        titleText = view.findViewById(R.id.txtTitle);
        carousel = view.findViewById(R.id.carousel);
        newBannerText = view.findViewById(R.id.txtNewBanner);
    }
}
