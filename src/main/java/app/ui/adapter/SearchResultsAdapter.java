/*
 * Flattens search results into one list of mixed objects in display order, with a SeparatorItem
 * before each section. getItemViewType derives the row type from each object's class,
 * onCreateViewHolder picks the layout and holder for that type, and onBindViewHolder casts the
 * item to what the holder expects. setPopular and updateItems each replace the whole list and
 * refresh every row, so the two modes never mix.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fendenia.marionnaudfrance.R;
import com.gartetra.consumeraswatson.model.Product;
import com.gartetra.consumeraswatson.model.ProductCategory;
import com.gartetra.consumeraswatson.model.SearchResult;
import com.gartetra.consumeraswatson.model.SuggestionsSearchResult;

import java.util.ArrayList;
import java.util.List;

import app.home.holders.BrandHolder;
import app.home.holders.CategoryViewHolder;
import app.home.holders.ProductViewHolder;
import app.home.holders.SeparatorHolder;
import app.home.holders.SuggestionHolder;
import app.home.holders.SuggestionViewHolder;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The search screen's suggestion list: either the popular terms, or the autocomplete result in
 * sections (terms, a "see all N products" row, products, brands, categories). A click hands the
 * row's item and view to the callback.
 */
public final class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These are the row types. SEPARATOR is also the type of any object that no other check
     * matches.
     */
    private static final int SEPARATOR = 0, POPULAR = 1, SUGGESTION = 2, COUNT = 3, PRODUCT = 4, BRAND = 5, CATEGORY = 6;

    private final Context context;
    /**
     * Receives the clicked item and its row view; for the count row, the item is the
     * ProductCountItem itself.
     */
    private final Function2<Object, View, Unit> callback;
    /**
     * The order here is the display order, and adapter positions index straight into this list.
     */
    private final List<Object> items = new ArrayList<>();

    public SearchResultsAdapter(Context context, Function2<Object, View, Unit> callback) {
        this.context = context;
        this.callback = callback;
    }

    /** The "see all products" row of an autocomplete result. */
    public static final class ProductCountItem {
        private final int count;

        public ProductCountItem(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }
    }

    /**
     * A section header row whose title has already been resolved from resources.
     */
    public static final class SeparatorItem {
        private final String title;

        public SeparatorItem(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    public void setPopular(SuggestionsSearchResult result) {
        items.clear();
        // Without popular terms the list ends up empty, header included.
        if (result != null && result.getSuggestions() != null && !result.getSuggestions().isEmpty()) {
            items.add(new SeparatorItem(context.getString(R.string.search_popular)));
            items.addAll(result.getSuggestions());
        }
        notifyDataSetChanged();
    }

    public void updateItems(SearchResult result) {
        items.clear();
        // Example: three suggestions, a product count of 42 with two products, no brands and one
        // category give ten rows: a header, three terms, a header, the count row, two products, a
        // header and one category.
        if (result != null) {
            addSection(R.string.search_suggestions, result.getSuggestions());
            // The products section depends on the count, not on the list: a positive count with
            // null products still shows its header and count row.
            if (result.getProductCount() > 0) {
                items.add(new SeparatorItem(context.getString(R.string.search_products)));
                items.add(new ProductCountItem(result.getProductCount()));
                if (result.getProducts() != null) {
                    items.addAll(result.getProducts());
                }
            }
            addSection(R.string.search_brands, result.getBrands());
            addSection(R.string.search_categories, result.getCategories());
        }
        notifyDataSetChanged();
    }

    private void addSection(int titleRes, List<?> section) {
        // An empty or null section adds nothing, not even a header.
        if (section != null && !section.isEmpty()) {
            items.add(new SeparatorItem(context.getString(titleRes)));
            items.addAll(section);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // The first matching check wins, so the order of these tests decides the type of an object
        // that is an instance of more than one of these classes.
        if (item instanceof SuggestionsSearchResult.PopularSuggestion) return POPULAR;
        if (item instanceof SearchResult.Suggestion) return SUGGESTION;
        if (item instanceof ProductCountItem) return COUNT;
        if (item instanceof Product) return PRODUCT;
        if (item instanceof Product.Brand) return BRAND;
        if (item instanceof ProductCategory) return CATEGORY;
        return SEPARATOR;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case POPULAR:
                return new SuggestionViewHolder(context, inflater.inflate(R.layout.item_search_label, parent, false));
            case CATEGORY:
                return new CategoryViewHolder(context, inflater.inflate(R.layout.item_search_label, parent, false));
            case SUGGESTION:
            // Suggestion rows and the count row share one holder and layout; onBindViewHolder
            // tells them apart by the item.
            case COUNT:
                return new SuggestionHolder(context, inflater.inflate(R.layout.item_search_term, parent, false));
            case BRAND:
                return new BrandHolder(context, inflater.inflate(R.layout.item_search_term, parent, false));
            case PRODUCT:
                ProductViewHolder holder = new ProductViewHolder(inflater.inflate(R.layout.item_list_search_result, parent, false));
                // The click listener is set once per holder and looks up the item by the position
                // it is given at click time, so it follows rebinding.
                holder.setListener((v, position) -> callback.invoke(items.get(position), v));
                return holder;
            default:
                return new SeparatorHolder(context, inflater.inflate(R.layout.item_search_separator, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        View view = holder.itemView;
        // Dispatch goes by holder class first; only SuggestionHolder rows are then split by their
        // item.
        if (holder instanceof SuggestionViewHolder) {
            ((SuggestionViewHolder) holder).bindSuggestion((SuggestionsSearchResult.PopularSuggestion) item, s -> callback.invoke(s, view));
        } else if (holder instanceof CategoryViewHolder) {
            ((CategoryViewHolder) holder).bindCategory((ProductCategory) item, c -> callback.invoke(c, view));
        } else if (holder instanceof BrandHolder) {
            ((BrandHolder) holder).bind((Product.Brand) item, b -> callback.invoke(b, view));
        } else if (holder instanceof ProductViewHolder) {
            ((ProductViewHolder) holder).bind((Product) item);
        } else if (holder instanceof SeparatorHolder) {
            ((SeparatorHolder) holder).bind((SeparatorItem) item);
        } else if (item instanceof ProductCountItem) {
            // The quantity string picks its plural form from count. The row shows that text, but a
            // click reports the ProductCountItem.
            int count = ((ProductCountItem) item).getCount();
            ((SuggestionHolder) holder).bind(SearchResult.Suggestion.newInstance(
                    context.getResources().getQuantityString(R.plurals.products_count, count, count)), s -> callback.invoke(item, view));
        } else {
            ((SuggestionHolder) holder).bind((SearchResult.Suggestion) item, s -> callback.invoke(s, view));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
