/*
 * Pages through a mixed list of Product objects and SearchResultsAdapter.ProductCountItem entries
 * in a ViewPager. instantiateItem inflates a product card, or a counter card for any other item,
 * attaches it to the pager and returns it as the page key for isViewFromObject and destroyItem.
 * Clicks on either card go to the same CarouselItemListener, which receives the item as an Object
 * and has to tell the two types apart.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.AppHelper;
import com.gartetra.consumeraswatson.model.Product;

import java.util.List;

public class ProductCarouselAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    /**
     * Only assigned here, so the pager is always finite: getCount is the list size and
     * getStartPosition returns 0.
     */
    private boolean       infinite = false;

    private CarouselItemListener listener;
    private List<Object>         items;

    public interface CarouselItemListener {

        void onItemSelected(Object item);
    }

    public ProductCarouselAdapter(Context context, List<Object> items, CarouselItemListener listener) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
    }

    private void onProductClick(Product product, View view) {

        if (listener != null) {
            listener.onItemSelected(product);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        View iv = (View) object;
        container.removeView(iv);
    }

    @Override
    public int getCount() {
        if (infinite) {
            return Integer.MAX_VALUE;
        } else {
            return items.size();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup parent, int position) {

        // With looping off, position is already below the list size, so toRealPosition returns it
        // unchanged.
        final Object item = items.get(toRealPosition(position));
        final View view;

        if (item instanceof Product) {

            final Product product = (Product) item;
            view = inflater.inflate(R.layout.entry_product_in_carousel, parent, false);

            final ImageView imageView = (ImageView) view.findViewById(R.id.imgLarge);
            final TextView brandTextView = (TextView) view.findViewById(R.id.brand);
            final TextView rangeNameTextView = (TextView) view.findViewById(R.id.rangeName);
            final TextView nameTextView = (TextView) view.findViewById(R.id.name);
            final TextView priceTextView = (TextView) view.findViewById(R.id.price);

            Glide.with(parent.getContext())
                 .load(AppHelper.resolveImageUrl(view.getContext(), product.getDefaultImage()))
                 .into(imageView);

            view.setOnClickListener(v -> onProductClick(product, v));

            // The brand is upper-cased and then parsed as HTML, so markup in it is rendered rather
            // than shown as text.
            brandTextView.setText(Html.fromHtml(product.getBrand()
                                                       .toUpperCase()));

            // An empty short name or name leaves the layout's own text in place.
            if (!TextUtils.isEmpty(product.getShortName())) {
                rangeNameTextView.setText(Html.fromHtml(product.getShortName()));
            }

            if (!TextUtils.isEmpty(product.getName())) {
                nameTextView.setText(Html.fromHtml(product.getName()));
            }

            // A missing price shows as empty text.
            final String price = product.getPrice() != null ? product.getPrice()
                                                                     .getFormattedDescription() : "";

            priceTextView.setText(price);
            parent.addView(view);

        } else {

            // Any item that is not a Product is cast to ProductCountItem; an item of another type
            // throws ClassCastException here.
            final SearchResultsAdapter.ProductCountItem countItem = (SearchResultsAdapter.ProductCountItem) item;
            view = inflater.inflate(R.layout.entry_counter_in_carousel, parent, false);

            final TextView counterTextView = (TextView) view.findViewById(R.id.counter);
            // Shows the count in brackets, for example 12 becomes (12).
            counterTextView.setText("(" + countItem.getCount() + ")");

            parent.addView(view);

            // The counter card reports the count item itself through the same listener as
            // products.
            view.setOnClickListener(v -> onCounterClick(countItem, v));
        }

        return view;
    }

    private void onCounterClick(SearchResultsAdapter.ProductCountItem countItem, View v) {

        if (listener != null) {
            listener.onItemSelected(countItem);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public int toRealPosition(int position) {

        // Position 0 returns early; other positions are reduced modulo the item count.
        if (position == 0) { return 0; }

        position %= getRealCount();
        return position;
    }

    public int getRealCount() {
        return items.size();
    }

    public int getStartPosition() {

        if (infinite) {
            // Not reached while infinite stays false; it would start at 50 times the item count.
            int position = (getRealCount() * 100) / 2;
            return position;
        } else {
            return 0;
        }
    }
}
