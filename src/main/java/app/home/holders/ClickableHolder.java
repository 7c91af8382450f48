/*
 * Base row holder that reports a tap to an OnItemClickListener with a position and the row view.
 * The position is clickPosition when a caller has set one, and getAdapterPosition otherwise.
 */
package app.home.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ClickableHolder extends RecyclerView.ViewHolder {
    /**
     * Null means no override, so the adapter position is used.
     */
    private Integer clickPosition;

    public interface OnItemClickListener {
        void onClick(int position, View view);
    }

    public ClickableHolder(View itemView) {
        super(itemView);
    }

    private static final void onItemClick(OnItemClickListener listener, ClickableHolder holder, View view) {
        // With a null listener a tap does nothing.
        if (listener != null) {
            // An explicitly set position wins over the adapter position.
            Integer value = holder.getClickPosition();
            int position = value == null ? holder.getAdapterPosition() : value.intValue();
            listener.onClick(position, holder.itemView);
        }
    }

    public final Integer getClickPosition() {
        return this.clickPosition;
    }

    /**
     * Only the latest listener is kept; passing null still sets a click listener, but a tap then
     * does nothing.
     */
    public final void setClickListener(OnItemClickListener listener) {
        this.itemView.setOnClickListener(view -> onItemClick(listener, this, view));
    }

    public final void setClickPosition(Integer value) {
        this.clickPosition = value;
    }
}
