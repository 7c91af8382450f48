package com.gartetra.makeup.ui.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.imageview.ShapeableImageView;
import com.zomato.photofilters.imageprocessors.a;

import app.module.makeup.LayoutIds;
import app.module.makeup.ViewIds;

import com.gartetra.makeup.ui.adapter2.BaseViewHolder;

import k.b0.c.p_2;
import k.b0.d.j_2;
import k.v;

/**
 * Shows one filter's preview bitmap and name, and reports clicks with the model's filter, which
 * may be null.
 */
public final class FilterViewHolder extends BaseViewHolder<FilterViewHolder.FilterModel> {
    public static final FilterViewHolder.FilterFactory FACTORY;

    public FilterViewHolder(View itemView) {
        super(itemView);
        j_2.f(itemView, "itemView");
    }

    private static final void onItemClick(FilterViewHolder.FilterModel item, FilterViewHolder viewHolder, View view) {
        j_2.f(item, "$item");
        j_2.f(viewHolder, "this$0");
        int position = viewHolder.getAdapterPosition();
        a filter = item.getFilter();
        item.getOnItemClicked().g(position, filter);
    }

    @Override
    public void bind(final FilterViewHolder.FilterModel item) {
        j_2.f(item, "item");
        View itemView = this.itemView;
        View thumbnail = itemView.findViewById(ViewIds.filterThumbnail);
        ((ShapeableImageView)thumbnail).setImageBitmap(item.getImage());
        ((TextView)itemView.findViewById(ViewIds.filterName)).setText(item.getName());
        ((FrameLayout)itemView.findViewById(ViewIds.selectionFrame)).setSelected(itemView.isSelected());
        final FilterViewHolder viewHolder = this;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onItemClick(item, viewHolder, view);
            }
        });
    }

    static {
        FACTORY = new FilterViewHolder.FilterFactory();
    }

    public static final class FilterFactory extends BaseViewHolder.ViewHolderFactory<FilterViewHolder, FilterViewHolder.FilterModel> {
        private FilterFactory() {
        }

        @Override
        public Class<FilterViewHolder.FilterModel> getItemClass() {
            return FilterViewHolder.FilterModel.class;
        }

        @Override
        public int getLayoutRes() {
            return LayoutIds.itemFilter;
        }

        @Override
        public FilterViewHolder newViewHolder(View layout) {
            j_2.f(layout, "layout");
            return new FilterViewHolder(layout);
        }
    }

    // ==================================// View holder Model //==================================

    public static final class FilterModel {
        private final Bitmap image;
        private final a filter;
        private final String name;
        private final p_2<Integer, a, v> onItemClicked;

        public final Bitmap getImage() {
            return this.image;
        }

        public final a getFilter() {
            return this.filter;
        }

        public final String getName() {
            return this.name;
        }

        public final p_2<Integer, a, v> getOnItemClicked() {
            return this.onItemClicked;
        }

        public FilterModel(Bitmap image, a filter, String name, p_2<? super Integer, ? super a, v> onItemClicked) {
            j_2.f(image, "image");
            j_2.f(name, "name");
            j_2.f(onItemClicked, "onItemClicked");
            this.image = image;
            this.filter = filter;
            this.name = name;
            this.onItemClicked = (p_2<Integer, a, v>) onItemClicked;
        }

        @Override
        public String toString() {
            return "Model(image=" + this.image + ", filter=" + this.filter + ", name=" + this.name + ", onItemClicked=" + this.onItemClicked + ")";
        }

        @Override
        public int hashCode() {
            int result = this.image.hashCode() * 31;
            a filter = this.filter;
            return ((result + (filter != null ? filter.hashCode() : 0)) * 31 + this.name.hashCode()) * 31 + this.onItemClicked.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof FilterViewHolder.FilterModel) {
                    FilterViewHolder.FilterModel other = (FilterViewHolder.FilterModel) o;
                    if (j_2.b(this.image, other.image) && j_2.b(this.filter, other.filter) && j_2.b(this.name, other.name) && j_2.b(this.onItemClicked, other.onItemClicked)) {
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
