/*
 * Shows product search results in a RecyclerView, each row inflated from the search-result layout
 * and bound by ProductViewHolder. updateItems swaps the whole list and rebinds every row. The
 * click listener is handed to each holder when it is created, so setListener must be called before
 * rows are created; rows that already exist keep the listener they had.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fendenia.marionnaudfrance.R;
import com.gartetra.consumeraswatson.model.Product;

import app.home.holders.ProductViewHolder;

import java.util.ArrayList;

public final class SearchResultAdapter extends RecyclerView.Adapter<ProductViewHolder> {

    private final LayoutInflater inflater;
    private ProductViewHolder.OnProductClickListener listener;
    /**
     * Owned by the adapter; updateItems copies the caller's elements in, so later changes to the
     * caller's list do not show here.
     */
    private ArrayList<Product> items;

    public SearchResultAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    public final ProductViewHolder.OnProductClickListener getListener() {
        return listener;
    }

    @Override
    public void onBindViewHolder(ProductViewHolder productViewHolder, int position) {
        Product product = items.get(position);
        productViewHolder.bind(product);
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Object ratingBinder = ProductViewHolder.ratingBinder;
        int layoutId = R.layout.item_list_search_result;
        View inflate = inflater.inflate(layoutId, viewGroup, false);
        ProductViewHolder productViewHolder = new ProductViewHolder(inflate);
        productViewHolder.setListener(getListener());
        return productViewHolder;
    }

    public final void setListener(ProductViewHolder.OnProductClickListener onProductClickListener) {
        this.listener = onProductClickListener;
    }

    /**
     * The old items are cleared before the new ones are added, so a null argument throws only
     * after the list has already been emptied.
     */
    public final void updateItems(ArrayList<Product> arrayList) {
        this.items.clear();
        this.items.addAll(arrayList);
        // No diff is computed, so every visible row is rebound after each update.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
