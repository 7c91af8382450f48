/*
 * Shows a mixed list in a RecyclerView and lets the subclass's factories decide each row's view.
 * getItemViewType picks the first factory whose item class accepts the item and uses that
 * factory's layout resource as the view type. onCreateViewHolder then asks the factories in order
 * for a holder of that type, and onBindViewHolder passes the item to it.
 */
package com.gartetra.makeup.ui.adapter2;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public abstract class MultiTypeAdapter extends RecyclerView.Adapter<BaseViewHolder<?>> {

    /**
     * getItems returns this list directly, and RecyclerView learns of changes to it only through
     * the adapter's notify calls.
     */
    private List<Object> items = new ArrayList<Object>();

    @NonNull
    public abstract List<BaseViewHolder.ViewHolderFactory<? extends BaseViewHolder<? extends Object>, ? extends Object>> createFactories();

    public final List<Object> getItems() {
        return items;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final BaseViewHolder<?> holder, final int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        holder.bind(items.get(position));
    }

    @NonNull
    @Override
    public BaseViewHolder<?> onCreateViewHolder(final ViewGroup parent, final int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        for (var f : createFactories()) {
            final var vh = f.createViewHolder(parent, viewType);
            if (vh != null) {
                return vh;
            }
        }

        // This is reached for view type -1, when no factory accepted the item, and the blank
        // holder ignores whatever it is bound to.
        return new BaseViewHolder.EmptyViewHolder(new View(parent.getContext()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(final int position) {
        final var item = items.get(position);
        BaseViewHolder.ViewHolderFactory<?, ?> viewHolderFactory = null;
        // Order matters here: a factory listed first whose item class is a supertype takes items
        // meant for later factories.
        for (var f : createFactories()) {
            if (f.getItemClass().isInstance(item)) {
                viewHolderFactory = f;
                break;
            }
        }

        return viewHolderFactory == null ? -1 : viewHolderFactory.getLayoutRes();
    }
}
