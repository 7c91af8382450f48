/*
 * Holds the root view and the fallback image of a placeholder promotion row, exposing both as
 * public fields for the adapter to set. It binds no data itself.
 */
package app.home.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendenia.marionnaudfrance.R;

public class PromoFallbackViewHolder extends BaseHolder {
    public static class ViewTypeHolder {
        public ViewTypeHolder(int viewType) {

        }
    }
    public final View rootView;
    public final ImageView fallbackImage;

    public PromoFallbackViewHolder(View view) {
        super(view);
        rootView = view;
        fallbackImage = view.findViewById(R.id.fallbackImage);
        TextView description = view.findViewById(R.id.txtPromoDescription);
    }
}
