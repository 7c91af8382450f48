/*
 * Every load method cancels the previous request and stores the new one in ContextPresenter's call
 * field, so category and page loads also supersede each other. Category answers go to
 * onCategoryLoaded. All page loads share pageCallback and go to onPagesLoaded of the one listener.
 */
package com.fendenia.marionnaudfrance.service;

import android.content.Context;

import com.gartetra.consumeraswatson.model.ProductCategory;
import com.gartetra.consumeraswatson.model.ProductsPagination;

import app.presenter.ContextPresenter;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the category tree and pages of products (a category's, a brand root's or a text search's)
 * and hands each result to the listener. A failed category request reports a null response; a
 * failed page request reports nothing. Only the
 * latest request runs: a new one cancels the one before, and destroy() cancels it for good.
 */
public class ProductService extends ContextPresenter<ProductCategory> {

    public interface ProductPageListener {
        void onCategoryLoaded(Response<ProductCategory> response, ProductCategory category);

        void onPagesLoaded(Response<ProductsPagination> response, ProductsPagination pagination);
    }

    private ProductPageListener listener;

    public ProductService(Context context) {
        super(context);
    }

    public void setListener(ProductPageListener listener) {
        this.listener = listener;
    }

    public void loadCategories() {
        cancelRequest();
        call = getApi().getCategories(new Callback<ProductCategory>() {
            @Override
            public void onResponse(Call<ProductCategory> c, Response<ProductCategory> response) {
                // A non-2xx answer passes the response with a null body.
                if (listener != null) listener.onCategoryLoaded(response, response.body());
            }

            @Override
            public void onFailure(Call<ProductCategory> c, Throwable t) {
                // The isCanceled check keeps a superseded request from reporting a null result.
                // Other failures report null for both arguments.
                if (listener != null && !c.isCanceled()) listener.onCategoryLoaded(null, null);
            }
        });
    }

    public void loadCategoryProducts(ProductCategory category) {
        // Loads the first page (0) with no filter and no sort.
        loadCategoryProductsPage(category, 0, null, null);
    }

    public void loadCategoryProductsPage(ProductCategory category, int page, String filter, String sort) {
        cancelRequest();
        // Only the category's code is sent, and category must not be null.
        call = getApi().getProductsByCategoryFiltered(category.getCode(), page, filter, sort, pageCallback());
    }

    public void loadRootCategoryPage(String code, int page, String filter, String sort) {
        cancelRequest();
        // Root pages use getProductsByCategory with a plain code, whereas category pages use the
        // filtered variant.
        call = getApi().getProductsByCategory(code, page, filter, sort, pageCallback());
    }

    public void searchProducts(String query, String filter, String sort, int page) {
        cancelRequest();
        // The API takes page first, unlike this method's parameter order.
        call = getApi().searchProductsWithSort(page, query, filter, sort, pageCallback());
    }

    private Callback<ProductsPagination> pageCallback() {
        // A new callback is made per request. It reads the listener when the answer comes, so a
        // listener cleared by destroy() is not called.
        return new Callback<ProductsPagination>() {
            @Override
            public void onResponse(Call<ProductsPagination> c, Response<ProductsPagination> response) {
                if (listener != null) listener.onPagesLoaded(response, response.body());
            }

            @Override
            public void onFailure(Call<ProductsPagination> c, Throwable t) {
            }
        };
    }

    @Override
    public void destroy() {
        listener = null;
        super.destroy();
    }
}
