/*
 * Shows a paged list of past orders and opens a detail screen for an order when it is tapped.
 * onViewCreated creates the OrderService, registers this fragment as its listener, wires the
 * adapter and the page-change callback, and then requests page 0. Each result arrives in
 * onOrdersHistory, which keeps it, appends its orders to the adapter and switches the progress bar
 * and the empty text. loadNextPage reads the kept response to pick the next page. onViewCreated
 * must run before onDestroyView, because onDestroyView destroys the service that onViewCreated
 * creates.
 */
package app.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.OrderHistoryAdapter;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.service.OrderService;
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity;
import com.gartetra.consumeraswatson.model.OrderHistory;
import com.gartetra.consumeraswatson.model.OrdersHistoryResponse;
import com.gartetra.consumeraswatson.ui.widget.PaginatedRecyclerView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MyOrdersFragment extends Fragment implements OrderService.OrdersHistoryListener, OrderHistoryAdapter.OrderClickListener {
    /**
     * Shared factory instance; the null marker goes to the public constructor, which only
     * delegates to the private one.
     */
    public static final Factory FACTORY = new Factory(null);
    /**
     * Created in onViewCreated; each read checks it and throws if it is still unset.
     */
    private OrderService orderHistoryService;
    /**
     * Latest non-null response from the service, or null until the first one arrives; while it is
     * null, loadNextPage does nothing.
     */
    private OrdersHistoryResponse ordersHistory;
    /**
     * Collects orders across pages, because each response is appended rather than replacing the
     * list.
     */
    private OrderHistoryAdapter myOrdersAdapter;

    // Requests the following page while the server reports more orders
    private final void loadNextPage(final int page) {
        final OrdersHistoryResponse ordersHistory = this.ordersHistory;
        if (ordersHistory != null) {
            Intrinsics.checkNotNull(ordersHistory);
            // When the response reports no more data, no request is made and the progress bar
            // stays as it is.
            if (ordersHistory.checkIfHasMoreData()) {
                // The progress bar is shown before the request and is hidden again in
                // onOrdersHistory.
                final View view = this.getView();
                ((ProgressBar)(view == null ? null : view.findViewById(R.id.ordersProgressBar))).setVisibility(View.VISIBLE);
                final OrderService orderHistoryService = this.orderHistoryService;
                if (orderHistoryService == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("orderHistoryService");
                }

                final OrdersHistoryResponse currentHistory = this.ordersHistory;
                Intrinsics.checkNotNull(currentHistory);
                // The page number comes from the kept response, not from the callback argument: a
                // current page of 2 requests page 3.
                orderHistoryService.fetchOrdersHistory(currentHistory.getCurrentPage() + 1);
                return;
            }

        }

    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Activity activity = this.getActivity();
        if (activity != null) {
            // The title is set only while the fragment is attached to an activity.
            activity.setTitle(R.string.account_orders);
        }

    }

    @Override
    public View onCreateView(@NotNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_my_orders, container, false);
    }

    @Override
    public void onDestroyView() {
        OrderService orderHistoryService = this.orderHistoryService;
        if (orderHistoryService == null) {
            Intrinsics.throwUninitializedPropertyAccessException("orderHistoryService");
        }

        // Throws if onViewCreated never created the service.
        orderHistoryService.destroy();
        super.onDestroyView();
    }

    @Override
    public void onOrdersHistory(@Nullable final OrdersHistoryResponse ordersHistory) {
        View emptyView = null;
        if (ordersHistory != null) {
            // Kept so that loadNextPage can read the current page and the more-data flag.
            this.ordersHistory = ordersHistory;
            final View progressRoot = this.getView();
            ((ProgressBar)(progressRoot == null ? null : progressRoot.findViewById(R.id.ordersProgressBar))).setVisibility(View.GONE);
            OrderHistoryAdapter adapter = this.myOrdersAdapter;
            if (adapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("myOrdersAdapter");
            }

            adapter.addOrders(ordersHistory.getOrdersHistory());
            adapter = this.myOrdersAdapter;
            if (adapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("myOrdersAdapter");
            }

            // A full-data refresh is needed because addOrders only changes the adapter's data.
            adapter.notifyDataSetChanged();
            adapter = this.myOrdersAdapter;
            if (adapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("myOrdersAdapter");
            }

            // If any order is listed, the empty text is hidden and the method returns; otherwise
            // control falls through to show the empty text.
            if (adapter.getItemCount() > 0) {
                final View emptyRoot = this.getView();
                ((TextView)(emptyRoot == null ? null : emptyRoot.findViewById(R.id.emptyOrdersText))).setVisibility(View.GONE);
                return;
            }

            final View emptyRoot = this.getView();
            if (emptyRoot != null) {
                emptyView = emptyRoot.findViewById(R.id.emptyOrdersText);
            }
        } else {
            final View progressRoot = this.getView();
            ((ProgressBar)(progressRoot == null ? null : progressRoot.findViewById(R.id.ordersProgressBar))).setVisibility(View.GONE);
            final View emptyRoot = this.getView();
            if (emptyRoot != null) {
                emptyView = emptyRoot.findViewById(R.id.emptyOrdersText);
            }
        }

        ((TextView)emptyView).setVisibility(View.VISIBLE);
    }

    @Override
    public void onOrderSelected(@NotNull final OrderHistory orderHistory) {
        Intrinsics.checkNotNullParameter(orderHistory, "orderHistory");
        final Intent ordersIntent = new Intent(this.getActivity(), DetailActivity.class);
        // The detail fragment is built from the order's code and attached to the intent, so that
        // DetailActivity can host it.
        Fragment ordersFragment = MyOrdersDetailFragment.newInstance(orderHistory.getCode());
        Intrinsics.checkNotNullExpressionValue(ordersFragment, "ordersFragment");
        DetailActivity.Companion.putFragmentExtras(ordersFragment, ordersIntent);
        this.startActivity(ordersIntent);
    }

    @Override
    public void onViewCreated(@NotNull final View view, @Nullable final Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // The listener is set before the first fetch so that the first result reaches
        // onOrdersHistory.
        this.orderHistoryService = new OrderService(this.getContext());
        OrderService orderHistoryService = this.orderHistoryService;
        if (orderHistoryService == null) {
            Intrinsics.throwUninitializedPropertyAccessException("orderHistoryService");
        }

        orderHistoryService.setOrdersHistoryListener(this);
        final View layoutRoot = this.getView();
        ((PaginatedRecyclerView)(layoutRoot == null ? null : layoutRoot.findViewById(R.id.ordersRecyclerView))).setLayoutManager(new LinearLayoutManager(this.getContext(), 1, false));
        OrderHistoryAdapter orderAdapter = new OrderHistoryAdapter();
        // Taps on an order reach onOrderSelected through this listener.
        orderAdapter.setListener(this);
        Intrinsics.checkNotNullExpressionValue(orderAdapter, "OrderHistoryAdapter().setListener(this)");
        this.myOrdersAdapter = orderAdapter;
        final View rootView = this.getView();
        RecyclerView ordersRecyclerView = ((PaginatedRecyclerView)(rootView == null ? null : rootView.findViewById(R.id.ordersRecyclerView)));
        orderAdapter = this.myOrdersAdapter;
        if (orderAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("myOrdersAdapter");
        }

        ordersRecyclerView.setAdapter(orderAdapter);
        final View recyclerView = this.getView();
        ((PaginatedRecyclerView)(recyclerView == null ? null : recyclerView.findViewById(R.id.ordersRecyclerView))).setOnPageChange(page -> loadNextPage(page));
        final View emptyView = this.getView();
        ((TextView)(emptyView == null ? null : emptyView.findViewById(R.id.emptyOrdersText))).setVisibility(View.GONE);
        orderHistoryService = this.orderHistoryService;
        if (orderHistoryService == null) {
            Intrinsics.throwUninitializedPropertyAccessException("orderHistoryService");
        }

        // Paging starts at 0, and later pages add 1 to the current page of the response.
        orderHistoryService.fetchOrdersHistory(0);
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        public final Fragment newInstance() {
            return new MyOrdersFragment();
        }
    }
}
