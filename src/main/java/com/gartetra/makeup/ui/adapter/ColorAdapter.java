/*
 * Lists ColorViewHolder rows and marks one position as selected, with -1 meaning none. Setting the
 * position rebinds every row, and each bind applies the selected state to the row's swatch and
 * name views.
 */
package com.gartetra.makeup.ui.adapter;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.fendenia.marionnaudfrance.R;

import com.gartetra.makeup.ui.adapter2.BaseViewHolder;
import com.gartetra.makeup.ui.adapter2.MultiTypeAdapter;

import java.util.List;

public final class ColorAdapter extends MultiTypeAdapter {
    private int selectedPosition = -1;

    public ColorAdapter() {
    }

    @Override
    public List<BaseViewHolder.ViewHolderFactory<? extends BaseViewHolder<? extends Object>, ? extends Object>> createFactories() {
        // Only the color factory is registered, so every item in this adapter must be a
        // ColorViewHolder.Model.
        return kotlin.collections.CollectionsKt.listOf(ColorViewHolder.FACTORY);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<?> holder, int position) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(holder, "holder");
        // The base bind fills the row first, then the selection state is laid over it; the row
        // layout must contain colorSwatch and colorName.
        super.onBindViewHolder(holder, position);
        boolean selected = position == this.selectedPosition;
        ((FrameLayout)holder.itemView.findViewById(R.id.colorSwatch)).setSelected(selected);
        ((TextView)holder.itemView.findViewById(R.id.colorName)).setSelected(selected);
    }

    public final int getSelectedPosition() {
        return this.selectedPosition;
    }

    /**
     * No range check is made; a full data-set change rebinds every row, so both the old and the
     * new selection are redrawn.
     */
    public final void setSelectedPosition(int value) {
        this.selectedPosition = value;
        this.notifyDataSetChanged();
    }
}
