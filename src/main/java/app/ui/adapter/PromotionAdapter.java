/*
 * Renders a RecyclerView of PromotionItem rows, each tagged DESCRIPTION, PROMO or CAROUSEL and
 * carrying matching data. getItemViewType maps the tag to a layout resource, and
 * onCreateViewHolder inflates that layout into the shared PromoBannerViewHolder. onBindViewHolder
 * then casts the data by the same tag and fills the holder. Clicks on a single promotion or a
 * bundle go to the PromotionListener given to setListener.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.AppHelper;
import com.gartetra.consumeraswatson.model.PersonalPromotion;
import com.gartetra.consumeraswatson.model.PersonalPromotionBundle;

import app.home.holders.PromoBannerViewHolder;

import java.util.List;

public class PromotionAdapter extends RecyclerView.Adapter<PromoBannerViewHolder> {

    private List<PromotionItem> items;
    private PromotionListener listener;

    /**
     * Pairs a payload with its type; the type decides both the layout and the cast used in
     * onBindViewHolder.
     */
    public static class PromotionItem {

        private Object data;
        private PromotionItemType type;

        public PromotionItem(Object data, PromotionItemType type) {
            this.data = data;
            this.type = type;
        }

        PromotionItemType getType() {
            return type;
        }

        public Object getData() {
            return data;
        }
    }

    public enum PromotionItemType {

        DESCRIPTION,
        PROMO,
        CAROUSEL
    }

    /**
     * Returns the adapter so the call can be chained.
     */
    public PromotionAdapter setListener(PromotionListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onBindViewHolder(PromoBannerViewHolder holder, final int position) {

        // The data has to match the type: a CharSequence for DESCRIPTION, a PersonalPromotion for
        // PROMO and a PersonalPromotionBundle for CAROUSEL, otherwise the cast below throws
        // ClassCastException.
        final PromotionItem item = items.get(position);

        switch (item.getType()) {
            case DESCRIPTION:
                holder.descriptionText.setText((CharSequence) item.getData());
                break;

            case PROMO:

                final PersonalPromotion promotion = (PersonalPromotion) item.getData();
                // The placeholder shows until the promotion image has loaded.
                Glide.with(holder.itemView.getContext())
                            .load(AppHelper.resolveImageUrl(holder.descriptionText.getContext(), promotion.getPromotionImage()))
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.placeholder_promo))
                            .into(holder.promoImage);

                holder.expiresText.setText(AppHelper.getPromotionStatusText(holder.itemView.getContext(), promotion));
                // Single promotions show no title, so it is cleared and hidden.
                holder.titleText.setText(null);
                holder.titleText.setVisibility(View.GONE);

                // Without promotion data the description text is left as it is.
                if (promotion.getData() != null) {
                    holder.descriptionText.setText(promotion.getData().getDescription());
                }

                holder.container.setOnClickListener(view -> onPromotionClick(promotion, view));
                // The new-banner marker shows only for unread promotions.
                holder.newBannerText.setVisibility(promotion.isRead() ? View.GONE : View.VISIBLE);
                break;

            case CAROUSEL:
                // A fresh pager adapter is built on every bind, so the carousel always shows the
                // bundle now bound.
                final PromotionPagerAdapter adapter = new PromotionPagerAdapter();

                final PersonalPromotionBundle bundle = (PersonalPromotionBundle) item.getData();
                // A bundle with a single promotion turns off looping and auto-scroll.
                if (bundle.getPersonalPromotions().size() == 1) {
                    adapter.setInfinite(false);
                    holder.carousel.setDisableAutoScroll(true);
                }

                adapter.setPromotions(bundle.getPersonalPromotions());
                holder.titleText.setText(bundle.getName());
                holder.carousel.setAdapter(adapter);
                holder.carousel.setCurrentItem(1000);
                // Tapping the row anywhere reports the whole bundle.
                holder.itemView.setOnClickListener(review -> onBundleClick(bundle, review));
                // Starts the carousel's auto scroll, staggered by the list row it belongs to.
                holder.carousel.restartAutoScroll(position);
                holder.newBannerText.setVisibility(bundle.isRead() ? View.GONE : View.VISIBLE);
                break;
        }
    }

    private void onBundleClick(PersonalPromotionBundle bundle, View view) {

        if (listener != null) {
            listener.onBundleSelected(bundle);
        }
    }

    private void onPromotionClick(PersonalPromotion promotion, View v) {
        // Calls the listener directly, so setListener has to be called before a promotion row can
        // be tapped.
        listener.onPromotionSelected(promotion);
    }

    @Override
    public int getItemCount() {
        // A null item list counts as zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public PromoBannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // the view type is the layout resource returned by getItemViewType
        View v = LayoutInflater.from(parent.getContext())
                               .inflate(viewType, parent, false);

        return new PromoBannerViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id doubles as the view type, so only rows of the same type share recycled
        // holders.
        int resource = 0;
        final PromotionItem item = items.get(position);

        switch (item.getType()) {
            case DESCRIPTION:
                resource = R.layout.fragment_my_fendenia_description;
                break;
            case PROMO:
                resource = R.layout.fragment_my_fendenia_promo;
                break;
            case CAROUSEL:
                resource = R.layout.fragment_my_fendenia_bundle;
                break;
        }

        return resource;
    }

    public interface PromotionListener {

        void onPromotionSelected(PersonalPromotion promotion);

        void onBundleSelected(PersonalPromotionBundle bundle);
    }

    /**
     * Does not notify the RecyclerView; the caller refreshes it after setting items.
     */
    public void setItems(List<PromotionItem> items) {
        this.items = items;
    }
}
