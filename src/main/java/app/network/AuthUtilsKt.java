/*
 * Obtains and stores OAuth tokens for an ApiController, choosing the grant type from what is
 * known. createTokenCall picks the grant and is shared by the asynchronous path, requestTokenAsync
 * with handleTokenResponse, and by the blocking refreshTokenSync. interceptAuthorized uses the
 * blocking path to renew the token before resending a request. The asynchronous path clears the
 * session on any response other than 200, while interceptAuthorized clears it only after a
 * fallback attempt fails.
 */
package app.network;

import android.util.Log;

import com.gartetra.consumeraswatson.model.RefreshToken;
import com.gartetra.consumeraswatson.model.Token;

import app.util.PreferencesStore;

import java.io.IOException;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Interceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class AuthUtilsKt {
    /**
     * Grant order: refresh token if the current token carries one; otherwise password when both
     * username and password are non-null; otherwise client credentials. Example: no token,
     * username set and password null gives client_credentials. The second value names the grant
     * used.
     */
    public static final Pair<Call<Token>, String> createTokenCall(ApiController controller, String username, String password) {
        Intrinsics.checkNotNullParameter(controller, "<this>");
        Token token = controller.getToken();
        RefreshToken refreshToken = token == null ? null : token.getRefreshtoken();
        Pair<Call<Token>, String> pair;
        if (refreshToken != null) {
            Log.d("CoreController", "Calling Refresh Token");
            pair = new Pair<>(controller.getAuthService().refreshToken("refresh_token", controller.getClientId(), controller.getClientSecret(), refreshToken.getValue()), "refresh_token");
        } else if (username != null && password != null) {
            Log.d("CoreController", "Calling Password");
            pair = new Pair<>(controller.getAuthService().passwordToken(username, password, "password", controller.getClientId(), controller.getClientSecret()), "password");
        } else {
            Log.d("CoreController", "Calling Guest Token");
            pair = new Pair<>(controller.getAuthService().clientCredentialsToken("client_credentials", controller.getClientId(), controller.getClientSecret()), "client_credentials");
        }
        return pair;
    }

    /**
     * Used for a 401 on an authorized request: it renews the token synchronously, then resends the
     * request with fresh headers whatever the outcome.
     */
    public static final okhttp3.Response interceptAuthorized(ApiController controller, Interceptor.Chain chain) throws IOException {
        Pair<Boolean, String> status;
        Intrinsics.checkNotNullParameter(controller, "<this>");
        Intrinsics.checkNotNullParameter(chain, "chain");
        PreferencesStore.Credentials credentials = controller.getCredentials();
        Pair<Boolean, String> refreshedStatus = refreshTokenSync(controller, credentials == null ? null : credentials.getUsername(), credentials == null ? null : credentials.getPassword());
        StringBuilder append = new StringBuilder().append("guardAuthorizedCall status after retry ");
        Pair<Boolean, String> pair = refreshedStatus;
        Log.d("CoreController", append.append(pair.getSecond()).append(" ").append(pair.getFirst()).toString());
        // Only a refresh_token grant that got an unsuccessful response triggers the fallback; a
        // null first value means no response arrived, and then no fallback is tried.
        if (refreshedStatus.getFirst() != null && !Intrinsics.areEqual(refreshedStatus.getFirst(), (Object) true) && Intrinsics.areEqual(refreshedStatus.getSecond(), "refresh_token")) {
            // Clearing the token makes the next createTokenCall skip the refresh grant and use
            // password or client credentials instead.
            controller.setToken(null);
            if (credentials != null) {
                status = refreshTokenSync(controller, credentials.getUsername(), credentials.getPassword());
                Log.d("CoreController", "guardAuthorizedCall status after retry " + status.getSecond() + " " + status.getFirst());
                // The session is cleared only when the fallback got an unsuccessful response; a
                // network failure leaves it in place.
                if (status.getFirst() != null && Intrinsics.areEqual(status.getFirst(), (Object) false)) {
                    controller.clearSession();
                }
            }
        }
        try {
            // applyHeaders picks up whatever token the refresh stored, so the resent request
            // carries it.
            return chain.proceed(controller.getApiClient().applyHeaders(chain).build());
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Returns the enqueued call so the caller can cancel it; the callback may be null.
     */
    public static final Call<?> requestTokenAsync(ApiController controller, final Callback<Token> callback, String username, String password) {
        Intrinsics.checkNotNullParameter(controller, "<this>");
        Pair<Call<Token>, String> tokenCall = createTokenCall(controller, username, password);
        Call<Token> apiCall = tokenCall.getFirst();
        final ApiController apiController = controller;
        apiCall.enqueue(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(response, "response");
                AuthUtilsKt.handleTokenResponse(apiController, call, response, callback);
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(t, "t");
                Log.d("CoreController", Intrinsics.stringPlus("Error ", t.getMessage()));
                if (callback != null) {
                    callback.onFailure(call, t);
                }
            }
        });
        return tokenCall.getFirst();
    }

    /**
     * Blocks the calling thread. The first value is true or false when a response arrived and null
     * when execute threw; the token is stored only on success.
     */
    public static final Pair<Boolean, String> refreshTokenSync(ApiController controller, String username, String password) {
        Response<Token> response;
        Intrinsics.checkNotNullParameter(controller, "<this>");
        Pair<Call<Token>, String> tokenCall = createTokenCall(controller, username, password);
        try {
            response = tokenCall.getFirst().execute();
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        }
        if (response != null && response.isSuccessful()) {
            controller.setToken(response.body());
        }
        return new Pair<>(response == null ? null : Boolean.valueOf(response.isSuccessful()), tokenCall.getSecond());
    }

    public static final int handleTokenResponse(ApiController controller, Call<Token> call, Response<Token> response, Callback<Token> callback) {
        Intrinsics.checkNotNullParameter(controller, "<this>");
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        int respCode = response.code();
        // Only exactly 200 stores the token; any other code, including other 2xx codes, clears the
        // session. An exception while clearing after a 401 is printed and ignored, while in the
        // default branch it propagates.
        switch (respCode) {
            case 200:
                controller.setToken(response.body());
                break;
            case 401:
                try {
                    controller.clearSession();
                    break;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    break;
                }
            default:
                controller.clearSession();
                break;
        }
        // In sandbox mode with a refresh token, the callback waits until device registration
        // completes, whatever that registration's result.
        if (controller.isSandbox() && respCode == 200 && controller.hasRefreshToken()) {
            controller.registerMobileDevice((device, resp, error) -> {
                if (callback != null) {
                    callback.onResponse(call, response);
                }
            });
        } else if (callback != null) {
            callback.onResponse(call, response);
        }
        return respCode;
    }
}
