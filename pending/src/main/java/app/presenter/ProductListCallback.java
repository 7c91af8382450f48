package app.presenter;

import com.gartetra.consumeraswatson.model.ProductsSearchResult;

import k.b0.c.p_2;
import k.b0.c.q_2;
import k.b0.d.k_2;
import k.v;

/**
 * Three-argument function object, arity 3, that adapts (call, response, throwable) into the
 * two-argument product list callback.
 */
final class ProductListCallback extends k_2 implements q_2
{
    final p_2<Boolean, ProductsSearchResult, v> onProductListResponse;

    ProductListCallback(p_2<? super Boolean, ? super ProductsSearchResult, v> onProductListResponse)
    {
        super(3);

        // The unchecked cast is needed to call g with concrete argument types.
        this.onProductListResponse = (p_2<Boolean, ProductsSearchResult, v>) onProductListResponse;
    }

    public final void onResponse(q.d<ProductsSearchResult> call, q.t<ProductsSearchResult> response, Throwable t)
    {
        // Success needs a non-null response whose e() is true; with a null response the result is
        // also passed as null.
        this.onProductListResponse.g(response != null && response.e(), response == null ? null : response.a());
    }

    @Override
    public Object f(Object obj, Object obj1, Object obj2)
    {
        this.onResponse((q.d<ProductsSearchResult>) obj, (q.t<ProductsSearchResult>) obj1, (Throwable)obj2);
        return v.a;
    }
}
