/*
 * Lists vouchers in an AdapterView with a single row layout. getView inflates item_list_voucher
 * only when no recycled view is given and stores a VoucherViewHolder in that view's tag. bindItem
 * reads the tag back on every call to fill in the status, validity date and amount. Every position
 * reports view type 1, so every row is enabled.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.AppHelper;
import com.gartetra.consumeraswatson.model.SignupFormItem;
import com.gartetra.consumeraswatson.model.Voucher;

import java.util.List;

public class VoucherAdapter extends BaseAdapter {
    private List<Voucher> vouchers;
    private Context context;


    public VoucherAdapter(Context context, List<Voucher> vouchers) {

        this.context = context;
        this.vouchers = vouchers;
    }

    private static class BaseVoucherViewHolder {
        public BaseVoucherViewHolder(View convertView) {

        }
    }

    protected static class VoucherViewHolder extends BaseVoucherViewHolder {
        TextView statusView;
        TextView validityView;
        TextView amountView;

        VoucherViewHolder(View itemView) {
            super(itemView);
            statusView = (TextView) itemView.findViewById(R.id.status);
            validityView = (TextView) itemView.findViewById(R.id.validity);
            amountView = (TextView) itemView.findViewById(R.id.ammount);
        }

        /**
         * Status text is upper-cased using the default locale, and the expiry date from AppHelper
         * is formatted into the voucher_valid_message string.
         */
        void bindVoucher(Context context, Voucher voucher) {
            statusView.setText(voucher.getStatus(context).toUpperCase());
            validityView.setText(context.getString(R.string.voucher_valid_message, AppHelper.getVoucherExpiryDate(context, voucher)));
            amountView.setText(voucher.getValue());
        }

    }


    @Override
    public int getViewTypeCount() {
        // Reports as many view types as SignupFormItem.Type has constants; the fixed type 1
        // returned by getItemViewType must stay below that count.
        return SignupFormItem.Type.values().length;
    }

    @Override
    public int getCount() {
        return vouchers != null ? vouchers.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when there is no list; a position outside the list still throws from
        // the list itself.
        return vouchers != null ? vouchers.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        return type;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only type 0 disables a row, so with the fixed type 1 every row is clickable.
        int type = getItemViewType(position);
        return type != 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            view = createItemView(parent, position);
        }
        bindItem(vouchers.get(position), position, view);
        return view;
    }

    private void bindItem(Voucher voucher, int position, View convertView) {
        // The tag set in createItemView is the holder; the instanceof check skips binding for a
        // view whose tag is not a VoucherViewHolder.
        BaseVoucherViewHolder holder = (BaseVoucherViewHolder) convertView.getTag();
        if (holder instanceof VoucherViewHolder) {
            ((VoucherViewHolder) holder).bindVoucher(context, voucher);
        }
    }

    private View createItemView(ViewGroup parent, int position) {
        BaseVoucherViewHolder holder;
        View view;
        view = LayoutInflater.from(context).inflate(R.layout.item_list_voucher, parent, false);
        holder = new VoucherViewHolder(view);
        view.setTag(holder);
        return view;
    }
}
