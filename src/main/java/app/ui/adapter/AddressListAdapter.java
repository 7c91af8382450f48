/*
 * Shows a mixed list of Address entries and StoreDetailAdapter.SectionItem headers in a
 * RecyclerView. getItemViewType maps each item's class to view type 1 or 2, onCreateViewHolder
 * inflates the matching layout and holder for that type, and onBindViewHolder binds only when the
 * holder and item classes agree. The click listener is handed to each holder when it is created,
 * and setItems copies the new elements in and redraws every row.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fendenia.marionnaudfrance.R;
import com.gartetra.consumeraswatson.model.Address;

import app.home.holders.AddressHolder;
import app.home.holders.ClickableHolder;
import app.home.holders.SectionHolder;

import java.util.ArrayList;

public final class AddressListAdapter extends RecyclerView.Adapter<ClickableHolder> {

    /**
     * Owned by the adapter: setItems copies the elements in, so later changes to the caller's list
     * are not seen here.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private ClickableHolder.OnItemClickListener listener;
    private final LayoutInflater inflater;


    public AddressListAdapter(Context context){
        inflater = LayoutInflater.from(context);
    }

    public void onBindViewHolder(ClickableHolder viewHolder, int position) {
        Object item = items.get(position);
        // Both the holder and the item type are checked, and a mismatched pair is skipped without
        // binding.
        if (viewHolder instanceof AddressHolder && item instanceof Address) {
            ((AddressHolder)viewHolder).bind((Address)item);
        } else if (viewHolder instanceof SectionHolder && item instanceof StoreDetailAdapter.SectionItem) {
            ((SectionHolder)viewHolder).bind((StoreDetailAdapter.SectionItem)item);
        }

    }

    public ClickableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ClickableHolder holder;
        switch (viewType) {
            case 1:{

                View view = inflater.inflate(
                        R.layout.item_list_simple_address, parent, false);
                holder = (ClickableHolder)(new AddressHolder(view));
                break;
            }
            case 2:{

                View view = inflater
                        .inflate(R.layout.item_list_section, parent, false);

                holder = (ClickableHolder)(new SectionHolder(view));
                break;
            }

            default:
                throw new IllegalArgumentException("Unsupported type " + viewType);
        }

        // Each holder keeps the listener that was current when it was created, so
        // setOnItemClickListener should be called before rows are created.
        holder.setClickListener(this.listener);
        return holder;
    }

    public final void setOnItemClickListener( ClickableHolder.OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    public final void setItems(ArrayList<Object> items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }


    public int getItemCount() {
        return this.items.size();
    }

    // view types match the cases handled in onCreateViewHolder
    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof Address) {
            return 1;
        } else if (item instanceof StoreDetailAdapter.SectionItem) {
            return 2;
        }
        // Any other element type throws here, so setItems must only receive addresses and section
        // items.
        throw new IllegalArgumentException("Unsupported type " + item);
    }

}
