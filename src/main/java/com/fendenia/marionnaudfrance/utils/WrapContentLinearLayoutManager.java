/*
 * A LinearLayoutManager built only from XML attributes, whose child layout pass is guarded against
 * index errors.
 */
package com.fendenia.marionnaudfrance.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager that logs and ignores IndexOutOfBoundsException thrown by the RecyclerView layout pass.
 */

public final class WrapContentLinearLayoutManager extends LinearLayoutManager {

    /**
     * RecyclerView calls this four-argument form when the manager is named in a layout attribute,
     * and orientation and other settings come from those attributes.
     */
    public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // When the exception is caught, that layout pass stops where it was thrown, and
        // RecyclerView receives no error.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.d("probe", "meet a IOOBE in RecyclerView");
        }
    }
}
