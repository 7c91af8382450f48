/*
 * Lists past orders in a RecyclerView with number, status, delivery address, total and date, on
 * rows with alternating backgrounds. Orders arrive through addOrders, which creates the list on
 * first use, and each row click goes to the optional OrderClickListener. Binding fills the whole
 * row before handing it to AnimatedAdapter's onBindViewHolder.
 */
package app.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.utils.AppHelpers;
import com.gartetra.consumeraswatson.model.OrderHistory;

import java.util.ArrayList;
import java.util.List;

public class OrderHistoryAdapter extends AnimatedAdapter<OrderHistoryAdapter.OrderViewHolder> {

    private List<OrderHistory> orders;
    private OrderClickListener listener;

    public interface OrderClickListener {

        void onOrderSelected(OrderHistory order);
    }

    /**
     * Returns the adapter so the call can be chained after construction.
     */
    public OrderHistoryAdapter setListener(OrderClickListener listener) {
        this.listener = listener;
        return this;
    }

    class OrderViewHolder extends RecyclerView.ViewHolder {

        private TextView numberText;
        private TextView statusText;
        private TextView addressText;
        private TextView totalText;
        private TextView dateText;

        OrderViewHolder(View v) {
            super(v);

            numberText  = (TextView) v.findViewById(R.id.txtOrderNumber);
            statusText  = (TextView) v.findViewById(R.id.txtOrderStatus);
            addressText = (TextView) v.findViewById(R.id.txtDeliveryAddress);
            totalText   = (TextView) v.findViewById(R.id.txtTotalPrice);
            dateText    = (TextView) v.findViewById(R.id.txtOrderDate);
        }
    }

    /**
     * Appends without removing duplicates and without notifying the RecyclerView; the caller
     * refreshes it afterwards.
     */
    public void addOrders(List<OrderHistory> orders) {

        if (this.orders == null) {
            this.orders = new ArrayList<>();
        }

        this.orders.addAll(orders);
    }

    @Override
    public int getItemCount() {
        // Before the first addOrders the list is null and no rows show.
        return orders != null ? orders.size() : 0;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int i) {

        View v = LayoutInflater.from(parent.getContext())
                               .inflate(R.layout.fragment_my_orders_item, parent, false);
        return new OrderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {

        final OrderHistory order = orders.get(position);
        // The order date arrives as year-month-day and is shown as day/month/year.
        holder.dateText.setText(AppHelpers.convertDateFormat(order.getOrderDate(), "yyyy-MM-dd", "dd/MM/yyyy"));
        holder.totalText.setText(order.getTotal()
                                      .getFormattedValue());

        holder.addressText.setText(order.getDeliveryAddress()
                                        .formattedAddress());

        holder.statusText.setText(order.getLocalizedStatus());
        // The order code is inserted into the localized order_number string.
        holder.numberText.setText(holder.itemView.getContext().getString(R.string.order_number, order.getCode()));
        holder.itemView.setOnClickListener(x -> onOrderClick(order, x));

        // Even adapter positions get one background and odd ones the other; a row with no adapter
        // position returns -1, and -1 % 2 is -1, so it gets the odd colour.
        int color = holder.getAdapterPosition() % 2 == 0 ? Color.parseColor("#FFFFFF") : Color.parseColor("#EFEFF4");
        holder.itemView.setBackgroundColor(color);

        // The parent bind runs last, after every field of the row is set.
        super.onBindViewHolder(holder, position);
    }

    private void onOrderClick(OrderHistory order, View x) {

        if (listener != null) {
            listener.onOrderSelected(order);
        }
    }
}
