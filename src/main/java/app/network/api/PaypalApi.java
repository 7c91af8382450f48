/*
 * Retrofit declarations for two form-encoded POSTs whose full URL and headers are given on each
 * call rather than by the annotations.
 */
package app.network.api;

import com.gartetra.consumeraswatson.model.PaypalFinancingResponse;
import com.gartetra.consumeraswatson.model.PaypalTokenResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface PaypalApi {
    @FormUrlEncoded
    @POST()
    public Call<PaypalTokenResponse> createPaypalToken(@Url String url,
                                                       @HeaderMap Map<String, String> headers,
                                                       @FieldMap Map<String, String> body);

    /**
     * Body values are Objects that Retrofit turns into strings. A null key or value in either map
     * makes Retrofit throw IllegalArgumentException.
     */
    @FormUrlEncoded
    @POST()
    public Call<PaypalFinancingResponse> createPaypalFinancing(@Url String url,
                                                               @HeaderMap Map<String, String> headers,
                                                               @FieldMap Map<String, Object> body);

}
