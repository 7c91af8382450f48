/*
 * Lists FilterViewHolder rows with a single selected position, -1 meaning none. The selected state
 * is set on each row's item view, and FilterViewHolder.onBind reads that state to mark its frame.
 * selectDefaultIfNone lets a caller select the first filter when nothing is chosen yet.
 */
package com.gartetra.makeup.ui.adapter;

import com.gartetra.makeup.ui.adapter2.BaseViewHolder;
import com.gartetra.makeup.ui.adapter2.MultiTypeAdapter;

import java.util.List;

public final class FilterAdapter extends MultiTypeAdapter {
    private int selectedPosition = -1;

    public FilterAdapter() {
    }

    @Override
    public List<BaseViewHolder.ViewHolderFactory<? extends BaseViewHolder<? extends Object>, ? extends Object>> createFactories() {
        // Only the filter factory is registered, so every item here must be a
        // FilterViewHolder.FilterModel.
        return kotlin.collections.CollectionsKt.listOf(FilterViewHolder.FACTORY);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<?> holder, int position) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(holder, "holder");
        super.onBindViewHolder(holder, position);
        // The whole item view carries the selection; -1 matches no position, so every row is
        // unselected then.
        holder.itemView.setSelected(position == this.selectedPosition);
    }

    // returns true when nothing was selected and the first item got selected
    public final boolean selectDefaultIfNone() {
        int selectedPosition = this.selectedPosition;
        boolean noneSelected = selectedPosition == -1;
        // Example: from -1 this selects 0 and returns true; from 3 it changes nothing and returns
        // false.
        if (selectedPosition == -1) {
            this.setSelectedPosition(0);
        }

        return noneSelected;
    }

    /**
     * No range check is made; every row is rebound so the old and the new selection both update.
     */
    public final void setSelectedPosition(int value) {
        this.selectedPosition = value;
        this.notifyDataSetChanged();
    }
}
