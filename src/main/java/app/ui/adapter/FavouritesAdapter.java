/*
 * Shows a list of favourite products in a RecyclerView, one item_favourite row per product. The
 * adapter owns the product list, which updateItems replaces and removeItemByCode trims, and each
 * change ends in a full notifyDataSetChanged. Binding passes each product and the current
 * ItemActionListener to ProductViewHolder.bind. That method fills the image, names, variant text,
 * prices and stock state, and routes remove, open and add-to-bag clicks back to that listener. Set
 * the listener before rows are bound, because each row keeps the listener it was bound with.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.home.holders.ClickableHolder;

import com.bumptech.glide.Glide;
import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.AppHelper;
import com.gartetra.consumeraswatson.model.Price;
import com.gartetra.consumeraswatson.model.Product;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class FavouritesAdapter extends RecyclerView.Adapter<ClickableHolder> {
    private final Context context;
    private ItemActionListener listener;
    /**
     * Backing list for the rows. getItems returns this same instance, so changes made through it
     * appear only after a notify call.
     */
    private List<Product> items = new ArrayList<>();

    public FavouritesAdapter(Context context) {
        this.context = context;
    }

    public final ItemActionListener getListener() {
        return listener;
    }

    public final void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public final List<Product> getItems() {
        return this.items;
    }

    /**
     * Copies the given products into the owned list, so later changes to the caller's list do not
     * show here. A null argument keeps the current items, but the refresh still runs.
     */
    public final void updateItems(List<? extends Product> items) {
        if (items != null) {
            this.getItems().clear();
            this.getItems().addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ClickableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout whatever the viewType. attachToRoot is false because
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_favourite, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ClickableHolder viewHolder, int position) {
        Product product = items.get(position);

        // Only a ProductViewHolder is bound; any other holder keeps whatever it showed before.
        if (viewHolder instanceof ProductViewHolder && product instanceof Product) {
            ProductViewHolder holder = (ProductViewHolder) viewHolder;
            holder.bind(product, listener);
        }
    }

    /**
     * Removes only the first product whose code equals the given one. For example, with codes A,
     * B, B and code B, the first B goes and A, B remain. When nothing matches, the list is
     * unchanged and no refresh runs.
     */
    public final void removeItemByCode(String code) {
        Product result = null;
        Iterator<Product> iterator = this.items.iterator();
        while (iterator.hasNext()) {
            Product i = iterator.next();
            if (i.getCode().equals(code)) {
                result = i;
                break;
            }
        }
        if (result != null) {
            this.getItems().remove(result);
            notifyDataSetChanged();
        }
    }

    /**
     * Receives row actions; each method gets the product bound to the row that was tapped.
     */
    public static interface ItemActionListener {
        void onAddToBagClick(Product product);

        void onOpenClick(Product product);

        void onRemoveClick(Product product);
    }


    public static final class ProductViewHolder extends ClickableHolder {

        public ProductViewHolder(View view) {
            super(view);
        }

        /**
         * Rows are recycled, so each view touched here is reset on every call before conditions
         * change it: variant text hidden, stock text cleared and the add-to-bag button made
         * visible.
         */
        public final void bind(Product product, ItemActionListener listener) {
            View view = this.itemView;
            // The raw image path goes through AppHelper.resolveImageUrl before Glide loads it into
            // the image view.
            String productImage = AppHelper.resolveImageUrl(view.getContext(), product.getProdImageUrl());
            ImageView image = (ImageView) view.findViewById(R.id.image);
            Glide.with(image)
                    .load(productImage)
                    .into(image);

            ((TextView) view.findViewById(R.id.brand)).setText(product.getBrand());
            ((TextView) view.findViewById(R.id.shortName)).setText(product.getShortName());
            ((TextView) view.findViewById(R.id.name)).setText(product.getName());

            ((TextView) view.findViewById(R.id.variantText)).setVisibility(View.GONE);
            // Finds the first matrix entry whose option code equals the product's own code.
            // Because Objects.equals is used, an entry with no option matches when the product
            // code is null. If the iterator runs out, matchingMatrix ends as null and no variant
            // text is set.
            if (product.getVariantMatrix() != null) {
                Iterator matrixIterator = product.getVariantMatrix().iterator();
                Product.VariantMatrix matchingMatrix;
                Product.VariantOption optionVariant;
                String optionVariantCode;
                do {
                    if (!matrixIterator.hasNext()) {
                        matchingMatrix = null;
                        break;
                    }

                    matchingMatrix = (Product.VariantMatrix) matrixIterator.next();
                    optionVariant = matchingMatrix.getVariantOption();
                    if (optionVariant != null) {
                        optionVariantCode = optionVariant.getCode();
                    } else {
                        optionVariantCode = null;
                    }
                } while(!Objects.equals(optionVariantCode, product.getCode()));
                if (matchingMatrix != null) {
                    if (matchingMatrix.getVariantValueCategory() != null) {
                        // The text view is made visible only for a non-empty category name, but
                        // its text is set either way.
                        boolean nameEmpty;
                        Product.VariantCategory category = matchingMatrix.getVariantValueCategory();
                        CharSequence categoryName = category.getName();
                        if (categoryName != null && categoryName.length() > 0) {
                            nameEmpty = false;
                        } else {
                            nameEmpty = true;
                        }

                        if (nameEmpty ^ true) {
                            ((TextView) view.findViewById(R.id.variantText)).setVisibility(View.VISIBLE);
                        }

                        ((TextView) view.findViewById(R.id.variantText)).setText(category.getName());
                    }
                    // This step runs after the category step, so a non-null variant size replaces
                    // the category name in the same view. For example, category Shade with size 50
                    // ml shows 50 ml.
                    Product.VariantOption variantOption = matchingMatrix.getVariantOption();
                    if (variantOption != null) {
                        CharSequence variantSize = variantOption.getVariantSize();
                        if (variantSize != null) {
                            boolean hasSize = variantSize.length() > 0;
                            if (hasSize) {
                                ((TextView) view.findViewById(R.id.variantText)).setVisibility(View.VISIBLE);
                            }

                            ((TextView) view.findViewById(R.id.variantText)).setText(variantSize);
                        }
                    }
                }
            }

            Price price = product.getMarkdownPrice();
            Price price2 = product.getPrice();
            // The markdown price drives the old-price line. When it is absent the line is hidden;
            // when present the line is shown with an extra paint flag OR-ed onto the current
            // flags, keeping the others.
            if (price == null) {
                ((TextView) view.findViewById(R.id.oldPrice)).setVisibility(View.GONE);
            } else {
                TextView oldPriceView = (TextView) view.findViewById(R.id.oldPrice);
                oldPriceView.setPaintFlags(oldPriceView.getPaintFlags() | 16);
                ((TextView) view.findViewById(R.id.oldPrice)).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.oldPrice)).setText((CharSequence) price.getFormattedValue());
            }
            ((TextView) view.findViewById(R.id.price)).setText(price2.getFormattedValue());
            ((TextView) view.findViewById(R.id.stockText)).setText((CharSequence) "");

            boolean bagEnabled = false;

            // Add to bag is enabled only for purchasable products whose stock level is not
            // outOfStock, and a missing stock object or level counts as available. For example, a
            // purchasable product at any other level gives true, while a non-purchasable one gives
            // false whatever its stock.
            if (product.isPurchasable()) {

                boolean stockOk = true;

                Product.ProductStock productStock = product.getStock();
                String level = productStock != null ? productStock.getStockLevelStatus() : null;

                if (Objects.equals(level, "outOfStock")) {
                    stockOk = false;
                }
                bagEnabled = stockOk;
            }
            // A disabled button is dimmed to half alpha and shows the out-of-stock text. This also
            // happens for non-purchasable products that have stock.
            if (bagEnabled) {
                TextView bagButton = (TextView) view.findViewById(R.id.addToBagButton);
                float enabledAlpha = (float) 1;
                bagButton.setAlpha(enabledAlpha);
                bagButton = (TextView) view.findViewById(R.id.addToBagButton);
                bagButton.setEnabled(true);
            } else {
                ((TextView) view.findViewById(R.id.stockText)).setText((CharSequence) view.getContext().getString(R.string.pdp_stock_out_of_stock));
                TextView bagButton = (TextView) view.findViewById(R.id.addToBagButton);
                float disabledAlpha = (float) 0.5;
                bagButton.setAlpha(disabledAlpha);
                bagButton = (TextView) view.findViewById(R.id.addToBagButton);
                ((View) bagButton).setEnabled(false);
            }
            ((TextView) view.findViewById(R.id.addToBagButton)).setVisibility(View.VISIBLE);
            // Each of these checks can only hide the button, so a single match is enough.
            // INVISIBLE keeps the button's space in the row.
            if (product.getEGiftCard() != null) {
                ((TextView) view.findViewById(R.id.addToBagButton)).setVisibility(View.INVISIBLE);
            }
            if (product.getCustomProductConfiguration() != null) {
                ((TextView) view.findViewById(R.id.addToBagButton)).setVisibility(View.INVISIBLE);
            }

            // Objects.equals treats a null Boolean as not set, so only an explicit TRUE hides the
            // button.
            if (Objects.equals(product.getIsEgiftCard(), Boolean.TRUE)) {
                ((TextView) view.findViewById(R.id.addToBagButton)).setVisibility(View.INVISIBLE);
            }
            if (Objects.equals(product.getIsCustomProduct(), Boolean.TRUE)) {
                ((TextView) view.findViewById(R.id.addToBagButton)).setVisibility(View.INVISIBLE);
            }
            // Store-only stock overwrites any out-of-stock text set above with the in-store
            // message.
            if (product.getStock() != null && product.getStock().getStoreOnly()) {
                ((TextView) view.findViewById(R.id.stockText)).setText((CharSequence) view.getContext().getString(R.string.favourite_available_on_store));
                ((TextView) view.findViewById(R.id.addToBagButton)).setVisibility(View.INVISIBLE);
            }

            ((TextView) view.findViewById(R.id.removeButton)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
                public final void onClick(View it) {
                    // Uses the listener passed to bind; a null listener makes the tap do nothing.
                    if (listener != null) {
                        listener.onRemoveClick(product);
                    }
                }
            }));
            this.itemView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View it) {
                    if (listener != null) {
                        listener.onOpenClick(product);
                    }
                }
            });
            // Captured copy of the enable decision. The click handler checks it as well, so a
            // disabled button does not reach onAddToBagClick.
            final boolean addToBagEnabled = bagEnabled;
            ((View) view.findViewById(R.id.addToBagButton)).setOnClickListener(new View.OnClickListener() {
                public final void onClick(View it) {
                    if (addToBagEnabled) {

                        if (listener != null) {
                            listener.onAddToBagClick(product);
                        }
                    }
                }
            });
        }
    }
}
