package com.fendenia.marionnaudfrance.utils;

import app.network.ApiController;

import com.gartetra.consumeraswatson.model.ProductsPagination;

public final class ProductSearchKt {
    public static final q.d<ProductsPagination> enqueueProductSearch(
            ApiController apiController,
            String barcode,
            int page,
            q.f_2<ProductsPagination> callback) {
        // Requests 20 results per page, matching on the barcode with an empty second argument.
        q.d<ProductsPagination> call = apiController.getProductApi().searchProducts(barcode, "", null, page, 20);
        call.R(callback);
        return call;
    }
}
