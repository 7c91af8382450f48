/*
 * Binds one color option: the swatch color and description come from a PrivotorProduct, or a "no
 * color" label and icon are shown when the model has no product. FACTORY ties the Model type to
 * the itemColor layout for MultiTypeAdapter. A click passes the adapter position and the possibly
 * null product to the model's callback.
 */
package com.gartetra.makeup.ui.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.privotor.catalog.PrivotorProduct;
import app.ui2.ViewUtilsKt;
import com.fendenia.marionnaudfrance.R;

import com.gartetra.makeup.ui.adapter2.BaseViewHolder;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class ColorViewHolder extends BaseViewHolder<ColorViewHolder.Model> {
    /**
     * One shared factory created in the static initializer; the factory's private constructor
     * prevents other instances.
     */
    public static final ColorViewHolder.ColorFactory FACTORY;

    public ColorViewHolder(View itemView) {
        super(itemView);
        Intrinsics.checkNotNullParameter(itemView, "itemView");
    }

    /**
     * The position is read at click time, so it reflects moves since binding and is
     * RecyclerView.NO_POSITION when the holder is not bound; the product is null for the no-color
     * row.
     */
    private static final void onItemClick(ColorViewHolder.Model item, ColorViewHolder viewHolder, View view) {
        Intrinsics.checkNotNullParameter(item, "$item");
        Intrinsics.checkNotNullParameter(viewHolder, "this$0");
        int position = viewHolder.getAdapterPosition();
        PrivotorProduct product = item.getProduct();
        item.getOnItemClicked().invoke(position, product);
    }

    @Override
    public void onBind(final ColorViewHolder.Model item) {
        Intrinsics.checkNotNullParameter(item, "item");
        View itemView = this.itemView;
        boolean existsProduct = item.getProduct() != null;
        if (existsProduct) {
            FrameLayout colorSwatch = (FrameLayout)itemView.findViewById(R.id.colorSwatch);
            if (colorSwatch != null) {
                PrivotorProduct product = item.getProduct();
                // The product's color string must be in a form Color.parseColor accepts, such as
                // #RRGGBB, or the bind throws.
                int color = Color.parseColor(product != null ? product.getColor() : null);
                colorSwatch.setBackgroundColor(color);
            }

            TextView colorName = (TextView)itemView.findViewById(R.id.colorName);
            if (colorName != null) {
                PrivotorProduct product = item.getProduct();
                colorName.setText(product != null ? product.getColorDescription() : null);
            }
        } else {
            // The swatch background is not reset here; the card that holds it is hidden below
            // instead.
            TextView colorName = (TextView)itemView.findViewById(R.id.colorName);
            if (colorName != null) {
                colorName.setText(R.string.noColor);
            }
        }

        // the color card is shown for a product, the icon when there is none
        CardView colorCard = (CardView)itemView.findViewById(R.id.colorCard);
        if (colorCard != null) {
            ViewUtilsKt.setVisible$default(colorCard, existsProduct, 0, 2, null);
        }

        ImageView noColorIcon = (ImageView)itemView.findViewById(R.id.noColorIcon);
        if (noColorIcon != null) {
            ViewUtilsKt.setVisible$default(noColorIcon, !existsProduct, 0, 2, null);
        }

        final ColorViewHolder viewHolder = this;
        // A new listener is set on every bind so a recycled row reports the item it now shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onItemClick(item, viewHolder, view);
            }
        });
    }

    static {
        FACTORY = new ColorViewHolder.ColorFactory();
    }

    /**
     * Provides the Model class, the row layout and the holder constructor that MultiTypeAdapter
     * needs to create and match this row type.
     */
    public static final class ColorFactory extends BaseViewHolder.ViewHolderFactory<ColorViewHolder, ColorViewHolder.Model> {
        private ColorFactory() {
        }

        @Override
        public Class<ColorViewHolder.Model> getItemClass() {
            return ColorViewHolder.Model.class;
        }

        @Override
        public int getLayoutRes() {
            return R.layout.itemColor;
        }

        @Override
        public ColorViewHolder newViewHolder(View layout) {
            Intrinsics.checkNotNullParameter(layout, "layout");
            return new ColorViewHolder(layout);
        }
    }

    // ==================================// View holder Model //==================================

    public static final class Model {
        private final PrivotorProduct product;
        private final Function2<Integer, PrivotorProduct, Unit> onItemClicked;

        public final PrivotorProduct getProduct() {
            return this.product;
        }

        public final Function2<Integer, PrivotorProduct, Unit> getOnItemClicked() {
            return this.onItemClicked;
        }

        /**
         * A null product is the no-color option; the click callback is required and checked.
         */
        public Model(PrivotorProduct product, Function2<? super Integer, ? super PrivotorProduct, Unit> onItemClicked) {
            Intrinsics.checkNotNullParameter(onItemClicked, "onItemClicked");
            this.product = product;
            this.onItemClicked = (Function2<Integer, PrivotorProduct, Unit>) onItemClicked;
        }

        @Override
        public String toString() {
            return "Model(product=" + this.product + ", onItemClicked=" + this.onItemClicked + ")";
        }

        @Override
        public int hashCode() {
            PrivotorProduct product = this.product;
            // Hash is product hash (0 when null) times 31 plus the callback's hash, so models with
            // equal products but different callback objects differ.
            return (product != null ? product.hashCode() : 0) * 31 + this.onItemClicked.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof ColorViewHolder.Model) {
                    ColorViewHolder.Model other = (ColorViewHolder.Model) o;
                    // Equality needs the same product and the same callback under null-safe
                    // comparison.
                    if (Intrinsics.areEqual(this.product, other.product) && Intrinsics.areEqual(this.onItemClicked, other.onItemClicked)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }
    }
}
