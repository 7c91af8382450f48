/*
 * Shows exactly one of three panels for the home-screen customer widget: a loyalty panel for a
 * customer with a card number, an add-card panel for a customer without one, and a sign-in panel
 * when there is no customer. bindCustomer sets the visibility of all three panels on every call,
 * so a recycled row never keeps a stale panel visible. It wires each panel's buttons to the
 * CustomerWidgetListener and fills the loyalty and voucher views through AccountAdapter. The
 * listener is null-checked at tap time, so a null listener makes taps do nothing.
 */
package app.home.holders;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.config.ConfigKey;
import com.fendenia.marionnaudfrance.application.AppHelper;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.gartetra.consumeraswatson.model.Customer;
import com.gartetra.consumeraswatson.model.Loyalty;
import com.gartetra.consumeraswatson.model.Voucher;

import app.ui.adapter.AccountAdapter;
import app.ui.adapter.HomeListAdapter;

import java.util.List;

public class CustomerWidgetViewHolder extends BaseHolder {
    public static class CustomerWrapper {
        private Customer customer;

        public CustomerWrapper(Customer c) {
            customer = c;
        }

        public Customer getCustomer() {
            // Returns the wrapped customer as is, which may be null.
            return customer != null ? customer : null;
        }
    }

    public interface CustomerWidgetListener {
        void onLoyaltyClick(Loyalty loyalty);
        void onVouchersClick(List<Voucher> vouchers);
        void onSubmitClick();
        void onAddCardClick();
    }

    private final LinearLayout loggedInWidget;
    private final RelativeLayout loggedOffWidget;
    private final RelativeLayout loggedInNoCardWidget;

    public CustomerWidgetViewHolder(View view) {
        super(view);
        loggedInWidget = view.findViewById(R.id.loggedInUserWidget);
        loggedOffWidget = view.findViewById(R.id.loggedOffUserWidget);
        loggedInNoCardWidget = view.findViewById(R.id.loggedinNocardWidget);
    }

    public void bindCustomer(Customer customer, CustomerWidgetListener listener) {
        if (customer != null) {
            // A loyalty object with a null or empty card number counts as having no card and falls
            // through to the add-card panel.
            if (customer.getLoyalty() != null && !TextUtils.isEmpty(customer.getLoyalty().getCardNumber())) {
                loggedInWidget.setVisibility(View.VISIBLE);
                loggedOffWidget.setVisibility(View.GONE);
                loggedInNoCardWidget.setVisibility(View.GONE);

                View progressWidget = loggedInWidget.findViewById(R.id.progressWidget);
                progressWidget.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onLoyaltyClick(customer.getLoyalty());
                    }
                });
                AccountAdapter.bindLoyalty(progressWidget, customer.getLoyalty());

                View ticketWidget = loggedInWidget.findViewById(R.id.ticketWidget);
                // The config value is cast and unboxed to boolean, so ShowVoucherWidget must hold
                // a non-null Boolean or this line throws.
                boolean showTicketWidget = (Boolean) FendeniaApp.getAppConfig(ticketWidget.getContext(), ConfigKey.ShowVoucherWidget);

                ticketWidget.setVisibility(showTicketWidget ? View.VISIBLE : View.GONE);
                ticketWidget.setOnClickListener(v -> {
                    if (listener != null) {
                        // Vouchers are fetched again on tap, so the listener receives the list as
                        // it is at click time, not the one counted at bind time.
                        listener.onVouchersClick(AppHelper.getAvailableVouchers(ticketWidget.getContext(), customer));
                    }
                });
                AccountAdapter.bindVoucherCount(ticketWidget, AppHelper.getAvailableVouchers(ticketWidget.getContext(), customer));

                View offerWidget = loggedInWidget.findViewById(R.id.offerWidget);
                // The offer tile is hidden every time the loyalty panel is shown.
                offerWidget.setVisibility(View.GONE);
            } else {
                loggedInWidget.setVisibility(View.GONE);
                loggedInNoCardWidget.setVisibility(View.VISIBLE);
                loggedOffWidget.setVisibility(View.GONE);

                loggedInNoCardWidget.findViewById(R.id.add_card_layout).setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onAddCardClick();
                    }
                });

                ((TextView) loggedInNoCardWidget.findViewById(R.id.buttonTitle)).setText(R.string.create_or_register_card);
                ((TextView) loggedInNoCardWidget.findViewById(R.id.buttonTitle)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.card_small_white, 0, 0, 0);
            }
        } else {
            loggedInWidget.setVisibility(View.GONE);
            loggedInNoCardWidget.setVisibility(View.GONE);
            loggedOffWidget.setVisibility(View.VISIBLE);

            loggedOffWidget.findViewById(R.id.submitWidget).setOnClickListener(v -> {
                if (listener != null) {
                    listener.onSubmitClick();
                }
            });

            HomeListAdapter.bindCreateCardButton(loggedOffWidget);
        }
    }
}
