/*
 * Shows the line entries of one order in a RecyclerView, one row per OrderDetail.Entry with
 * product image, quantity, brand, name, category and prices. setEntries swaps the list without
 * notifying, and a null list shows no rows. Row clicks go to the optional EntryClickListener.
 */
package app.ui.adapter;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.AppHelper;
import com.gartetra.consumeraswatson.model.OrderDetail;

import java.util.List;

public class OrderDetailAdapter extends RecyclerView.Adapter<OrderDetailAdapter.OrderDetailViewHolder> {

    private List<OrderDetail.Entry> entries;
    private EntryClickListener listener;

    public interface EntryClickListener {

        void onEntrySelected(OrderDetail.Entry entry);
    }

    public void setListener(EntryClickListener listener) {
        this.listener = listener;
    }

    class OrderDetailViewHolder extends RecyclerView.ViewHolder {

        private ImageView  imageView;
        private TextView   quantityText;
        private TextView   brandText;
        private TextView   nameText;
        private TextView   categoryText;
        private TextView   priceText;
        private TextView   discountText;
        private View       dividerView;

        OrderDetailViewHolder(View v) {
            super(v);

            imageView     = (ImageView) v.findViewById(R.id.imgProduct);
            quantityText  = (TextView) v.findViewById(R.id.txtQuantity);
            brandText     = (TextView) v.findViewById(R.id.txtBrand);
            nameText      = (TextView) v.findViewById(R.id.txtProductName);
            categoryText  = (TextView) v.findViewById(R.id.txtProductCategory);
            priceText     = (TextView) v.findViewById(R.id.txtPrice);
            discountText  = (TextView) v.findViewById(R.id.txtDiscount);
            dividerView   = v.findViewById(R.id.viewDivider);
        }
    }

    /**
     * Does not call notifyDataSetChanged; the caller refreshes the adapter after changing entries.
     */
    public void setEntries(List<OrderDetail.Entry> entries) {
        this.entries = entries;
    }

    @Override
    public int getItemCount() {
        // A null entry list counts as zero rows.
        return entries != null ? entries.size() : 0;
    }

    @Override
    public OrderDetailViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext())
                               .inflate(R.layout.fragment_my_orders_detail_item, parent, false);
        return new OrderDetailViewHolder(v);
    }

    @Override
    public void onBindViewHolder(OrderDetailViewHolder h, int position) {

        final OrderDetail.Entry entry = entries.get(position);
        // The product image path is resolved to a full URL before Glide loads it into the row's
        // image view.
        final String imageUrl = AppHelper.resolveImageUrl(h.itemView.getContext(), entry.getProduct().getProdImageUrl());

        Glide.with(h.imageView).load(imageUrl)
                .into(h.imageView);

        h.quantityText.setText(String.valueOf(entry.getQuantity()));
        // Joins brand, a bullet, size and unit with padded spaces: a size of 50 in ml gives the
        // brand, two spaces, the bullet, two spaces, then 50 ml.
        h.brandText.setText(entry.getProduct().getBrand()  + " " + " \u2022 " + " " + entry.getProduct().getContentSize() + " " + entry.getProduct().getContentUnit());
        h.nameText.setText(entry.getProduct().getName());
        h.categoryText.setText(entry.getProduct().getShortName());

        final String finalPrice = entry.getFinalEntryPrice().getFormattedValue();
        final String totalPrice = entry.getTotalPrice().getFormattedValue();
        // The second price is hidden when the final entry price equals the total as formatted
        // text, ignoring case, or is zero. Otherwise the final entry price is shown struck
        // through: final 20.00 with total 15.00 shows 20.00 struck out and 15.00 as the price.
        if (finalPrice.equalsIgnoreCase(totalPrice) || entry.getFinalEntryPrice().getValue().doubleValue() == 0) {
            h.discountText.setVisibility(View.GONE);
        } else {
            // The strike flag is OR'd into the existing paint flags so other text styling is kept.
            h.discountText.setPaintFlags(h.discountText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            h.discountText.setText(entry.getFinalEntryPrice().getFormattedValue());
            h.discountText.setVisibility(View.VISIBLE);
        }

        h.priceText.setText(entry.getTotalPrice().getFormattedValue());

        // The last row's divider gets a different colour from the others.
        int color = (position + 1) == getItemCount() ? Color.parseColor("#C48FCD") : Color.parseColor("#22000000");
        h.dividerView.setBackgroundColor(color);

        // The lambda captures this position's entry, so a recycled row reports the entry it was
        // last bound to.
        h.itemView.setOnClickListener(v -> onEntryClick(entry, v));
    }

    private void onEntryClick(OrderDetail.Entry entry, View v) {

        if (listener != null) {
            listener.onEntrySelected(entry);
        }
    }
}
