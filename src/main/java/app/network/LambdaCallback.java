/*
 * Adapts a three-argument function to a Retrofit callback: a response arrives with a null error
 * and a failure with a null response, so the function tells the outcomes apart by which argument
 * is null.
 */
package app.network;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LambdaCallback<T> implements Callback<T> {
    private final Function3<Call<T>, Response<T>, Throwable, Unit> callback;

    public LambdaCallback(Function3<? super Call<T>, ? super Response<T>, ? super Throwable, Unit> callback) {
        this.callback = (Function3<Call<T>, Response<T>, Throwable, Unit>) callback;
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        callback.invoke(call, null, t);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        callback.invoke(call, response, null);
    }
}
