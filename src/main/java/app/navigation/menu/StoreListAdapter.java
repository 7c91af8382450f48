/*
 * Adapts a list of stores to rows that show name, address, opening hours, distance and an action
 * button. For stores carrying order entries, the button summarises order availability. For other
 * stores, it restores its default look and appears only for stores with a particular feature. The
 * adapter keeps its own copy of the store list and redraws every row when the stores, the known
 * location or the distance flag change. Row and button taps go through a StoreActionListener,
 * which must be set before the first tap because getOnItemClickListener throws when it is missing.
 */
package app.navigation.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fendenia.marionnaudfrance.R;
import com.gartetra.consumeraswatson.model.Store;
import com.gartetra.consumeraswatson.model.StoreFeature;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class StoreListAdapter extends RecyclerView.Adapter<StoreViewHolder> {
    private final Context context;
    private final LayoutInflater inflater;

    /**
     * Filled only through setStores, which copies the items in, so later changes to the caller's
     * list do not reach the adapter.
     */
    private ArrayList<Store> stores = new ArrayList<>();

    private Location lastKnownLocation;

    private boolean showDistance = true;

    private CharSequence defaultRendezVousText;

    private Drawable.ConstantState defaultRendezVousBackground;

    public StoreListAdapter(Context ctx) {
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);
    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_list_store, parent, false);
        StoreViewHolder holder = new StoreViewHolder(view);
        // The first inflated button's text and background are saved before any bind changes them.
        // This lets non-order rows restore the layout default on recycled holders.
        if (defaultRendezVousText == null) {
            defaultRendezVousText = holder.getRendezVousView().getText();
            Drawable background = holder.getRendezVousView().getBackground();
            // Keeping the ConstantState lets each bind create a fresh drawable with newDrawable
            // instead of sharing one instance across rows.
            defaultRendezVousBackground = background != null ? background.getConstantState() : null;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(StoreViewHolder holder, int position) {
        Store store = stores.get(position);

        holder.getNameView().setText(store.getName().toUpperCase());
        holder.setClickPosition(position);

        holder.getAddressView().setText(store.getAddress() != null
                ? store.getAddress().formattedAddress() : null);

        if (!TextUtils.isEmpty(store.getCurrentOpeningDescription(context))) {
            holder.getOpeningView().setText(store.getCurrentOpeningDescription(context));
            holder.getOpeningView().setVisibility(View.VISIBLE);
        } else {
            holder.getOpeningView().setVisibility(View.GONE);
        }

        String specialOpening = store.getSpecialOpeningDescription(context);
        if (specialOpening != null) {
            holder.getSpecialOpeningView().setText(specialOpening);
            holder.getSpecialOpeningView().setVisibility(View.VISIBLE);
        } else {
            holder.getSpecialOpeningView().setVisibility(View.GONE);
        }

        String distance = store.getFormattedDistance();

        // When both the device location and the store location are known, the distance is
        // recomputed from Location.distanceTo and decimal points become commas. Otherwise the
        // store's own formatted distance is shown.
        if (this.lastKnownLocation != null && store.getLocation() != null) {
            distance = AppUtils.formatDistance(store.getLocation().distanceTo(lastKnownLocation)).replace(".", ",");
        }

        holder.getDistanceView().setVisibility(showDistance ? View.VISIBLE : View.GONE);
        holder.getDistanceView().setText(distance);

        // The listener is fetched at tap time, so a tap before setOnItemClickListener throws
        // RuntimeException.
        holder.itemView.setOnClickListener(v ->
                getOnItemClickListener().onStoreAction(store));

        if (store.orderEntries != null) {
            // Order rows get a no-op click listener, which replaces any selection listener left by
            // an earlier bind of this holder, and are dimmed to 0.7.
            holder.getRendezVousView().setOnClickListener(v -> { });
            holder.getRendezVousView().setAlpha(0.7f);

            boolean fullyAvailable = true;
            for (Store.OrderEntry e : store.orderEntries) {
                // A single entry with any unavailable quantity marks the store incomplete. For
                // example, entries with 0 and 2 unavailable give the red incomplete style.
                if (e.unavailableQuantity.intValue() > 0) {
                    fullyAvailable = false;
                }
            }

            // An empty entry list stays fully available, but the button is made INVISIBLE, so it
            // still keeps its space in the row.
            holder.getRendezVousView().setVisibility(store.orderEntries.isEmpty() ? View.INVISIBLE : View.VISIBLE);

            if (fullyAvailable) {
                holder.getRendezVousView().setText(context.getString(R.string.store_cell_order_complete));
                holder.getRendezVousView().setBackgroundResource(R.drawable.borders_green);
            } else {
                holder.getRendezVousView().setText(context.getString(R.string.store_cell_order_incomplete));
                holder.getRendezVousView().setBackgroundResource(R.drawable.borders_red);
            }
        } else {
            holder.getRendezVousView().setOnClickListener(v ->
                    getOnItemClickListener().onStoreSelected(store));
            // Alpha, text and background are reset because a recycled holder may still carry order
            // styling from a previous store.
            holder.getRendezVousView().setAlpha(1f);
            holder.getRendezVousView().setText(defaultRendezVousText);
            holder.getRendezVousView().setBackground(defaultRendezVousBackground != null
                    ? defaultRendezVousBackground.newDrawable(context.getResources()) : null);

            // The button is only shown for stores offering the feature with code "05"
            List<StoreFeature> features = store.features != null ? store.features : store.getFeaturesList();
            // Features come from the features field when it is set, and otherwise from
            // getFeaturesList. The first matching code ends the search.
            StoreFeature matchingFeature = null;
            if (features != null) {
                for (StoreFeature feature : features) {
                    if ("05".equals(feature.getCode())) {
                        matchingFeature = feature;
                        break;
                    }
                }
            }
            holder.getRendezVousView().setVisibility(matchingFeature != null ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return stores.size();
    }

    public void setLastKnownLocation(Location location) {
        // Objects.equals treats two nulls as equal, so clearing an already null location does not
        // trigger a redraw.
        if (!Objects.equals(this.lastKnownLocation, location)) {
            this.lastKnownLocation = location;
            notifyDataSetChanged();
        }
    }

    public StoreActionListener getOnItemClickListener() {
        if (onItemClickListener != null) {
            return onItemClickListener;
        } else {
            throw new RuntimeException("lateinit property onItemClickListener has not been initialized");
        }
    }

    public void setOnItemClickListener(StoreActionListener listener) {
        this.onItemClickListener = listener;
    }

    public StoreActionListener onItemClickListener;

    public void setShowDistance(boolean flag) {
        // Setting the same value returns early without redrawing the list.
        if(this.showDistance == flag) return;
        this.showDistance = flag;
        notifyDataSetChanged();
    }

    public void setStores(List<? extends Store> items) {
        // Clearing first makes this a replacement rather than an append. A null argument makes
        // addAll throw after the list has already been emptied.
        stores.clear();
        stores.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * onStoreAction fires on a tap on the row. onStoreSelected fires from the action button, and
     * only on stores without order entries.
     */
    public interface StoreActionListener {
        void onStoreAction(Store store);
        void onStoreSelected(Store store);
    }
}
