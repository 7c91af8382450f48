package com.gartetra.makeup.ui.adapter;

import android.widget.FrameLayout;
import android.widget.TextView;

import app.module.makeup.ViewIds;

import com.gartetra.makeup.ui.adapter2.BaseViewHolder;
import com.gartetra.makeup.ui.adapter2.MultiTypeAdapter;

import java.util.List;

/**
 * Color list adapter that marks one position as selected; -1 means none.
 */
public final class ColorAdapter extends MultiTypeAdapter {
    private int selectedPosition = -1;

    public ColorAdapter() {
    }

    @Override
    public List<ColorViewHolder.ColorFactory> createFactories() {
        return k.w.j_2.b(ColorViewHolder.FACTORY);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<?> holder, int position) {
        k.b0.d.j_2.f(holder, "holder");
        super.onBindViewHolder(holder, position);
        // Sets the selected state on both the swatch and the name, so their selected styling
        // follows the chosen position.
        boolean selected = position == this.selectedPosition;
        ((FrameLayout)holder.itemView.findViewById(ViewIds.colorSwatch)).setSelected(selected);
        ((TextView)holder.itemView.findViewById(ViewIds.colorName)).setSelected(selected);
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
