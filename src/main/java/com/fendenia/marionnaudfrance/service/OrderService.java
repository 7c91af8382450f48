/*
 * Both fetch methods cancel the running request through ContextPresenter and store the new one in
 * its call field, so history and detail loads also cancel each other. Results go to two separately
 * set listeners, which are read when the answer arrives.
 */
package com.fendenia.marionnaudfrance.service;

import android.content.Context;

import com.gartetra.consumeraswatson.model.OrderDetail;
import com.gartetra.consumeraswatson.model.OrdersHistoryResponse;

import app.presenter.ContextPresenter;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the customer's order history page by page and the detail of one order, and hands each
 * result to its listener. A failed history request reports null; a detail request that fails
 * without a response reports nothing. Only the latest request runs: a new one cancels the one
 * before, and destroy() cancels it for good.
 */
public class OrderService extends ContextPresenter<OrdersHistoryResponse> {

    public interface OrdersHistoryListener {
        void onOrdersHistory(OrdersHistoryResponse ordersHistory);
    }

    public interface OrderDetailListener {
        void onOrderDetail(OrderDetail order, Response<OrderDetail> response);
    }

    private OrdersHistoryListener ordersHistoryListener;
    private OrderDetailListener orderDetailListener;

    public OrderService(Context context) {
        super(context);
    }

    public void setOrdersHistoryListener(OrdersHistoryListener listener) {
        this.ordersHistoryListener = listener;
    }

    public void setOrderDetailListener(OrderDetailListener listener) {
        this.orderDetailListener = listener;
    }

    public void fetchOrdersHistory(int page) {
        cancelRequest();
        // page is passed straight to the API. No paging state is kept here, so callers track which
        // page to ask for next.
        call = getApi().getOrdersHistory(page, new Callback<OrdersHistoryResponse>() {
            @Override
            public void onResponse(Call<OrdersHistoryResponse> c, Response<OrdersHistoryResponse> response) {
                // A non-2xx answer has a null body, so it reaches the listener as null, just like
                // a failure.
                if (ordersHistoryListener != null) ordersHistoryListener.onOrdersHistory(response.body());
            }

            @Override
            public void onFailure(Call<OrdersHistoryResponse> c, Throwable t) {
                // A cancelled call also ends in onFailure, and the isCanceled check keeps a
                // superseded request from reporting null.
                if (ordersHistoryListener != null && !c.isCanceled()) ordersHistoryListener.onOrdersHistory(null);
            }
        });
    }

    public void fetchOrderDetail(String code) {
        cancelRequest();
        call = getApi().getOrderDetail(code, new Callback<OrderDetail>() {
            @Override
            public void onResponse(Call<OrderDetail> c, Response<OrderDetail> response) {
                // Non-2xx answers report a null order together with the response, so the listener
                // can tell them apart from success by the response.
                if (orderDetailListener != null) orderDetailListener.onOrderDetail(response.body(), response);
            }

            @Override
            public void onFailure(Call<OrderDetail> c, Throwable t) {
            }
        });
    }

    @Override
    public void destroy() {
        // Listeners are cleared before super.destroy(), so a callback that still arrives finds no
        // listener.
        ordersHistoryListener = null;
        orderDetailListener = null;
        super.destroy();
    }
}
