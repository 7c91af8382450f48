/*
 * Wraps one page of order history results together with the pagination data used to decide whether
 * another page can be requested.
 */
package com.gartetra.consumeraswatson.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrdersHistoryResponse {

    @SerializedName("pagination")
    private Pagination pagination;

    @SerializedName("results")
    private ArrayList<OrderHistory> ordersHistory = new ArrayList<>();

    /**
     * Pages count from zero here. With currentPage 2 and numberOfPages 3, 2 + 1 < 3 is false, so
     * there is no more data. This needs pagination present with both values set, because they are
     * unboxed.
     */
    public boolean checkIfHasMoreData() {

        return pagination.getCurrentPage() + 1 < pagination.getNumberOfPages();
    }

    public int getCurrentPage() {

        return pagination.getCurrentPage();
    }

    public int getNumberOfPages() {

        return pagination.getNumberOfPages();
    }

    public ArrayList<OrderHistory> getOrdersHistory() {

        return ordersHistory;
    }

    public Pagination getPagination() {

        return pagination;
    }
}
