/*
 * Retrofit declarations for three token requests, each a form-encoded POST to the relative path
 * token that returns a Token. The caller supplies grant_type, so these methods do not fix which
 * grant is used.
 */
package app.network.api;

import com.gartetra.consumeraswatson.model.Token;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AuthApi {
    @FormUrlEncoded
    @POST("token")
    Call<Token> refreshToken(@Field("grant_type") String grantType,
                             @Field("client_id") String clientID,
                             @Field("client_secret") String clientSecret,
                             @Field("refresh_token") String refreshToken);

    @FormUrlEncoded
    @POST("token")
    Call<Token> clientCredentialsToken(@Field("grant_type") String grantType,
                                       @Field("client_id") String clientID,
                                       @Field("client_secret") String clientSecret);

    @FormUrlEncoded
    @POST("token")
    Call<Token> passwordToken(@Field("username") String username,
                              @Field("password") String password,
                              @Field("grant_type") String grantType,
                              @Field("client_id") String clientID,
                              @Field("client_secret") String clientSecret);
}
