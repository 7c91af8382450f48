/*
 * RecyclerView adapter that binds looks through the shared multi-type base and marks one item as
 * selected. onBindViewHolder lets the base bind each holder, then sets the view's selected state
 * from selectedPosition. setSelectedPosition stores the new index and rebinds everything so the
 * change shows.
 */
package com.gartetra.makeup.ui.adapter;

import com.gartetra.makeup.ui.adapter2.BaseViewHolder;
import com.gartetra.makeup.ui.adapter2.MultiTypeAdapter;

import java.util.List;

/**
 * The looks row: products and per-feature slots. One position is marked as selected; -1 means none.
 */
public final class LooksAdapter extends MultiTypeAdapter {
    private int selectedPosition = -1;

    @Override
    public List<BaseViewHolder.ViewHolderFactory<? extends BaseViewHolder<? extends Object>, ? extends Object>> createFactories() {
        // A single view type: every item is bound by the product holder's factory.
        return kotlin.collections.CollectionsKt.listOf(ProductViewHolder.Companion);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<?> holder, int position) {
        super.onBindViewHolder(holder, position);
        // Set after the base binding, so a recycled view never keeps the selected state of its
        // previous position.
        holder.itemView.setSelected(position == this.selectedPosition);
    }

    public final int getSelectedPosition() {
        return this.selectedPosition;
    }

    /**
     * Rebinds all items so the old and new selection both redraw.
     */
    public final void setSelectedPosition(int value) {
        this.selectedPosition = value;
        this.notifyDataSetChanged();
    }
}
