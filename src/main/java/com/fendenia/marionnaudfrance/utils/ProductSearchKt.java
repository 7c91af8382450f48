/*
 * Starts an asynchronous product search for a barcode and returns the Retrofit call, so the caller
 * can cancel it.
 */
package com.fendenia.marionnaudfrance.utils;

import app.network.ApiController;

import com.gartetra.consumeraswatson.model.ProductsPagination;

public final class ProductSearchKt {
    public static final retrofit2.Call<ProductsPagination> enqueueProductSearch(
            ApiController apiController,
            String barcode,
            int page,
            retrofit2.Callback<ProductsPagination> callback) {
        // Passes the barcode, an empty string, null, the page and the fixed value 20, in that
        // order.
        retrofit2.Call<ProductsPagination> call = apiController.getApiService().searchProducts(barcode, "", null, page, 20);
        call.enqueue(callback);
        return call;
    }
}
