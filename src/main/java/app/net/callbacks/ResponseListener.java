/*
 * Receives a call's outcome: a response or a throwable.
 */
package app.net.callbacks;

import retrofit2.Call;
import retrofit2.Response;

public interface ResponseListener<T> {
    void onResult(Call<T> apiCall, Response<T> apiResponse, Throwable throwable);
}
