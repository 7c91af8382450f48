/*
 * Receives one call's outcome: a response or an error, the other null.
 */
package app.network;

import retrofit2.Call;
import retrofit2.Response;

public interface SimpleResponseListener<T> {
    void onResult(Call<T> call, Response<T> response, Throwable error);
}
