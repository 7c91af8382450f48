package app.presenter;

import com.gartetra.consumeraswatson.model.ProductsSearchResult;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

/**
 * Three-argument function object, arity 3, that adapts (call, response, throwable) into the
 * two-argument product list callback.
 */
final class ProductListCallback extends Lambda implements Function3
{
    final Function2<Boolean, ProductsSearchResult, Unit> onProductListResponse;

    ProductListCallback(Function2<? super Boolean, ? super ProductsSearchResult, Unit> onProductListResponse)
    {
        super(3);

        // The unchecked cast is needed to call invoke with concrete argument types.
        this.onProductListResponse = (Function2<Boolean, ProductsSearchResult, Unit>) onProductListResponse;
    }

    public final void onResponse(retrofit2.Call<ProductsSearchResult> call, retrofit2.Response<ProductsSearchResult> response, Throwable t)
    {
        // Success needs a non-null response whose isSuccessful() is true; with a null response the result is
        // also passed as null.
        this.onProductListResponse.invoke(response != null && response.isSuccessful(), response == null ? null : response.body());
    }

    @Override
    public Object invoke(Object obj, Object obj1, Object obj2)
    {
        this.onResponse((retrofit2.Call<ProductsSearchResult>) obj, (retrofit2.Response<ProductsSearchResult>) obj1, (Throwable)obj2);
        return Unit.INSTANCE;
    }
}
