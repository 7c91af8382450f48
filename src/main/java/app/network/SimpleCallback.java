/*
 * Adapts a SimpleResponseListener to a Retrofit callback, passing either the response or the error
 * and null for the other. The listener is required at construction, and each callback rejects a
 * null call, response or throwable through Kotlin parameter checks before the listener is reached.
 */
package app.network;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SimpleCallback<T> implements Callback<T> {
    private final SimpleResponseListener<T> listener;

    public SimpleCallback(SimpleResponseListener<T> simpleResponse) {
        Intrinsics.checkNotNullParameter(simpleResponse, "simpleResponse");
        this.listener = simpleResponse;
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(t, "t");
        listener.onResult(call, null, t);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        listener.onResult(call, response, null);
    }
}
