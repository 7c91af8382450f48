/*
 * Binds one photo filter option: a thumbnail bitmap, a name and a selection frame. FACTORY ties
 * FilterModel to the itemFilter layout for MultiTypeAdapter. A click passes the adapter position
 * and the model's filter, which may be null, to the model's callback.
 */
package com.gartetra.makeup.ui.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.imageview.ShapeableImageView;
import com.zomato.photofilters.imageprocessors.Filter;

import com.fendenia.marionnaudfrance.R;

import com.gartetra.makeup.ui.adapter2.BaseViewHolder;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class FilterViewHolder extends BaseViewHolder<FilterViewHolder.FilterModel> {
    public static final FilterViewHolder.FilterFactory FACTORY;

    public FilterViewHolder(View itemView) {
        super(itemView);
        Intrinsics.checkNotNullParameter(itemView, "itemView");
    }

    /**
     * The position is read when clicked, not when bound, so it follows later moves of the row.
     */
    private static final void onItemClick(FilterViewHolder.FilterModel item, FilterViewHolder viewHolder, View view) {
        Intrinsics.checkNotNullParameter(item, "$item");
        Intrinsics.checkNotNullParameter(viewHolder, "this$0");
        int position = viewHolder.getAdapterPosition();
        Filter filter = item.getFilter();
        item.getOnItemClicked().invoke(position, filter);
    }

    @Override
    public void onBind(final FilterViewHolder.FilterModel item) {
        Intrinsics.checkNotNullParameter(item, "item");
        View itemView = this.itemView;
        // The layout must hold filterThumbnail as a ShapeableImageView, filterName as a TextView
        // and selectionFrame as a FrameLayout, or the casts below fail.
        View thumbnail = itemView.findViewById(R.id.filterThumbnail);
        ((ShapeableImageView)thumbnail).setImageBitmap(item.getImage());
        ((TextView)itemView.findViewById(R.id.filterName)).setText(item.getName());
        ((FrameLayout)itemView.findViewById(R.id.selectionFrame)).setSelected(itemView.isSelected());
        // The listener is set again on every bind so a recycled row reports the model it now
        // shows.
        final FilterViewHolder viewHolder = this;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onItemClick(item, viewHolder, view);
            }
        });
    }

    static {
        // One shared factory created in the static initializer.
        FACTORY = new FilterViewHolder.FilterFactory();
    }

    /**
     * Provides the FilterModel class, the row layout and the holder constructor that
     * MultiTypeAdapter uses to create and match filter rows.
     */
    public static final class FilterFactory extends BaseViewHolder.ViewHolderFactory<FilterViewHolder, FilterViewHolder.FilterModel> {
        private FilterFactory() {
        }

        @Override
        public Class<FilterViewHolder.FilterModel> getItemClass() {
            return FilterViewHolder.FilterModel.class;
        }

        @Override
        public int getLayoutRes() {
            return R.layout.itemFilter;
        }

        @Override
        public FilterViewHolder newViewHolder(View layout) {
            Intrinsics.checkNotNullParameter(layout, "layout");
            return new FilterViewHolder(layout);
        }
    }

    // ==================================// View holder Model //==================================

    public static final class FilterModel {
        private final Bitmap image;
        private final Filter filter;
        private final String name;
        private final Function2<Integer, Filter, Unit> onItemClicked;

        public final Bitmap getImage() {
            return this.image;
        }

        public final Filter getFilter() {
            return this.filter;
        }

        public final String getName() {
            return this.name;
        }

        public final Function2<Integer, Filter, Unit> getOnItemClicked() {
            return this.onItemClicked;
        }

        /**
         * Image, name and callback are checked non-null; the filter may be null.
         */
        public FilterModel(Bitmap image, Filter filter, String name, Function2<? super Integer, ? super Filter, Unit> onItemClicked) {
            Intrinsics.checkNotNullParameter(image, "image");
            Intrinsics.checkNotNullParameter(name, "name");
            Intrinsics.checkNotNullParameter(onItemClicked, "onItemClicked");
            this.image = image;
            this.filter = filter;
            this.name = name;
            this.onItemClicked = (Function2<Integer, Filter, Unit>) onItemClicked;
        }

        @Override
        public String toString() {
            return "Model(image=" + this.image + ", filter=" + this.filter + ", name=" + this.name + ", onItemClicked=" + this.onItemClicked + ")";
        }

        @Override
        public int hashCode() {
            // Hash chains image, filter (0 if null), name and callback, each step multiplied by 31
            // before the next field is added.
            int result = this.image.hashCode() * 31;
            Filter filter = this.filter;
            return ((result + (filter != null ? filter.hashCode() : 0)) * 31 + this.name.hashCode()) * 31 + this.onItemClicked.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof FilterViewHolder.FilterModel) {
                    FilterViewHolder.FilterModel other = (FilterViewHolder.FilterModel) o;
                    // Equality needs all four fields equal, so two models that differ only in
                    // their callback object are unequal.
                    if (Intrinsics.areEqual(this.image, other.image) && Intrinsics.areEqual(this.filter, other.filter) && Intrinsics.areEqual(this.name, other.name) && Intrinsics.areEqual(this.onItemClicked, other.onItemClicked)) {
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
