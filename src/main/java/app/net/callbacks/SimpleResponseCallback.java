/*
 * Adapts Retrofit's two callbacks into the single ResponseListener call. A failure arrives with a
 * null response, and a response arrives with a null throwable.
 */
package app.net.callbacks;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class SimpleResponseCallback<T> implements Callback<T> {
    private final ResponseListener<T> callback;

    public SimpleResponseCallback(ResponseListener<T> simpleResponse) {
        Intrinsics.checkNotNullParameter(simpleResponse, "simpleResponse");
        this.callback = simpleResponse;
    }

    @Override
    public void onFailure(Call<T> apiCall, Throwable throwable) {
        // A null or cancelled call is dropped without telling the listener; the same check runs in
        // onResponse.
        boolean deliver = (apiCall == null || apiCall.isCanceled()) ? false : true;
        if (deliver) {
            this.callback.onResult(apiCall, null, throwable);
        }
    }

    @Override
    public void onResponse(Call<T> apiCall, Response<T> apiResponse) {
        Intrinsics.checkNotNullParameter(apiResponse, "response");
        boolean deliver = (apiCall == null || apiCall.isCanceled()) ? false : true;
        if (deliver) {
            this.callback.onResult(apiCall, apiResponse, null);
        }
    }
}
