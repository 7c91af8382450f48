/*
 * Binds a group of products shown as one home-screen category and runs a once-per-second Handler
 * loop that notifies a listener while offers are running. The adapter fills the holder through its
 * public view fields and the current ProductGroup. hasActiveOffers checks the group's daily-offer
 * end dates against now. scheduleRefresh starts the loop that calls onOffersExpired, and the loop
 * keeps reposting itself until cancelRefresh removes it or no listener is set.
 */
package app.home.holders;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.ui.widget.FlowLayout;
import com.gartetra.consumeraswatson.model.Product;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CategoryProductsViewHolder extends BaseHolder {
    public interface OffersExpiredListener {
        void onOffersExpired();
    }

    public static class ProductGroup {
        private final List<Product> products;
        private final String name;
        /**
         * Defaults to empty, so a group built with the two-argument constructor yields "" from
         * getSubtitle.
         */
        private String subtitle = "";

        public ProductGroup(List<Product> products, String name) {
            this.products = products;
            this.name = name;
        }

        public ProductGroup(List<Product> products, String name, String subtitle) {
            this.products = products;
            this.name = name;
            this.subtitle = subtitle;
        }

        public String getSubtitle() {
            return TextUtils.isEmpty(subtitle) ? "" : subtitle;
        }

        public List<Product> getProducts() {
            // A null list yields a new empty list on each call, so items added to that result are
            // not kept.
            return products != null ? products : new ArrayList<Product>();
        }

        public String getName() {
            return TextUtils.isEmpty(name) ? "" : name;
        }
    }

    public OffersExpiredListener listener = null;
    public final FlowLayout flowLayout;
    public ProductGroup products;
    public final TextView title;
    public final TextView categoryTitle;


    /**
     * Created with no arguments, so it posts to the looper of the thread that builds the holder.
     */
    private Handler handler = new Handler();
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run notifies the listener and then reposts itself one second later. With no
            // listener set, nothing is reposted and the chain stops.
            if (products.products != null) {
                if (listener != null) {
                    listener.onOffersExpired();
                    scheduleRefresh();
                }
            }
        }
    };

    public CategoryProductsViewHolder(View view) {
        super(view);
        flowLayout = view.findViewById(R.id.flowLayout);
        // The title id comes from the com.selverel.mfemakeupkit R class, so the layout must use
        // that id.
        title = view.findViewById(R.id.title);
        categoryTitle = view.findViewById(R.id.categoryTitle);
    }

    /**
     * True when at least one product has a daily offer whose end date, after
     * OffersViewHolder.toParisTime, is later than the current time. A null group or an empty
     * product list gives false.
     */
    public Boolean hasActiveOffers() {
        Boolean hasOffers = false;
        if (products != null) {
            for (final Product p : products.getProducts()) {
                if (p.getDailyOffer() != null && p.getDailyOffer().getEndDate() != null
                        && OffersViewHolder.toParisTime(p.getDailyOffer().getEndDate()).after(new Date())) {
                    hasOffers = true;
                }
            }
        }
        return hasOffers;
    }

    public void scheduleRefresh() {
        // Removing the pending run first keeps at most one callback queued, so repeated calls
        // restart the one-second wait instead of stacking runs.
        cancelRefresh();
        handler.postDelayed(refreshRunnable, 1000);
    }

    public void cancelRefresh() {
        handler.removeCallbacks(refreshRunnable);
    }
}
