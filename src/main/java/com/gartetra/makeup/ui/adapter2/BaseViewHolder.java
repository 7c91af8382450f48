/*
 * Holders bind list items of one type to views, and factories build them for a multi-type
 * RecyclerView adapter. A ViewHolderFactory pairs a layout resource, which also serves as the view
 * type, with the item class it accepts. It inflates that layout only when asked for its own view
 * type. bind hands the untyped item on to the typed onBind.
 */
package com.gartetra.makeup.ui.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * The cast is unchecked because T is erased, so an item of the wrong class fails with
     * ClassCastException once a subclass's onBind receives it.
     */
    public final void bind(final Object item) {
        Intrinsics.checkNotNullParameter(item, "item");
        onBind((T) item);
    }

    abstract public void onBind(final T item);

    public static abstract class ViewHolderFactory<C extends BaseViewHolder<T>, T> {

        abstract public C newViewHolder(View v);

        abstract public Class<T> getItemClass();

        abstract public int getLayoutRes();

        public final C createViewHolder(final ViewGroup parent, final int viewType) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            // The layout resource doubles as the view type.
            if (viewType == getLayoutRes()) {
                final View v = LayoutInflater.from(parent.getContext()).
                        inflate(getLayoutRes(), parent, false);
                return newViewHolder(v);
            }
            // Null tells the adapter to try its next factory.
            return null;
        }
    }

    public static final class EmptyViewHolder extends BaseViewHolder<Object> {

        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(Object item) {
            Intrinsics.checkNotNullParameter(item, "item");
        }
    }
}
